/*
 * Runs the program on the BlackBerry device profile. It checks that the chosen transport reaches
 * the first HTTP request and that a picked track's time shows in the status alert. NAME_ASCENDING
 * makes the test starting with "choosing" run first, and the picking test relies on the list that
 * test loaded.
 */
package mellaRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The choice comes first, then a track is picked from the list it loads. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BlackBerryTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("device/blackberry.xml");
    }

    @Test
    public void choosingWifiLoadsTheListOverWifi() throws Exception {
        Phone.await("the connection choice", () -> Phone.display().getCurrent() instanceof Alert);
        // Exactly two soft-key commands must be on the choice screen.
        assertEquals(2, Phone.display().getCurrentUI().getCommandsUI().size());
        Phone.press(mellaRel.cmdWifi);
        Phone.await("the track list", () -> Phone.display().getCurrent() == mellaRel.audioList);
        assertEquals(3, mellaRel.audioList.size());
        // The first recorded address is the track fetch from showSplash, ending in
        // ";interface=wifi" because commandAction set that suffix for NetUtil.
        assertTrue(Phone.requests.toString(), Phone.requests.get(0).matches("http://api\\.example:80/method/audio\\.get\\?.*;interface=wifi"));
    }

    @Test
    public void pickedTrackShowsItsTimesInTheAlert() throws Exception {
        mellaRel.audioList.setSelectedIndex(2, true);
        Phone.display().commandAction(List.SELECT_COMMAND, mellaRel.audioList);
        // Elapsed times 0:00 to 0:03 are all accepted, since the timer rewrites the alert once a
        // second.
        Phone.await("the playing time", () -> Phone.display().getCurrent() == mellaRel.alert
            && mellaRel.alert.getString().matches("Static 0:0[0-3] / 0:03"));
    }
}
