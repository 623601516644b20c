// Stand-in for the iceTea runtime's host string (the real runtime is IS2T's and can't be had).
package iceTea.lang;

import java.nio.charset.StandardCharsets;
import iceTea.lang.support.IceteaRuntimeSupport;

/** A host string over bytes (ISO-8859-1, one byte per char); the text is held as a java.lang.String. */
public class String extends Object {
    private final java.lang.String s;

    String(java.lang.String s) {
        this.s = s;
    }

    /** The whole host byte array (length at byteArray-4). */
    public String(int byteArray, java.lang.Object ignored) {
        this(byteArray, ignored, 0, Memories.intMemory[byteArray - 4 >> 2]);
    }

    public String(int byteArray, java.lang.Object ignored, int offset, int length) {
        this(new java.lang.String(Memories.byteMemory, byteArray + offset, length, StandardCharsets.ISO_8859_1));
    }

    public String(String other) {
        this(other.s);
    }

    /** A new host byte array holding the chars (the caller frees it). */
    public int toByteArray() {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        int p = IceteaRuntimeSupport.allocateArrayNoInit(b.length, 1);
        java.lang.System.arraycopy(b, 0, Memories.byteMemory, p, b.length);
        return p;
    }

    public String concat(String other) {
        return new String(s.concat(other.s));
    }

    /** Nothing to give back: the text lives in the host Java heap. */
    @Override
    public void dispose() {
    }

    @Override
    public java.lang.String toString() {
        return s;
    }
}
