/*
 * Plays one MP3 track on a full-screen touch canvas. The constructor downloads the whole track
 * into memory, looks up cover art through an iTunes search over the proxy, starts playback and may
 * show the screen. The player, stream, volume control, audio bytes, artist and title are static,
 * so each new instance replaces the state of the previous one. Taps on fixed screen zones handle
 * play/pause, previous, next, seek and volume. The end of a track and the previous/next zones
 * release the player, fetch one track by offset from audio.get and construct a new AudioPlayer
 * from its URL, artist and title.
 */
package mellaRel;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.json.JSONObject;

final class AudioPlayer extends Canvas implements CommandListener, PlayerListener {
  
  
  private String url = "";
  
  /**
   * Shared with the rest of the app; null whenever no track is loaded, which paint checks before
   * drawing times and the knob.
   */
  public static Player player = null;
  private static InputStream stream;
  
  static String artist;
  static String title;
  
  /**
   * Offset of this track in the owner's audio list, sent as the audio.get offset. A negative value
   * turns off auto-advance and the previous/next zones.
   */
  private int trackIndex;
  
  private Image backgroundImage;
  private Image playImage;
  private Image landscapeImage;
  
  /**
   * The most recently constructed player, used by repaintScreen.
   */
  static AudioPlayer instance;
  
  private Image artwork;
  
  private boolean keyHeld = false;
  private int repeatCount = 0;
  
  private boolean paused;
  /**
   * Y of the last press, the origin for the swipe-down test in pointerDragged.
   */
  private int pointerY;
  
  private static VolumeControl volumeControl;
  /**
   * Level from 0 to 100 passed to the VolumeControl; reset to 100 on each load and each seek.
   */
  private static double volume;
  
  private static ByteArrayInputStream byteStream;
  /**
   * The full track kept in memory so that seeking can build a new player from the start of the
   * same bytes.
   */
  private static byte[] audioData;
  
  public AudioPlayer(String urlPar, String artPar, String titlePar, int pos) {
    instance = this;
    url = urlPar;
    artist = artPar;
    title = titlePar;
    trackIndex = pos;
    addCommand(mellaRel.stopCommand);
    setCommandListener(this);
    audioData = null;
    byteStream = null;
    backgroundImage = null;
    playImage = null;
    artwork = null;
    player = null;
    stream = null;
    System.gc();
    try {
      try {
        releasePlayer();
      } catch (MediaException e) { } catch (NullPointerException e) { }
      try {
        player.close();
      } catch (NullPointerException e) { }
      try {
        player.deallocate();
      } catch (NullPointerException e) { }
      try {
        releasePlayer();
        player = null;
        if (mellaRel.alert != null) mellaRel.alert.setString("Буферизация...");
      } catch (MediaException e) { } catch (NullPointerException e) { }
      ContentConnection c = null;
      DataInputStream dis = null;
      // The whole body is read before playback starts, so a track must fit in memory.
      c = (ContentConnection)Connector.open(url);
      try {
        dis = c.openDataInputStream();
        // A length of -1 (unknown) reads the stream to its end.
        int len = (int)c.getLength();
        if (len != -1) {
          audioData = readBody(dis, len);
        } else {
          audioData = NetUtil.readAll(dis);
        }
      } finally {
        if (dis != null)
          dis.close();
        if (c != null)
          c.close();
      }
      System.gc();
      
      byteStream = new ByteArrayInputStream(audioData);
      
      System.gc();
      stream = byteStream;
      System.gc();
      
      paused = true;
      // paused stays true until start succeeds, so a failure before that leaves the play icon
      // showing.
      player = Manager.createPlayer(stream, "audio/mpeg");
      player.addPlayerListener(this);
      backgroundImage = NetUtil.loadImage("http://app-server.example:80/music/pl.png");
      playImage = NetUtil.loadImage("http://app-server.example:80/music/play.png");
      landscapeImage = NetUtil.loadImage("http://app-server.example:80/music/pll.png");
      // The search term is artist and title joined by a space, limited to one result from the ru
      // store.
      String responseMusic = NetUtil.downloadText("http://app-server.example:80/proxy.php?https://itunes.apple.com/search?term=" + TextEncoder.encode((artPar + " " + titlePar)) + "&country=ru&limit=1");
      JSONObject jsonResponse;
      try {
        // Cover art from the first search result, enlarged and fetched through the proxy. Any
        // failure to read the answer, no answer included, falls back to the placeholder.
        jsonResponse = new JSONObject(responseMusic);
        // If the first result has no artworkUrl100, artwork stays null and paint draws no cover.
        if (!jsonResponse.getJSONArray("results").getJSONObject(0).isNull("artworkUrl100"))
          artwork = NetUtil.scaleImage(NetUtil.loadImage(NetUtil.replace(NetUtil.replace(NetUtil.replace(jsonResponse.getJSONArray("results").getJSONObject(0).getString("artworkUrl100"), "\\", ""), "100x100bb", "600x600bb"), "https", "http://app-server.example:80/proxy.php?https")), 360, 360);
      } catch (RuntimeException e) { e.printStackTrace();artwork = NetUtil.loadImage("http://app-server.example:80/music/null.jpg"); }
      // MMAPI needs realize before getControl can return the VolumeControl; prefetch is done first
      // so start begins with little delay.
      player.realize();
      player.prefetch();
      volumeControl = (VolumeControl)player.getControl("VolumeControl");
      volume = 100;
      volumeControl.setLevel((int)volume);
      player.start();
      paused = false;
      // On these S60 platforms the player screen is shown unless the user has swiped it away
      if (mellaRel.platform.indexOf("S60") > 0 && (mellaRel.platform.indexOf("5.5") > 0 || mellaRel.platform.indexOf("5.4") > 0 || mellaRel.platform.indexOf("5.3") > 0 || mellaRel.platform.indexOf("5.2") > 0 || mellaRel.platform.indexOf("5.1") > 0 || mellaRel.platform.indexOf("5.0") > 0 || mellaRel.platform.indexOf("S8600") > 0) && titlePar != null && !mellaRel.playerSwipedAway) Display.getDisplay(mellaRel.instance).setCurrent(this);
      System.gc();
    } catch (IOException e) { e.printStackTrace(); } catch (MediaException e) {
      e.printStackTrace();
    } 
  }
  
  static void repaintScreen() { instance.repaint(); }
  
  /**
   * Reads exactly len bytes. The buffer starts at min(len, 8192) and doubles, capped at len: for
   * len 20000 it goes 8192, 16384, 20000. A stream that ends early throws EOFException, and len 0
   * returns an empty array.
   */
  private static byte[] readBody(DataInputStream in, int len) throws IOException {
    if (len < 0) throw new IOException("Invalid content length");
    byte[] buf = new byte[Math.min(len, 8192)];
    int n = 0;
    while (n < len) {
      if (n == buf.length) {
        byte[] grown = new byte[(int)Math.min(len, buf.length * 2L)];
        System.arraycopy(buf, 0, grown, 0, n);
        buf = grown;
      }
      int r = in.read(buf, n, buf.length - n);
      if (r < 0) throw new EOFException();
      n += r;
    }
    return buf;
  }
  
  
  /**
   * Positions are fixed pixel values; the landscape image is drawn at x 360 only when the screen
   * is wider than tall, and the background is filled white first.
   */
  public final void paint(Graphics graphics) {
    setFullScreenMode(true);
    int w = getWidth();
    int h = getHeight();
    
    graphics.setColor(16777215);
    graphics.fillRect(0, 0, w, h);
    
    if (getWidth() > getHeight()) graphics.drawImage(NetUtil.scaleImage(landscapeImage, 280, 360), 360, 0, 0);
    graphics.drawImage(backgroundImage, 0, 80, 0);
    if (artwork != null) graphics.drawImage(artwork, 0, 0, 0);
    if (paused) graphics.drawImage(playImage, 0, 537, 0);
    
    // With no player (the track ended or failed to load) the times and the knob are left out.
    if (player != null) graphics.drawString(NetUtil.formatTime(player.getMediaTime()), 17, 388, 0);
    if (player != null) graphics.drawString("-" + NetUtil.formatTime(player.getDuration() - player.getMediaTime()), w - 65, 388, 0);
    
    graphics.setColor(16757386);
    
    // Knob x is 23 plus media time scaled to 310 px: halfway through a track gives 23 + 155 = 178.
    if (player != null) graphics.fillArc(23 + (int)(player.getMediaTime()*310/player.getDuration()), 368, 12, 12, 0, 360);
    
    // Bar width is the level scaled to 190 px: level 50 gives 95, and the knob sits at its end, x
    // 180.
    graphics.fillRect(85, 616, (int)Math.ceil(volumeControl.getLevel()*190/100), 2);
    graphics.fillArc(85 + (int)Math.ceil(volumeControl.getLevel()*190/100), 610, 14, 14, 0, 360);
    
    graphics.setColor(16777215);
    graphics.drawString(artist, w/2 - Font.getDefaultFont().stringWidth(artist)/2, 430, 0);
    graphics.drawString(title, w/2 - Font.getDefaultFont().stringWidth(title)/2, 470, 0);
  }
  
  /**
   * Only END_OF_MEDIA is acted on: the player is released, the list is shown for list screens, and
   * then the next offset is loaded.
   */
  public final void playerUpdate(Player plyr, String event, Object eventData) {
    if (event == PlayerListener.END_OF_MEDIA) {
      paused = true;
      repaint();
      
      try {
        releasePlayer();
      } catch (MediaException e) { }
      player = null;
      
      if (mellaRel.currentScreen == "audiolist" || mellaRel.currentScreen == "friendaudios") {
        Display.getDisplay(mellaRel.instance).setCurrent(mellaRel.audioList);
        mellaRel.audioList.setCommandListener(mellaRel.instance);
      }
      
      if (trackIndex < 0) return;
      trackIndex++;
      String music = null;
      if (mellaRel.currentScreen.equals("friendaudios")) music = NetUtil.downloadText(mellaRel.apiBaseUrl + "/method/audio.get?access_token=" + mellaRel.accessToken + "&owner_id=" + mellaRel.friendId + "&v=5.68&offset=" + String.valueOf(trackIndex) + "&count=1");
      else music = NetUtil.downloadText(mellaRel.apiBaseUrl + "/method/audio.get?access_token=" + mellaRel.accessToken + "&owner_id=" + mellaRel.userId + "&v=5.68&offset=" + String.valueOf(trackIndex) + "&count=1");
      // Past the last track the answer has no items: playback stops at the list.
      if (music.indexOf("?extra") < 0) return;
      
      // The URL is cut off before its query. Artist and title end 3 characters before the next
      // key, which drops the closing quote, comma and opening quote: from "artist":"X","id": this
      // yields X. Backslashes are then removed from the URL.
      String urlCurrMusic = music.substring(music.indexOf("url\":") + 6, music.indexOf("?extra"));
      String artCurrMusic = music.substring(music.indexOf("artist\":") + 9, music.indexOf("id\":") - 3);
      String titCurrMusic = music.substring(music.indexOf("title\":") + 8, music.indexOf("duration\":") - 3);
      String url2 = NetUtil.replace(urlCurrMusic, "\\", "");
      new AudioPlayer(url2, artCurrMusic, titCurrMusic, trackIndex);
    } 
  }
  
  
  /**
   * Steps the player down one state at a time, reading the state again each time, so a started
   * player is stopped, deallocated and closed in turn. The stream is closed and both fields end
   * null.
   */
  private static void releasePlayer() throws MediaException {
    if (player != null) {
      if (player.getState() == Player.STARTED) player.stop();
      if (player.getState() == Player.PREFETCHED) player.deallocate();
      if (player.getState() == Player.REALIZED || player.getState() == Player.UNREALIZED) player.close();
    } 
    player = null;
    try {
      if (stream != null) stream.close();
    } catch (IOException e) { e.printStackTrace(); } 
    stream = null;
    System.gc();
  }
  
  /**
   * Swallows MediaException so callers need no handler; player ends null even if release stopped
   * partway.
   */
  public static void resetPlayer() {
    try { releasePlayer(); } catch (MediaException e) { } 
    player = null;
  }
  
  /**
   * Only stopCommand is handled. It stops playback and returns to the list, with the MIDlet as
   * its listener again.
   */
  public final void commandAction(final Command command, final Displayable displayable) {
    repaint();
    if (command == mellaRel.stopCommand) {
      resetPlayer();
      System.gc();
      Display.getDisplay(mellaRel.instance).setCurrent(mellaRel.audioList);
      mellaRel.audioList.setCommandListener(mellaRel.instance);
    }
  }
  
  
  /**
   * Only the FIRE game action is tracked; it sets keyHeld and repaints.
   */
  protected final void keyPressed(int keyCode) {
    if(getGameAction(keyCode) == FIRE) {
      setPressed(true);
    }
  }
  
  protected final void keyReleased(int keyCode) {
    if(getGameAction(keyCode) == FIRE) {
      setPressed(false);
    }
    else if(getGameAction(keyCode) == -5) {
      
      setPressed(false);
    }
  }
  
  
  /**
   * The button row is y 535 to 580: x 75 to 150 previous, 150 to 210 play/pause, 210 to 280 next.
   * Seek is y 350 to 390, x 23 to 310; volume is y 590 to 650, x 80 to 280.
   */
  protected final void pointerPressed(int x, int y) {
    pointerY = y;
      // paused is flipped while start or stop is chosen from the player's real state.
      if (x > 150 && x < 210 && y < 580 &&  y > 535) {
        paused = !paused;
        if (player.getState() == Player.STARTED) {
          try {
            player.stop();
          } catch (MediaException e) {
            e.printStackTrace();
          }
        } else {
          try {
            player.start();
          } catch (MediaException e) {
            e.printStackTrace();
          }
        }
      }
      
      // The current track is released and the list shown even when no earlier track is loaded.
      if (x > 75 && x < 150 && y < 580 &&  y > 535) {
        paused = true;
        repaint();
        try {
          releasePlayer();
        } catch (MediaException e) { }
        player = null;
        
        if (mellaRel.currentScreen == "audiolist" || mellaRel.currentScreen == "friendaudios") {
          Display.getDisplay(mellaRel.instance).setCurrent(mellaRel.audioList);
          mellaRel.audioList.setCommandListener(mellaRel.instance);
        }
        
        // Index 0 and negative indexes do not step back, so the first track has no previous.
        if (trackIndex > 0) {
          trackIndex--;
          String music = null;
          if (mellaRel.currentScreen.equals("friendaudios")) music = NetUtil.downloadText(mellaRel.apiBaseUrl + "/method/audio.get?access_token=" + mellaRel.accessToken + "&owner_id=" + mellaRel.friendId + "&v=5.68&offset=" + String.valueOf(trackIndex) + "&count=1");
          else music = NetUtil.downloadText(mellaRel.apiBaseUrl + "/method/audio.get?access_token=" + mellaRel.accessToken + "&owner_id=" + mellaRel.userId  + "&v=5.68&offset=" + String.valueOf(trackIndex) + "&count=1");
          if (music.indexOf("?extra") < 0) return;
          
          String urlCurrMusic = music.substring(music.indexOf("url\":") + 6, music.indexOf("?extra"));
          String artCurrMusic = music.substring(music.indexOf("artist\":") + 9, music.indexOf("id\":") - 3);
          String titCurrMusic = music.substring(music.indexOf("title\":") + 8, music.indexOf("duration\":") - 3);
          String url2 = NetUtil.replace(urlCurrMusic, "\\", "");
          new AudioPlayer(url2, artCurrMusic, titCurrMusic, trackIndex);
        }
      }
      
      if (x > 210 && x < 280 && y < 580 &&  y > 535) {
        paused = true;
        repaint();
        try {
          releasePlayer();
        } catch (MediaException e) { }
        player = null;
        
        if (mellaRel.currentScreen == "audiolist" || mellaRel.currentScreen == "friendaudios") {
          Display.getDisplay(mellaRel.instance).setCurrent(mellaRel.audioList);
          mellaRel.audioList.setCommandListener(mellaRel.instance);
        }
        
        // Same fetch and parse as the end-of-track path, at the next offset.
        if (trackIndex >= 0) {
          trackIndex++;
          String music = null;
          if (mellaRel.currentScreen.equals("friendaudios")) music = NetUtil.downloadText(mellaRel.apiBaseUrl + "/method/audio.get?access_token=" + mellaRel.accessToken + "&owner_id=" + mellaRel.friendId + "&v=5.68&offset=" + String.valueOf(trackIndex) + "&count=1");
          else music = NetUtil.downloadText(mellaRel.apiBaseUrl + "/method/audio.get?access_token=" + mellaRel.accessToken + "&owner_id=" + mellaRel.userId  + "&v=5.68&offset=" + String.valueOf(trackIndex) + "&count=1");
          if (music.indexOf("?extra") < 0) return;
          
          String urlCurrMusic = music.substring(music.indexOf("url\":") + 6, music.indexOf("?extra"));
          String artCurrMusic = music.substring(music.indexOf("artist\":") + 9, music.indexOf("id\":") - 3);
          String titCurrMusic = music.substring(music.indexOf("title\":") + 8, music.indexOf("duration\":") - 3);
          String url2 = NetUtil.replace(urlCurrMusic, "\\", "");
          new AudioPlayer(url2, artCurrMusic, titCurrMusic, trackIndex);
        }
      }
      // Seeking recreates the player from the buffered track data
      if (x > 23 && x < 310 && y < 390 &&  y > 350) {
        try {
          player.getMediaTime();
          try {
            releasePlayer();
          } catch (MediaException e) { }
          player = null;
          byteStream = new ByteArrayInputStream(audioData);
          stream = byteStream;
          player = Manager.createPlayer(stream, "audio/mpeg");
          player.addPlayerListener(this);
          player.realize();
          player.prefetch();
          volumeControl = (VolumeControl)player.getControl("VolumeControl");
          volume = 100;
          volumeControl.setLevel((int)volume);
          player.start();
          // The seek target is the tap's share of the 310 px bar: x 178 gives (155 * duration) /
          // 310, half the track. It is set after start on the new player.
          player.setMediaTime((x - 23)*player.getDuration()/310);
        } catch (MediaException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (x > 80 && x < 280 && y < 650 &&  y > 590) {
        // Integer scaling over 200 px: x 180 gives 100 * 100 / 200 = 50.
        volume = Math.floor(((x - 80)*100)/200);
        instance.repaint();
        volumeControl.setLevel((int)volume);
      }
      // Runs for every tap, inside a zone or not, and repaints with the new state.
      setPressed(true);
      instance.repaint();
    }
    
    protected final void pointerReleased(int x, int y) {
      setPressed(false);
    }
    
    // Swiping down returns to the audio list
    protected final void pointerDragged(int x, int y) {
      // A downward drag of more than 50 px from the press point leaves the player. Setting
      // playerSwipedAway keeps later tracks from forcing this screen back on S60.
      if (y - pointerY > 50) {
        Display.getDisplay(mellaRel.instance).setCurrent(mellaRel.audioList);
        mellaRel.audioList.setCommandListener(mellaRel.instance);
        mellaRel.playerSwipedAway = true;
      }
    }
    
    /**
     * repeatCount grows on each call made while keyHeld is true; a repaint happens only when the
     * held state changes.
     */
    private void setPressed(boolean pressed) {
      if (keyHeld) repeatCount++;
      if (pressed != keyHeld) {
        keyHeld = pressed;
        repaint();
      } 
    }
  }
