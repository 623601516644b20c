// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang.ref;

public class SoftReference<T> extends Reference<T> {
    private long timestamp;

    public SoftReference(T referent) {
        super(referent, null);
        timestamp = System.currentTimeMillis();
    }

    public SoftReference(T referent, ReferenceQueue<? super T> queue) {
        super(referent, queue);
        timestamp = System.currentTimeMillis();
    }

    public T get() {
        timestamp = System.currentTimeMillis();
        return super.get();
    }
}
