/*
 * Starts seven threads that each build a 20-node list and keep it through collections while in a
 * different state. Three allocate heavily, one sleeps until a flag is set, and one waits on bell.
 * The last two block on gate's monitor, one in a synchronized block and one in a synchronized
 * method. main holds gate's lock until the allocators and the sleeper finish, then rings bell and
 * joins the rest. Each thread records in results whether its list still matches its seed; main
 * prints these with its own check and whether a weak reference was cleared.
 */
import java.lang.ref.WeakReference;

/** Collections while threads run, sleep, wait and block on a monitor (run with a small heap): their data stay intact. */
public class Churn {
    static final Object bell = new Object();
    static final Gate gate = new Gate();
    static boolean rung;
    static volatile boolean allocated;
    /**
     * One slot per thread and one for main: 0 to 2 for the allocators, 3 to 6 for the other
     * threads, and 7 for main.
     */
    static String[] results = new String[8];

    static class Gate {
        /**
         * Because the method is synchronized, a caller waits for gate's lock just as a thread
         * entering a synchronized block on gate does.
         */
        synchronized void pass(int i, Node keep, int seed) {
            report(i, keep, 20, seed);
        }
    }

    static class Node {
        final int[] data;
        final Node next;

        Node(int seed, Node next) {
            // The length is 8 plus seed mod 5 and each entry is seed * 31 + i, so a node can be
            // checked from its seed alone; seed 7 gives 10 ints, 217 to 226.
            data = new int[8 + seed % 5];
            for (int i = 0; i < data.length; i++) {
                data[i] = seed * 31 + i;
            }
            this.next = next;
        }
    }

    static Node list(int n, int seed) {
        Node l = null;
        for (int i = 0; i < n; i++) {
            // Nodes are prepended, so the head carries seed + n - 1 and the tail carries seed.
            l = new Node(seed + i, l);
        }
        return l;
    }

    static boolean intact(Node l, int n, int seed) {
        // i counts down from n - 1 to match the order list builds. Exactly n nodes are required: a
        // null reached too early fails, and so does a node left after the last.
        for (int i = n; --i >= 0; l = l.next) {
            if (l == null || l.data.length != 8 + (seed + i) % 5) {
                return false;
            }
            for (int j = 0; j < l.data.length; j++) {
                if (l.data[j] != (seed + i) * 31 + j) {
                    return false;
                }
            }
        }
        return l == null;
    }

    static void report(int i, Node l, int n, int seed) {
        results[i] = Thread.currentThread().getName() + " intact: " + intact(l, n, seed);
    }

    public static void main(String[] args) throws InterruptedException {
        WeakReference<Object> probe = new WeakReference<Object>(new int[100]);
        Thread[] all = new Thread[7];
        for (int k = 0; k < 3; k++) {
            // seed is 0, 1000 or 2000, so seed / 1000 gives the thread's slot in results.
            final int seed = 1000 * k;
            all[k] = new Thread("allocator" + k) {
                public void run() {
                    Node keep = list(20, seed);
                    for (int round = 0; round < 1000; round++) {
                        // Each allocator makes 1000 lists of 10 nodes that are dropped at once;
                        // these lists drive the collections.
                        Node garbage = list(10, round);
                        if (!intact(garbage, 10, round)) {
                            System.out.println("corrupt garbage");
                        }
                    }
                    report(seed / 1000, keep, 20, seed);
                }
            };
        }
        all[3] = new Thread("sleeper") {
            public void run() {
                Node keep = list(20, 7);
                try {
                    // allocated is volatile, so main's write becomes visible to this loop, which
                    // checks it every 20 ms and so spends most of its time asleep.
                    while (!allocated) {
                        Thread.sleep(20);
                    }
                } catch (InterruptedException e) {
                }
                report(3, keep, 20, 7);
            }
        };
        all[4] = new Thread("waiter") {
            public void run() {
                Node keep = list(20, 8);
                synchronized (bell) {
                    // rung is read and written only under bell's lock; the loop also covers
                    // spurious wake-ups and a notifyAll sent before this thread waits.
                    while (!rung) {
                        try {
                            bell.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                report(4, keep, 20, 8);
            }
        };
        all[5] = new Thread("blocked") {
            public void run() {
                Node keep = list(20, 9);
                synchronized (gate) {
                    report(5, keep, 20, 9);
                }
            }
        };
        all[6] = new Thread("blocked in method") {
            public void run() {
                gate.pass(6, list(20, 10), 10);
            }
        };
        Node mine = list(20, 5);
        // main takes gate's lock before starting any thread, so the two gate threads cannot enter
        // until this block ends.
        synchronized (gate) {
            for (Thread t : all) {
                t.start();
            }
            for (int k = 0; k < 3; k++) {
                all[k].join();
            }
            // The flag is set only after the three allocators have finished, which releases the
            // sleeper.
            allocated = true;
            all[3].join();
        }
        synchronized (bell) {
            rung = true;
            bell.notifyAll();
        }
        all[4].join();
        all[5].join();
        all[6].join();
        report(7, mine, 20, 5);
        for (String r : results) {
            System.out.println(r);
        }
        // The probed array lost its only strong reference at construction, so true means at least
        // one collection ran.
        System.out.println("collected: " + (probe.get() == null));
    }
}
