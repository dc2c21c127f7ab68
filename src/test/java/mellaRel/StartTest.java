/*
 * Checks the state after the first launch. The list rows must be built from the API answer, and a
 * pause followed by a resume must keep the same list, alert and current screen rather than build
 * them again.
 */
package mellaRel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtTheList();
    }

    @Test
    public void startShowsTheUsersTracksFromTheApi() {
        String[] rows = new String[mellaRel.audioList.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = mellaRel.audioList.getString(i);
        }
        assertArrayEquals(new String[] {"Blue Harbor - Morning Tide", "Ночной экспресс - Огни города", "Lost Signal - Static"}, rows);
        // assertSame holds because showSplash assigns the literal "audiolist", and equal string
        // literals are interned as one String.
        assertSame("audiolist", mellaRel.currentScreen);
    }

    @Test
    public void resumeAfterPauseSetsNothingUpAgain() throws Exception {
        List list = mellaRel.audioList;
        Alert alert = mellaRel.alert;
        // pauseApp and startApp go through MIDletBridge, as the emulator would call them, and
        // appPaused must flip each way.
        MIDletBridge.getMIDletAccess(mellaRel.instance).pauseApp();
        assertTrue(mellaRel.appPaused);
        MIDletBridge.getMIDletAccess(mellaRel.instance).startApp();
        assertFalse(mellaRel.appPaused);
        assertSame(list, mellaRel.audioList);
        assertSame(alert, mellaRel.alert);
        assertSame(list, Phone.display().getCurrent());
    }
}
