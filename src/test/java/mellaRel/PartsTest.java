/*
 * Tests parts of the program one at a time on the same started phone: how message, attachment and
 * notification items size and place their bubbles, and how menu and icon buttons count presses. It
 * also covers how the profile card's height follows the platform and screen size, how
 * FileListLoader fills a list from a folder and closes its connections, and how StreamRequestTask
 * plays a named track. Each test builds its own objects. startAtTheList supplies the running
 * MIDlet, with the icons Bootstrap loaded that the file test compares against.
 */
package mellaRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.file.FileSystemConnectorImpl;
import org.microemu.cldc.file.FileSystemFileConnection;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.microedition.ImplFactory;

/** The parts this program has no screen for, in the same phone. */
public class PartsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.startAtTheList();
    }

    /** Paints an item on white and gives the x at which its dark bubble starts, 60 pixels down. */
    private static int bubbleStart(Consumer<Graphics> item) {
        // A mutable image starts white, so any 0x333333 pixel on row 60 belongs to the bubble.
        Image image = Image.createImage(360, 100);
        item.accept(image.getGraphics());
        int[] row = new int[360];
        image.getRGB(row, 0, 360, 0, 60, 360, 1);
        for (int x = 0; x < row.length; x++) {
            // The mask drops the alpha byte getRGB returns; -1 means that row holds no bubble.
            if ((row[x] & 0xFFFFFF) == 0x333333) return x;
        }
        return -1;
    }

    @Test
    public void messageBubblesGrowWithTheTextAndSitOnTheirSide() {
        char[] characters = new char[23];
        Arrays.fill(characters, 'a');
        String text = new String(characters);
        // 23 characters at 15 pixels fill 360 - 15 exactly: one more row of 25
        assertEquals(80 + 25 + 12 + 10, new MessageItem(text, null, 12, null, false, "", "").getMinContentHeight());
        // An attachment item is expected to be as high as a message item; the notification's
        // expected height lacks the 12 term, and its constructor takes no such argument.
        assertEquals(80 + 25 + 12 + 10, new AttachmentMessageItem(text, null, 12, null, false, "", "").getMinContentHeight());
        assertEquals(80 + 25 + 10, new NotificationItem(text, null, "").getMinContentHeight());

        MessageItem incoming = new MessageItem("привет", null, 0, null, false, "", "");
        MessageItem outgoing = new MessageItem("привет", null, 0, null, true, "", "");
        // paint gets width 345 and height 90: an incoming bubble starts at x 0 and an outgoing one
        // at x 65, so outgoing bubbles sit to the right.
        assertEquals(0, bubbleStart(g -> incoming.paint(g, 345, 90)));
        assertEquals(65, bubbleStart(g -> outgoing.paint(g, 345, 90)));
        AttachmentMessageItem incomingAttachment = new AttachmentMessageItem("привет", null, 0, null, false, "", "");
        AttachmentMessageItem outgoingAttachment = new AttachmentMessageItem("привет", null, 0, null, true, "", "");
        assertEquals(0, bubbleStart(g -> incomingAttachment.paint(g, 345, 90)));
        assertEquals(65, bubbleStart(g -> outgoingAttachment.paint(g, 345, 90)));
        NotificationItem notification = new NotificationItem("привет", null, "");
        // A notification bubble is expected at x 65, the same place as an outgoing message.
        assertEquals(65, bubbleStart(g -> notification.paint(g, 345, 90)));
    }

    /** A press and release inside is counted once and taken once; a tap at outsideX, outsideY presses nothing. */
    private static void assertPressCountedOnce(BiConsumer<Integer, Integer> press, BiConsumer<Integer, Integer> release,
            BooleanSupplier pressed, BooleanSupplier consume, int outsideX, int outsideY) {
        press.accept(10, 5);
        assertTrue(pressed.getAsBoolean());
        release.accept(10, 5);
        // The second consume must be false: a finished press is handed out once and then cleared.
        assertTrue(consume.getAsBoolean());
        assertFalse(consume.getAsBoolean());
        // A press outside must not mark the button, and its release leaves nothing to consume.
        press.accept(outsideX, outsideY);
        assertFalse(pressed.getAsBoolean());
        release.accept(outsideX, outsideY);
        assertFalse(consume.getAsBoolean());
    }

    @Test
    public void buttonsCountAFinishedPressOnceAndIgnoreTapsOutside() {
        MenuItem menu = new MenuItem(Image.createImage(16, 16), "caption", "text", 200);
        // The menu item is tapped outside to the right and the icon button below, both after the
        // same inside press at 10,5.
        assertPressCountedOnce(menu::pointerPressed, menu::pointerReleased, menu::isPressed, menu::consumePending, 250, 5);
        IconButtonItem button = new IconButtonItem(Image.createImage(16, 16), "key", "caption", 200);
        assertPressCountedOnce(button::pointerPressed, button::pointerReleased, button::isPressed, button::consumePendingPress, 10, 40);
    }

    @Test
    public void profileCardIsLowOnSmallScreensAndE6() {
        ProfileCard card = new ProfileCard("title", "subtitle", null, "text", null, 360, 0);
        // On the default platform and screen the card is expected to be 280 high.
        assertEquals(280, card.getMinContentHeight());

        String platform = System.getProperty("microedition.platform");
        // The platform property is put back in finally, so later tests in this JVM see the real
        // value even when the assertion fails.
        System.setProperty("microedition.platform", "NokiaE63/200.21.005");
        try {
            assertEquals(80, card.getMinContentHeight());
        } finally {
            System.setProperty("microedition.platform", platform);
        }

        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        Rectangle screen = display.getDisplayPaintable();
        // Shrinking the paintable area to 240 by 300 makes a small screen, and the card must drop
        // to 80 there as well.
        display.setDisplayPaintable(new Rectangle(0, 0, 240, 300));
        try {
            assertEquals(80, card.getMinContentHeight());
        } finally {
            display.setDisplayPaintable(screen);
        }
    }

    private static void write(File file, int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void fileListShowsEntriesWithKilobytesAndIcons() throws Exception {
        File folder = new File(FileSystemFileConnection.getRoot(null), "c/mellaRelTest");
        File docs = new File(folder, "docs");
        docs.mkdirs();
        // Sizes are expected as whole kilobytes: 2000 bytes shows as 1кб and 5000 as 4кб, which
        // matches integer division by 1024.
        write(new File(docs, "a.txt"), 1500);
        write(new File(folder, "photo.png"), 2000);
        write(new File(folder, "notes.txt"), 5000);
        try {
            List list = new List("", List.IMPLICIT);
            FileListLoader loader = new FileListLoader("file:///c/mellaRelTest/", list);
            // start followed by join runs the loader thread to its end, so the list is complete
            // before it is read.
            loader.start();
            loader.join();
            // Rows are keyed by their text because directory order is not fixed; each expected
            // label ends with a newline.
            Map<String, Image> rows = new HashMap<String, Image>();
            for (int i = 0; i < list.size(); i++) {
                rows.put(list.getString(i), list.getImage(i));
            }
            assertEquals(rows.keySet().toString(), 3, rows.size());
            assertSame(mellaRel.pathIcon, rows.get("docs/ - 1кб\n"));
            assertSame(mellaRel.imageIcon, rows.get("photo.png - 1кб\n"));
            assertSame(mellaRel.fileIcon, rows.get("notes.txt - 4кб\n"));
            // fileNames and filePaths are compared as sets for the same reason, and folder entries
            // keep their trailing slash.
            assertEquals(new HashSet<Object>(Arrays.asList("docs/", "photo.png", "notes.txt")), new HashSet<Object>(mellaRel.fileNames));
            assertEquals(new HashSet<Object>(Arrays.asList("file:///c/mellaRelTest/docs/", "file:///c/mellaRelTest/photo.png",
                "file:///c/mellaRelTest/notes.txt")), new HashSet<Object>(mellaRel.filePaths));
            // Reflection reads the file connector's private openConnection collection; it must be
            // empty, showing the loader closed every connection it opened.
            Field open = FileSystemConnectorImpl.class.getDeclaredField("openConnection");
            open.setAccessible(true);
            assertEquals("connections left open", 0, ((Collection<?>) open.get(ImplFactory.getCGFImplementation("file:///"))).size());
        } finally {
            // Files go before their folders, because File.delete does not remove a folder that
            // still has entries.
            new File(docs, "a.txt").delete();
            docs.delete();
            new File(folder, "photo.png").delete();
            new File(folder, "notes.txt").delete();
            folder.delete();
        }
    }

    @Test
    public void streamRequestPlaysSectionUnderscoreTrack() throws Exception {
        // The task runs on its own thread; the wait expects artist "signal" and title "3" to be
        // playing, as signal_3.mp3.
        new Thread(new StreamRequestTask("signal", "3")).start();
        Phone.await("signal_3.mp3 playing", () -> "signal".equals(AudioPlayer.artist) && "3".equals(AudioPlayer.title)
            && AudioPlayer.player != null && AudioPlayer.player.getState() == Player.STARTED);
        // The player is reset so the started track does not outlive this test.
        AudioPlayer.resetPlayer();
    }
}
