// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

import java.io.OutputStream;
import java.io.PrintStream;

public final class System {
    public static PrintStream out;
    public static PrintStream err;

    private System() {
    }

    public static void initialize(OutputStream os) {
        // Here out and err share one stream; the JDK keeps the two separate.
        out = err = new PrintStream(os);
    }

    public static native void arraycopy(Object src, int srcPos, Object dest, int destPos, int length);

    public static native long currentTimeMillis();

    public static native long nanoTime();

    public static native int identityHashCode(Object x);

    public static native void gc();

    public static native void exit(int status);
}
