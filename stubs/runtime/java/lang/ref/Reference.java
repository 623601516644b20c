// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang.ref;

/**
 * Unlike Java's Reference, this stub lacks refersTo and reachabilityFence.
 */
public abstract class Reference<T> {
    private T referent;
    private int unused;
    ReferenceQueue<? super T> queue;
    Reference<?> next;
    int enqueued;

    Reference(T referent, ReferenceQueue<? super T> queue) {
        this.referent = referent;
        this.queue = queue;
    }

    public T get() {
        return referent;
    }

    public void clear() {
        referent = null;
    }

    public boolean isEnqueued() {
        return enqueued != 0;
    }

    public boolean enqueue() {
        ReferenceQueue<? super T> q = queue;
        if (q == null || enqueued != 0) {
            return false;
        }
        q.enqueue(this);
        return true;
    }
}
