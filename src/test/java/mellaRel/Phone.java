/*
 * Shared harness for the test classes: it boots the MIDlet once per JVM in headless MicroEmulator,
 * with StandInServer answering its HTTP. Every address the MIDlet opens is recorded. Tests call
 * start or startAtTheList from @BeforeClass. Because the MIDlet works on its own threads, tests
 * then poll with await and drive input through press and tap.
 */
package mellaRel;

import static org.junit.Assert.assertTrue;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import com.sun.net.httpserver.HttpServer;

import standin.StandInServer;

/** The phone of one test JVM: the stand-in server and the MIDlet in headless MicroEmulator, started as run.sh starts them. */
final class Phone {

    /** Every address the MIDlet has opened over HTTP. */
    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    static HttpServer server;

    static void start(String device) throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // StandInServer.start(0) binds a free port, and that port becomes the HTTP proxy, so
        // requests to any host in the app's addresses reach this server.
        System.setProperty("http.proxyPort", String.valueOf((server = StandInServer.start(0)).getAddress().getPort()));
        ResponseCache.setDefault(new ResponseCache() {
            // HttpURLConnection asks the default ResponseCache before each request, which makes
            // this a hook that logs every URI.
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                requests.add(uri.toString());
                // null means no cached answer, so the request still goes out.
                return null;
            }

            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
        // --propertiesjad supplies the descriptor properties Bootstrap reads with getAppProperty.
        Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
            "-d", device, "--propertiesjad", "src/main/resources/mellaRel.jad", "mellaRel.LauncherMidlet"});
    }

    /** Starts the S60 phone and waits for the track list. */
    static void startAtTheList() throws Exception {
        start("device/s60.xml");
        await("the track list", () -> display().getCurrent() == mellaRel.audioList);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(mellaRel.instance).getDisplayAccess();
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds; the assertion fails the test once the deadline
        // passes with the condition still false.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
        }
    }

    /** Presses a command the current screen shows, as its soft key does. */
    static void press(Command command) {
        boolean shown = false;
        // A command is fired only if the current screen's UI shows it, so a test cannot press a
        // command the user could not reach.
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            shown |= ((CommandUI) ui).getCommand() == command;
        }
        assertTrue("the screen shows " + command.getLabel(), shown);
        display().commandAction(command, display().getCurrent());
    }

    static void tap(int x, int y) {
        // A tap is a press and a release at one point with no drag between them.
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
    }
}
