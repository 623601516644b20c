// Stand-in for the iceTea runtime's FileInputStream (the real runtime is IS2T's and can't be had).
package iceTea.io;

import java.io.IOException;
import iceTea.lang.Memories;

/** No checked exceptions: a file that can't be opened reads as empty. */
public class FileInputStream extends iceTea.lang.Object {
    private java.io.FileInputStream in;

    public FileInputStream(iceTea.lang.String path) {
        try {
            in = new java.io.FileInputStream(path.toString());
        } catch (IOException e) {
            in = null;
        }
    }

    public int available() {
        try {
            return in == null ? 0 : in.available();
        } catch (IOException e) {
            return 0;
        }
    }

    /** Reads into the host byte array at byteArray+offset; -1 at end (0 when length is 0). */
    public int read___3BII(int byteArray, int offset, int length) {
        if (length == 0) return 0;
        try {
            return in == null ? -1 : in.read(Memories.byteMemory, byteArray + offset, length);
        } catch (IOException e) {
            return -1;
        }
    }

    public void close() {
        try {
            if (in != null) in.close();
        } catch (IOException e) {
            // nothing to do
        }
        in = null;
    }

    @Override
    public void dispose() {
        close();
    }
}
