/*
 Replacement for MicroEmulator's MMAPI Manager (its createPlayer(String)
 returns null for video). Compiled ahead of MicroEmulator's jar, so it is the
 Manager the MIDlet calls: a file:// locator is read through the host's
 FileConnection and played by VideoPlayer.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Manager {
    public static Player createPlayer(String locator) throws IOException, MediaException {
        FileConnection fc = (FileConnection) Connector.open(locator, Connector.READ);
        try {
            if (!fc.exists()) {
                throw new MediaException("No such file: " + locator);
            }
            InputStream in = fc.openInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0;) {
                data.write(buffer, 0, n);
            }
            in.close();
            // Any file gets a VideoPlayer; MMAPI's Manager chooses by content type.
            return new VideoPlayer(data.toByteArray());
        } finally {
            fc.close();
        }
    }
}
