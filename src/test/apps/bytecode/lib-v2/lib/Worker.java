package lib;

/**
 * Worker declares a public run but does not implement Runnable.
 */
public class Worker {
    public void run() {
    }
}
