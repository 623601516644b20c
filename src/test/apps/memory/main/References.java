/*
 * Creates weak references to an unreachable object, to a strongly held object, to an unqueued
 * array and to a string literal, plus a soft reference. It allocates about 300000 bytes to cause
 * collections, then prints what each reference returns and which ones reached the queue. A second
 * thread then blocks in queue.remove until an explicit gc enqueues a fresh weak reference. Finally
 * the heap is filled, so that the soft reference is printed once memory runs out.
 */
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/** Weak references cleared and enqueued by the collections (waking a waiting thread), soft ones kept until memory runs out. */
public class References {
    static int sink;

    public static void main(String[] args) throws InterruptedException {
        final ReferenceQueue<Object> queue = new ReferenceQueue<Object>();
        Object strong = new Object();
        WeakReference<Object> dead = new WeakReference<Object>(new Object(), queue);
        WeakReference<Object> live = new WeakReference<Object>(strong, queue);
        WeakReference<Object> unqueued = new WeakReference<Object>(new int[10]);
        // Its referent is a string literal, so the printed value shows whether collections clear
        // references to literals.
        WeakReference<String> interned = new WeakReference<String>("interned");
        SoftReference<int[]> soft = new SoftReference<int[]>(new int[1000]);
        System.out.println("before: " + (dead.get() != null) + " " + queue.poll());
        for (int i = 0; i < 3000; i++) {
            sink += new byte[100].length;
        }
        System.out.println("weak: " + dead.get() + " " + unqueued.get() + " " + (live.get() == strong) + " " + interned.get());
        System.out.println("soft: " + soft.get().length);
        System.out.println("enqueued: " + dead.isEnqueued() + " " + live.isEnqueued() + " " + (queue.poll() == dead) + " " + queue.poll());
        // other's referent is unreachable from the start, so the gc below can clear it and enqueue
        // other, which wakes the waiter.
        final Reference<Object> other = new WeakReference<Object>(new Object(), queue);
        Thread waiter = new Thread() {
            public void run() {
                try {
                    // remove() blocks until a reference is enqueued, then remove(10) waits at most
                    // 10 ms and returns null if nothing else arrives.
                    System.out.println("woken: " + (queue.remove() == other) + " " + queue.remove(10));
                } catch (InterruptedException e) {
                    System.out.println(e);
                }
            }
        };
        waiter.start();
        // The sleep gives the waiter time to block in remove before gc runs, so the wake-up path
        // is the one exercised.
        Thread.sleep(100);
        System.gc();
        waiter.join();
        Object[] hold = new Object[100];
        int n = 0;
        try {
            while (true) {
                hold[n++] = new byte[1000];
            }
        } catch (OutOfMemoryError e) {
            // Dropping hold releases the filled arrays before the message is built.
            hold = null;
            System.out.println("out of memory: " + soft.get());
        }
    }
}
