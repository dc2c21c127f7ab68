/*
 * Stand-in for the phone's JSR-135 Manager, first on the classpath ahead of MicroEmulator's (whose
 * player gives no VolumeControl, no state and no duration). Only createPlayer(InputStream, type)
 * is called; the player it gives plays nothing aloud (see SilentPlayer).
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    private Manager() {
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new SilentPlayer(stream, type);
    }
}
