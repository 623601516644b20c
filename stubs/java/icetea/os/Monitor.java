// Stand-in for the iceTea runtime's host monitor (the real runtime is IS2T's and can't be had).
package icetea.os;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/** Reentrant; enter/exit may be called from separate methods. */
public class Monitor extends iceTea.lang.Object {
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition cond = lock.newCondition();

    public void enter() {
        lock.lock();
    }

    public void exit() {
        lock.unlock();
    }

    /** Releases the monitor fully, waits (0 = forever), re-acquires it. */
    public void i2j_wait(long ms) {
        try {
            if (ms == 0) cond.await();
            else cond.await(ms, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            java.lang.Thread.currentThread().interrupt();
        }
    }

    public void i2j_notifyAll() {
        cond.signalAll();
    }
}
