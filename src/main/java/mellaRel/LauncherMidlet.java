package mellaRel;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class LauncherMidlet extends MainCommandHandler {

    protected final void startApp() {
        // startApp runs again after every pause; this guard keeps the setup and the first screen
        // to the first launch only.
        if (!isLoggedIn) {
            VikaMidlet.app = this;
            Bootstrap.init();
            VikaMidlet.platform = System.getProperty("microedition.platform");
            // BlackBerry users have to pick the connection type first
            if (VikaMidlet.platform.indexOf("BlackBerry") >= 0) {
                Alert alert = new Alert("Внимание!", "У вас BlackBerry, а это значит что вам нужно указать какое соединение вы используете.", null,
                        AlertType.WARNING);
                alert.setCommandListener(VikaMidlet.app);
                alert.addCommand(VikaMidlet.cmdWifi);
                alert.addCommand(VikaMidlet.cmdSimCard);
                VikaMidlet.showScreen(alert);
            } else {
                VikaMidlet.showSplash();
            }
        }
        // Clears the flag that pauseApp sets, so it stays true only while the app is paused.
        VikaMidlet.authPending = false;
        VikaMidlet.app.isLoggedIn = true;
    }

    protected final void destroyApp(final boolean unconditional) {
        notifyDestroyed();
    }

    protected final void pauseApp() {
        VikaMidlet.authPending = true;
        System.gc();
    }

}
