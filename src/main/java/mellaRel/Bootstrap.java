/*
 * The setup LauncherMidlet runs once, on the first launch: the settings from the application
 * descriptor, the commands, the status alert, the track list, the icons, and the timer that writes
 * the playback time into the alert.
 */
package mellaRel;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

final class Bootstrap {

    static void init() {
        mellaRel.apiBaseUrl = mellaRel.instance.getAppProperty("Api-Url");
        mellaRel.accessToken = mellaRel.instance.getAppProperty("Access-Token");
        mellaRel.userId = mellaRel.instance.getAppProperty("User-Id");
        mellaRel.cmdWifi = new Command("Wi-Fi", Command.OK, 1);
        mellaRel.cmdSimCard = new Command("SIM-карта", Command.OK, 2);
        mellaRel.stopCommand = new Command("Стоп", Command.STOP, 1);
        mellaRel.alert = new Alert("Музыка", "Буферизация...", null, AlertType.INFO);
        mellaRel.alert.setTimeout(Alert.FOREVER);
        mellaRel.audioList = new List("Мои аудиозаписи", List.IMPLICIT);
        mellaRel.emojiIcon = loadIcon("/emoji.png");
        mellaRel.pathIcon = loadIcon("/path.png");
        mellaRel.fileIcon = loadIcon("/file.png");
        mellaRel.imageIcon = loadIcon("/image.png");
        new Timer().schedule(new PlaybackTimerTask(), 1000, 1000);
    }

    private static Image loadIcon(String name) {
        try {
            return Image.createImage(name);
        } catch (IOException e) {
            return null;
        }
    }
}
