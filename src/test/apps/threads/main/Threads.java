/** Threads as a new user writes them: a shared counter, a producer and a consumer, sleepers, an uncaught exception. */
public class Threads {
    /**
     * N increments per worker and K workers, so both counters are expected to reach N * K = 80000.
     */
    static final int N = 20000, K = 4;
    /**
     * counter is guarded by the class monitor through increment, blockCounter by lock.
     */
    static int counter, blockCounter;
    static final Object lock = new Object();

    /**
     * static synchronized locks Threads.class, so the read, yield and write of counter form one
     * step and no increment is lost.
     */
    static synchronized void increment() {
        int c = counter;
        Thread.yield(); // the others run meanwhile, but can't enter
        counter = c + 1;
    }

    public static void main(String[] args) throws InterruptedException {
        Thread[] workers = new Thread[K];
        for (int k = 0; k < K; k++) {
            workers[k] = new Thread() {
                public void run() {
                    for (int i = 0; i < N; i++) {
                        increment();
                        synchronized (lock) {
                            int c = blockCounter;
                            // The yield between read and write invites a switch, but lock keeps
                            // the other workers out, so the count stays exact.
                            Thread.yield();
                            blockCounter = c + 1;
                        }
                    }
                }
            };
            workers[k].start();
        }
        for (Thread t : workers) {
            t.join();
        }
        System.out.println("counter=" + counter + " block=" + blockCounter + " expected=" + N * K);

        // Slot holds one value at a time and 0 ends the stream, so the consumer takes 1 to 5,
        // prints sum 15 and stops.
        final Slot slot = new Slot();
        Thread consumer = new Thread(new Runnable() {
            public void run() {
                int sum = 0;
                for (int v; (v = slot.take()) != 0;) {
                    System.out.println("took " + v);
                    sum += v;
                }
                System.out.println("sum " + sum);
            }
        }, "consumer");
        consumer.start();
        for (int v = 1; v <= 5; v++) {
            slot.put(v);
        }
        // put blocks while the previous value is untaken, so 0 arrives only after 5 has been
        // taken.
        slot.put(0);
        consumer.join();
        System.out.println("consumer alive: " + consumer.isAlive());

        Thread[] sleepers = new Thread[3];
        // Started in the order 300, 100, 200, the sleepers are expected to wake in the order of
        // their delays: sleeper100, sleeper200, sleeper300.
        int[] delays = { 300, 100, 200 };
        for (int i = 0; i < 3; i++) {
            final int delay = delays[i];
            sleepers[i] = new Thread("sleeper" + delay) {
                public void run() {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                    }
                    System.out.println(Thread.currentThread().getName() + " woke");
                }
            };
            sleepers[i].start();
        }
        for (Thread t : sleepers) {
            t.join();
        }

        final Thread bad = new Thread("bad") {
            public void run() {
                // The exception is uncaught in bad only; it ends bad, while good and main go on.
                throw new IllegalStateException("boom");
            }
        };
        Thread good = new Thread("good") {
            public void run() {
                try {
                    bad.join();
                } catch (InterruptedException e) {
                }
                System.out.println(getName() + " goes on");
            }
        };
        // good starts first and joins bad; a join on a thread not yet started returns at once,
        // since that thread is not alive.
        good.start();
        bad.start();
        good.join();

        Thread init = new Thread() {
            public void run() {
                System.out.println("initialized " + Slow.value);
            }
        };
        init.start();
        Thread.sleep(50); // init is in Slow.<clinit>: main waits for its end
        // If init is still inside Slow's static initializer, this read blocks until it finishes,
        // so main sees 42 rather than 0.
        int v = Slow.value;
        init.join();
        System.out.println("main saw " + v);
        System.out.println(Thread.currentThread().getName() + " ends");
    }

    /**
     * A one-place buffer guarded by its own monitor; value -1 marks it empty, so -1 itself cannot
     * pass through.
     */
    static class Slot {
        private int value = -1;

        synchronized void put(int v) throws InterruptedException {
            // Loops rather than ifs recheck the condition after each wake, since notifyAll wakes
            // putters and takers alike.
            while (value != -1) {
                wait();
            }
            value = v;
            notifyAll();
        }

        synchronized int take() {
            try {
                while (value == -1) {
                    wait();
                }
            } catch (InterruptedException e) {
                // An interrupt ends take with 0, the same value the consumer treats as the end of
                // the stream.
                return 0;
            }
            int v = value;
            value = -1;
            notifyAll();
            return v;
        }
    }

    /**
     * Slow's static initializer takes about 200 ms, leaving time for a second thread to reach it
     * while it runs.
     */
    static class Slow {
        static int value;

        static {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            value = 42;
        }
    }
}
