// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class Thread implements Runnable {
    public static final int MIN_PRIORITY = 1;
    public static final int NORM_PRIORITY = 5;
    public static final int MAX_PRIORITY = 10;

    private static int threadNumber;

    private int vmThread;
    private Runnable target;
    private String name;
    private int priority;
    private boolean daemon;

    public Thread() {
        this(null, null);
    }

    public Thread(Runnable target) {
        this(target, null);
    }

    public Thread(String name) {
        this(null, name);
    }

    public Thread(Runnable target, String name) {
        this.target = target;
        // A null name gets a generated one here, while the JDK's Thread(String) throws
        // NullPointerException.
        this.name = name != null ? name : "Thread-" + threadNumber++;
        // Always normal priority and non-daemon here; the JDK copies both from the thread that
        // creates it.
        this.priority = NORM_PRIORITY;
    }

    public static native Thread currentThread();

    public static native void sleep(long millis) throws InterruptedException;

    public static native void yield();

    public native void start();

    public native boolean isAlive();

    public void run() {
        if (target != null) {
            target.run();
        }
    }

    public final void join() throws InterruptedException {
        join(0);
    }

    public final synchronized void join(long millis) throws InterruptedException {
        if (millis < 0) {
            throw new IllegalArgumentException("timeout value is negative");
        }
        if (millis == 0) {
            while (isAlive()) {
                wait(0);
            }
        } else {
            long end = System.currentTimeMillis() + millis;
            while (isAlive()) {
                long delay = end - System.currentTimeMillis();
                if (delay <= 0) {
                    break;
                }
                wait(delay);
            }
        }
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        // Accepts null here; the JDK throws NullPointerException.
        this.name = name;
    }

    public final int getPriority() {
        return priority;
    }

    public final void setPriority(int newPriority) {
        if (newPriority < MIN_PRIORITY || newPriority > MAX_PRIORITY) {
            throw new IllegalArgumentException();
        }
        priority = newPriority;
    }

    public final boolean isDaemon() {
        return daemon;
    }

    public final void setDaemon(boolean on) {
        if (isAlive()) {
            throw new IllegalThreadStateException();
        }
        daemon = on;
    }
}
