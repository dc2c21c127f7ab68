/*
 * Runs the MIDlet lifecycle: the first startApp registers this object as the shared instance,
 * initializes, then shows a connection-choice alert on BlackBerry or the splash screen elsewhere.
 * Later starts only clear the paused flag, which pauseApp sets.
 */
package mellaRel;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class LauncherMidlet extends MainCommandHandler {

    protected final void startApp() {
        // The guard keeps a resume after pauseApp from repeating initialization and the first
        // screen.
        if (!isStarted) {
            mellaRel.instance = this;
            Bootstrap.init();
            mellaRel.platform = System.getProperty("microedition.platform");
            // BlackBerry users have to pick the connection type first
            if (mellaRel.platform.indexOf("BlackBerry") >= 0) {
                Alert alert = new Alert("Внимание!", "У вас BlackBerry, а это значит что вам нужно указать какое соединение вы используете.", null,
                        AlertType.WARNING);
                // The alert's commands are handled by the instance stored above, so that
                // assignment must come first.
                alert.setCommandListener(mellaRel.instance);
                alert.addCommand(mellaRel.cmdWifi);
                alert.addCommand(mellaRel.cmdSimCard);
                mellaRel.showScreen(alert);
            } else {
                mellaRel.showSplash();
            }
        }
        mellaRel.appPaused = false;
        isStarted = true;
    }

    protected final void destroyApp(final boolean unconditional) {
        notifyDestroyed();
    }

    protected final void pauseApp() {
        mellaRel.appPaused = true;
        System.gc();
    }

}
