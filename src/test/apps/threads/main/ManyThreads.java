/** Threads alive at once until no stack is left for another: Thread.start throws OutOfMemoryError and the application goes on. */
public class ManyThreads {
    /**
     * Monitor that every started thread waits on; open is read and written only while holding it.
     */
    static final Object gate = new Object();
    static boolean open;

    public static void main(String[] args) throws InterruptedException {
        Thread[] threads = new Thread[1000];
        int n = 0;
        try {
            // n counts only the threads whose start returned: if start throws at index n, the loop
            // ends with n unchanged, so that thread is never counted or joined.
            for (; n < threads.length; n++) {
                threads[n] = new Thread() {
                    public void run() {
                        synchronized (gate) {
                            // The loop rechecks open, so a spurious wakeup or an interrupt sends
                            // the thread back to waiting.
                            while (!open) {
                                try {
                                    gate.wait();
                                } catch (InterruptedException e) {
                                }
                            }
                        }
                    }
                };
                threads[n].start();
            }
        } catch (OutOfMemoryError e) {
            System.out.println("start: " + e.getClass().getName());
        }
        int alive = 0;
        for (int i = 0; i < n; i++) {
            if (threads[i].isAlive()) {
                alive++;
            }
        }
        // True only when every started thread was still alive and more than 64 had started: 1000
        // of 1000 prints true, 40 of 40 prints false.
        System.out.println("more than 64 alive at once: " + (alive == n && n > 64));
        try {
            // A started thread that is still waiting is alive, and setDaemon on an alive thread
            // throws IllegalThreadStateException.
            threads[0].setDaemon(true);
        } catch (IllegalThreadStateException e) {
            System.out.println("setDaemon: " + e.getClass().getName());
        }
        synchronized (gate) {
            open = true;
            gate.notifyAll();
        }
        // Joining only after notifyAll matters: otherwise main would wait forever on threads still
        // blocked on gate.
        for (int i = 0; i < n; i++) {
            threads[i].join();
        }
        // A new thread started after all the others have ended shows that starting works again.
        Thread again = new Thread("again") {
            public void run() {
                System.out.println(getName() + " runs");
            }
        };
        again.start();
        again.join();
    }
}
