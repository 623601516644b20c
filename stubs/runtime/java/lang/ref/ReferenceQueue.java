// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang.ref;

public class ReferenceQueue<T> {
    private Reference<?> head;
    private Object lock;

    public ReferenceQueue() {
        lock = new Object();
    }

    void enqueue(Reference<?> r) {
        synchronized (lock) {
            r.queue = null;
            r.next = head;
            r.enqueued = 1;
            head = r;
            lock.notifyAll();
        }
    }

    private Reference<? extends T> take() {
        Reference<?> r = head;
        if (r != null) {
            head = r.next;
            r.next = null;
            r.enqueued = 0;
        }
        return (Reference<? extends T>) r;
    }

    public Reference<? extends T> poll() {
        synchronized (lock) {
            return take();
        }
    }

    public Reference<? extends T> remove() throws InterruptedException {
        return remove(0);
    }

    public Reference<? extends T> remove(long timeout) throws InterruptedException {
        if (timeout < 0) {
            throw new IllegalArgumentException("Negative timeout value");
        }
        synchronized (lock) {
            long end = System.currentTimeMillis() + timeout;
            Reference<? extends T> r = take();
            while (r == null) {
                if (timeout == 0) {
                    lock.wait(0);
                } else {
                    long delay = end - System.currentTimeMillis();
                    if (delay <= 0) {
                        return null;
                    }
                    lock.wait(delay);
                }
                r = take();
            }
            return r;
        }
    }
}
