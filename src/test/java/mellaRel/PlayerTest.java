/*
 * Exercises the player screen reached by picking a row of the track list: the cover or placeholder
 * it paints, taps on its controls, stepping between tracks, the stop command, a swipe, and an HTTP
 * answer of unknown length. @After resets the player and the swipe flag, so each test begins with
 * nothing playing. pick waits for a new AudioPlayer instance, so a fresh pick is told apart from
 * the screen an earlier pick left.
 */
package mellaRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayerTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtTheList();
    }

    @After
    public void stop() {
        // The null check is there because a test may end with no player, as after stop or at
        // either end of the list.
        if (AudioPlayer.player != null) AudioPlayer.resetPlayer();
        mellaRel.playerSwipedAway = false;
    }

    /** Picks a row of the track list and waits for the player screen with that track playing. */
    private static void pick(int row) throws InterruptedException {
        AudioPlayer before = AudioPlayer.instance;
        mellaRel.audioList.setSelectedIndex(row, true);
        Phone.display().commandAction(List.SELECT_COMMAND, mellaRel.audioList);
        // Comparing with the instance saved before the pick keeps the wait from passing on the
        // previous track's screen.
        Phone.await("the player screen", () -> AudioPlayer.instance != before && Phone.display().getCurrent() == AudioPlayer.instance
            && state() == Player.STARTED);
    }

    private static int state() {
        Player player = AudioPlayer.player;
        // -1 matches no Player state constant, so a wait on a state keeps polling while no player
        // exists.
        return player == null ? -1 : player.getState();
    }

    private static void awaitPlaying(String title) throws InterruptedException {
        Phone.await(title + " playing", () -> title.equals(AudioPlayer.title) && state() == Player.STARTED
            && Phone.display().getCurrent() == AudioPlayer.instance);
    }

    private static int volume() {
        return ((VolumeControl) AudioPlayer.player.getControl("VolumeControl")).getLevel();
    }

    /** The colour the player screen paints at x, y. */
    private static int pixel(int x, int y) {
        // The screen's paint method draws straight into a 360 by 640 image, so the colour is read
        // without going through the display.
        Image screen = Image.createImage(360, 640);
        AudioPlayer.instance.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void pickedTrackPlaysWithItsCoverOrThePlaceholder() throws Exception {
        pick(1);
        assertEquals("Ночной экспресс", AudioPlayer.artist);
        assertEquals("Огни города", AudioPlayer.title);
        assertEquals(100, volume());
        // Row 1 is expected to paint its cover colour at 10,10, and row 2 the 0x606060
        // placeholder.
        assertEquals(0xA06030, pixel(10, 10));
        pick(2);
        assertEquals(0x606060, pixel(10, 10));
    }

    @Test
    public void nextAndPreviousStepThroughTheListButNotPastItsEnds() throws Exception {
        pick(0);
        // Taps at y 560 hit the control row: x 240 is expected to go to the next track, x 100 to
        // the previous and x 180 to play or pause.
        Phone.tap(240, 560);
        awaitPlaying("Огни города");
        Phone.tap(100, 560);
        awaitPlaying("Morning Tide");
        AudioPlayer first = AudioPlayer.instance;
        Phone.tap(100, 560);
        // Previous on the first track returns to the list with no player. The 300 ms sleep gives a
        // wrongly started track time to appear before the instance is checked unchanged.
        Phone.await("the list", () -> Phone.display().getCurrent() == mellaRel.audioList && AudioPlayer.player == null);
        Thread.sleep(300);
        assertSame(first, AudioPlayer.instance);

        pick(2);
        AudioPlayer last = AudioPlayer.instance;
        Phone.tap(240, 560);
        Phone.await("the list after the last", () -> Phone.display().getCurrent() == mellaRel.audioList && AudioPlayer.player == null);
        Thread.sleep(300);
        assertSame(last, AudioPlayer.instance);
    }

    @Test
    public void playPauseSeekAndVolumeTaps() throws Exception {
        pick(1);
        Phone.tap(180, 560);
        // Pause leaves the player PREFETCHED, and an unchanged media time 300 ms later shows the
        // clock has stopped.
        Phone.await("pause", () -> state() == Player.PREFETCHED);
        long paused = AudioPlayer.player.getMediaTime();
        Thread.sleep(300);
        assertEquals(paused, AudioPlayer.player.getMediaTime());
        Phone.tap(180, 560);
        Phone.await("play", () -> state() == Player.STARTED);

        Player before = AudioPlayer.player;
        // The tap at 178,370 is expected to seek to the middle. The wait requires a new Player
        // instance, and the check allows 100000 microseconds (0.1 s) either side of half the
        // duration.
        Phone.tap(178, 370);
        Phone.await("seek", () -> AudioPlayer.player != before && state() == Player.STARTED
            && AudioPlayer.player.getMediaTime() > AudioPlayer.player.getDuration() / 4);
        long half = AudioPlayer.player.getDuration() / 2;
        assertTrue(AudioPlayer.player.getMediaTime() + " near " + half, Math.abs(AudioPlayer.player.getMediaTime() - half) < 100000);

        // A tap at 180,620 is expected to set the volume to 50, down from the 100 seen after the
        // first pick.
        Phone.tap(180, 620);
        Phone.await("volume 50", () -> volume() == 50);
    }

    @Test
    public void endOfTrackPlaysTheNext() throws Exception {
        pick(0);
        // Nothing is tapped: track 0 must end on its own and the next title must start.
        awaitPlaying("Огни города");
    }

    @Test
    public void stopCommandStopsAndLeavesTheListPickable() throws Exception {
        pick(0);
        Phone.press(mellaRel.stopCommand);
        Phone.await("the list", () -> Phone.display().getCurrent() == mellaRel.audioList);
        assertNull(AudioPlayer.player);
        // the stopped screen still paints, and stopping again is quiet
        assertEquals(0x3060A0, pixel(10, 10));
        AudioPlayer.resetPlayer();
        // Picking again after stop must still start a track, here row 2, titled Static.
        pick(2);
        assertEquals("Static", AudioPlayer.title);
    }

    @Test
    public void trackOfUnknownLengthIsReadToItsEnd() throws Exception {
        byte[] mp3 = Files.readAllBytes(Paths.get("stubs/standin/www/media.example/signal_3.mp3"));
        // sendResponseHeaders with length 0 makes HttpServer send a chunked answer with no
        // Content-Length, so the player must read to the end of the stream.
        Phone.server.createContext("/unsized/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(mp3);
            }
        });
        // -1 is passed as the unknown length. The constructor is expected to return with the
        // player STARTED, because the next line reads the state without waiting.
        new AudioPlayer("http://media.example:80/unsized/signal_3.mp3", "Lost Signal", "Static", -1);
        assertEquals(Player.STARTED, state());
        // formatTime turns the duration in microseconds into m:ss, and about three seconds of
        // frames gives 0:03.
        assertEquals("0:03", NetUtil.formatTime(AudioPlayer.player.getDuration()));
    }

    @Test
    public void swipeDownReturnsToTheList() throws Exception {
        pick(0);
        // A drag from y 100 to y 200 is a 100-pixel swipe down, expected to leave the player and
        // set playerSwipedAway.
        Phone.display().pointerPressed(100, 100);
        Phone.display().pointerDragged(100, 200);
        Phone.await("the list", () -> Phone.display().getCurrent() == mellaRel.audioList);
        assertTrue(mellaRel.playerSwipedAway);
    }
}
