// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

/**
 * Unlike Java's Object, this stub lacks wait(long, int) and finalize.
 */
public class Object {
    private static final int IS2T_IMPL_TAG = 0x01001982;

    public final native Class<?> getClass();

    public native int hashCode();

    public boolean equals(Object obj) {
        return this == obj;
    }

    protected native Object clone() throws CloneNotSupportedException;

    public String toString() {
        return getClass().getName() + "@" + Integer.toHexString(hashCode());
    }

    public final native void notify();

    public final native void notifyAll();

    public final native void wait(long timeout) throws InterruptedException;

    public final void wait() throws InterruptedException {
        wait(0);
    }
}
