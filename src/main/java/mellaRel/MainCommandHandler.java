/*
 * The MIDlet base LauncherMidlet extends. It answers the BlackBerry connection choice and the
 * picking of a track in the list, and keeps the tracks the list was filled from.
 */
package mellaRel;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MainCommandHandler extends MIDlet implements CommandListener {

    /** Set after the first startApp, so a resume does not set up again. */
    boolean isStarted;

    /** The items of the audio.get answer, one for each row of the track list. */
    JSONArray tracks;

    public void commandAction(final Command command, final Displayable displayable) {
        if (command == mellaRel.cmdWifi || command == mellaRel.cmdSimCard) {
            // Every connection NetUtil opens carries the chosen BlackBerry transport.
            NetUtil.connectionSuffix = command == mellaRel.cmdWifi ? ";interface=wifi" : ";deviceside=true";
            mellaRel.showSplash();
        } else if (command == List.SELECT_COMMAND && displayable == mellaRel.audioList) {
            try {
                JSONObject item = tracks.getJSONObject(mellaRel.audioList.getSelectedIndex());
                mellaRel.showScreen(mellaRel.alert);
                new Thread(new SelectionLauncher(item.getString("url"), item.getString("artist"), item.getString("title"))).start();
            } catch (JSONException e) { }
        }
    }
}
