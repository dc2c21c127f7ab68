/*
 * The one static state holder of the program: the running MIDlet, the platform name, the screen
 * size ScreenSizeProbe measures, the status alert, the track list, the settings read from the
 * application descriptor and the commands and icons Bootstrap creates.
 */
package mellaRel;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.json.JSONObject;

final class mellaRel {

    static MainCommandHandler instance;
    static String platform;
    static Alert alert;
    /** The screen width, as ScreenSizeProbe measures it. */
    static int screenWidth;
    /** The screen height, as ScreenSizeProbe measures it. */
    static int screenHeight;
    static List audioList;
    /** "audiolist" or "friendaudios": the list the tracks are played from. */
    static String currentScreen;
    static String apiBaseUrl;
    static String accessToken;
    static String userId;
    static String friendId;
    static Command stopCommand;
    static Command cmdWifi;
    static Command cmdSimCard;
    /** Set once the user has swiped the player screen away. */
    static boolean playerSwipedAway;
    /** True while the application is paused. */
    static boolean appPaused;
    static Image emojiIcon;
    static Image pathIcon;
    static Image fileIcon;
    static Image imageIcon;
    static Vector filePaths = new Vector();
    static Vector fileNames = new Vector();

    static void showScreen(Displayable displayable) {
        Display.getDisplay(instance).setCurrent(displayable);
    }

    /**
     * Shows the splash screen while the user's tracks are fetched, then the list of them.
     */
    static void showSplash() {
        showScreen(new SplashScreen("/logo.png"));
        new Thread() {
            public void run() {
                try {
                    instance.tracks = new JSONObject(NetUtil.downloadText(apiBaseUrl + "/method/audio.get?access_token=" + accessToken + "&owner_id=" + userId + "&v=5.68")).getJSONObject("response").getJSONArray("items");
                    // getJSONObject throws past the last item; with no answer at all the list stays empty
                    for (int i = 0; ; i++) {
                        JSONObject item = instance.tracks.getJSONObject(i);
                        audioList.append(item.getString("artist") + " - " + item.getString("title"), null);
                    }
                } catch (RuntimeException e) { }
                audioList.setCommandListener(instance);
                currentScreen = "audiolist";
                showScreen(audioList);
            }
        }.start();
    }
}
