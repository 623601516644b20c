/*
 * Implements Runnable with an empty run, so Linkage calls it as Runnable.
 */
package lib;

public class Worker implements Runnable {
    public void run() {
    }
}
