// Stand-in for the iceTea runtime's string support (the real runtime is IS2T's and can't be had).
package iceTea.lang.support;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import iceTea.lang.Memories;

public class IceteaStringSupport {
    private static final ConcurrentHashMap<java.lang.String, iceTea.lang.String> interned = new ConcurrentHashMap<>();

    /** A shared string, never disposed (iceTea.lang.String.dispose() gives nothing back). */
    public static iceTea.lang.String internString(java.lang.String s) {
        iceTea.lang.String r = interned.get(s);
        if (r == null) {
            byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
            int p = IceteaRuntimeSupport.allocateArrayNoInit(b.length, 1);
            java.lang.System.arraycopy(b, 0, Memories.byteMemory, p, b.length);
            r = new iceTea.lang.String(p, null);
            IceteaRuntimeSupport.free(p);
            iceTea.lang.String prev = interned.putIfAbsent(s, r);
            if (prev != null) r = prev;
        }
        return r;
    }

    public static java.lang.String toStringFromBytes(int byteArray) {
        return new java.lang.String(Memories.byteMemory, byteArray, Memories.intMemory[byteArray - 4 >> 2], StandardCharsets.ISO_8859_1);
    }

    public static java.lang.String toStringAndFree(iceTea.lang.String s) {
        java.lang.String r = s.toString();
        s.dispose();
        return r;
    }
}
