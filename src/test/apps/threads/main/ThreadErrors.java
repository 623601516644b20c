/** The error paths of threads and monitors. */
public class ThreadErrors {
    /**
     * Runs r on the calling thread and prints the class of any RuntimeException it throws; errors
     * and checked exceptions are not caught, so they leave main.
     */
    static void expect(String what, Runnable r) {
        try {
            r.run();
            System.out.println(what + ": no exception");
        } catch (RuntimeException e) {
            System.out.println(what + ": " + e.getClass().getName());
        }
    }

    public static void main(String[] args) throws InterruptedException {
        final Object a = new Object(), b = new Object();
        expect("wait", new Runnable() {
            public void run() {
                try {
                    // Without owning a's monitor, wait throws IllegalMonitorStateException before
                    // waiting at all.
                    a.wait();
                } catch (InterruptedException e) {
                }
            }
        });
        expect("notify", new Runnable() {
            public void run() {
                a.notify();
            }
        });
        expect("notifyAll in another monitor", new Runnable() {
            public void run() {
                // Holding b does not count for a: notifyAll needs the monitor of the object it is
                // called on.
                synchronized (b) {
                    a.notifyAll();
                }
            }
        });
        expect("negative wait", new Runnable() {
            public void run() {
                synchronized (a) {
                    try {
                        // A negative timeout throws IllegalArgumentException even while the
                        // monitor is held.
                        a.wait(-1);
                    } catch (InterruptedException e) {
                    }
                }
            }
        });
        expect("negative sleep", new Runnable() {
            public void run() {
                try {
                    // A negative sleep time throws IllegalArgumentException.
                    Thread.sleep(-1);
                } catch (InterruptedException e) {
                }
            }
        });
        final Thread once = new Thread();
        once.start();
        expect("second start", new Runnable() {
            public void run() {
                // Whether once is still running or has already ended, a started thread cannot be
                // started again, so start throws IllegalThreadStateException.
                once.start();
            }
        });
        synchronized (a) {
            long t0 = System.currentTimeMillis();
            // Nothing notifies a, so the wait is expected to end by its 100 ms timeout.
            a.wait(100);
            System.out.println("wait(100) timed out: " + (System.currentTimeMillis() - t0 >= 100));
        }
        Thread daemon = new Thread("daemon") {
            public void run() {
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                }
                System.out.println("daemon woke");
            }
        };
        daemon.setDaemon(true);
        daemon.start();
        // join(50) returns after about 50 ms while the daemon still sleeps its 60 s, so isAlive
        // prints true; as a daemon it does not keep the program alive.
        daemon.join(50);
        System.out.println("daemon alive after join(50): " + daemon.isAlive());
        final Thread main = Thread.currentThread();
        // late joins main, so its line is expected only after main has ended with the exception
        // below; this non-daemon thread keeps the run going until it prints.
        new Thread("late") {
            public void run() {
                try {
                    main.join();
                } catch (InterruptedException e) {
                }
                System.out.println(getName() + " ends after main");
            }
        }.start();
        // Ends main with an uncaught exception after late has started; late's join returns once
        // main has ended.
        throw new IllegalStateException("main fails");
    }
}
