package mellaRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class BlackBerryTest {

    @Test
    public void choosingWifiLoadsTheListOverWifi() throws Exception {
        Phone.start("device/blackberry.xml");
        Phone.await("the connection choice", () -> Phone.display().getCurrent() instanceof Alert);
        assertEquals(2, Phone.display().getCurrentUI().getCommandsUI().size());
        Phone.press(mellaRel.cmdWifi);
        Phone.await("the track list", () -> Phone.display().getCurrent() == mellaRel.audioList);
        assertEquals(3, mellaRel.audioList.size());
        assertTrue(Phone.requests.toString(), Phone.requests.get(0).matches("http://api\\.example:80/method/audio\\.get\\?.*;interface=wifi"));
    }
}
