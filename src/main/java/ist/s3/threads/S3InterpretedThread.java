package ist.s3.threads;

import java.util.concurrent.locks.LockSupport;

import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;

/**
 * Java monitors. Their state changes only on the thread holding the CPU (S3Scheduler); a thread that must wait gives
 * the CPU up and parks until a monitor exit or a notify unparks it, then checks again with the CPU.
 */
public class S3InterpretedThread extends S3Thread {
    public static final int QUANTUM = 10000;
    /** Instructions left before the next thread check gives the CPU to the ready threads. */
    public int quantum = QUANTUM;
    public boolean daemon;
    public Thread host;
    private S3Monitor enteringIn, waitingIn;
    private boolean notified;
    private long waitTicket;
    private static long tickets;

    public void monitorenter__List_s3_allocator_ObjectSP_2(int obj) {
        enter(S3Scheduler.monitorOf(obj, true), 1);
    }

    private void enter(S3Monitor m, int count) {
        // This loops because park can return spuriously and another thread may take the monitor
        // first; enteringIn tells exit whom to unpark.
        while (m.owner != null && m.owner != this) {
            enteringIn = m;
            park(0);
        }
        enteringIn = null;
        m.owner = this;
        // Adds count, so waitObject restores the full recursion depth it gave up.
        m.count += count;
    }

    public void monitorexit__List_s3_allocator_ObjectSP_2(int obj) {
        S3Monitor m = S3Scheduler.monitorOf(obj, false);
        // An exit by a non-owner, or on an object without a monitor, does nothing.
        if (m != null && m.owner == this && --m.count <= 0) exit(m);
    }

    /** Frees m, wakes the threads entering it; m leaves AllMonitors when no thread waits for it any more. */
    private void exit(S3Monitor m) {
        m.owner = null;
        m.count = 0;
        boolean used = false;
        // Every entering thread is unparked; they race again for the CPU and the losers park once
        // more.
        for (int i = S3Scheduler.allThreadsPtr; i >= 0; i--) {
            S3InterpretedThread t = S3Scheduler.allThreads[i];
            if (t.enteringIn == m) LockSupport.unpark(t.host);
            used |= t.enteringIn == m || t.waitingIn == m;
        }
        if (!used) S3Scheduler.releaseMonitor(m);
    }

    public boolean ownsMonitor(int obj) {
        S3Monitor m = S3Scheduler.monitorOf(obj, false);
        return m != null && m.owner == this;
    }

    /** Object.wait: timeout in ms, 0 = until notified. */
    public void waitObject(int obj, long timeout) {
        S3Monitor m = owned(obj);
        if (m == null) return;
        int count = m.count;
        waitingIn = m;
        notified = false;
        // Increasing tickets let a single notify pick the thread that has waited longest.
        waitTicket = ++tickets;
        // The monitor is freed whatever its count, so other threads can enter while this one
        // waits.
        exit(m);
        // The deadline for a timed wait; each round parks at least 1 ms, until notified or past
        // the deadline.
        long end = System.currentTimeMillis() + timeout;
        while (!notified && (timeout == 0 || end > System.currentTimeMillis())) park(timeout == 0 ? 0 : Math.max(1, end - System.currentTimeMillis()));
        waitingIn = null;
        // Re-entry can take longer than the timeout, since it waits for the monitor with no limit.
        enter(m, count);
    }

    public void notifyObject(int obj, boolean all) {
        S3Monitor m = owned(obj);
        S3InterpretedThread first = null;
        for (int i = S3Scheduler.allThreadsPtr; m != null && i >= 0; i--) {
            S3InterpretedThread t = S3Scheduler.allThreads[i];
            // Threads already notified are skipped, so each single notify wakes a different
            // waiter.
            if (t.waitingIn != m || t.notified) continue;
            if (all) wake(t);
            else if (first == null || t.waitTicket < first.waitTicket) first = t;
        }
        if (first != null) wake(first);
    }

    private static void wake(S3InterpretedThread t) {
        t.notified = true;
        LockSupport.unpark(t.host);
    }

    /** The monitor of obj if this thread owns it, else null with IllegalMonitorStateException pending. */
    private S3Monitor owned(int obj) {
        S3Monitor m = S3Scheduler.monitorOf(obj, false);
        if (m != null && m.owner == this) return m;
        NativeInterface.throwNew((Interpretor) this, "java/lang/IllegalMonitorStateException", "current thread is not owner");
        return null;
    }

    /** Gives the CPU up until unparked or ms elapsed (0: no limit); spurious returns are possible. */
    private void park(long ms) {
        Interpretor t = (Interpretor) this;
        t.blockingOperationOn();
        // The timeout is converted to nanoseconds: 5 ms becomes 5,000,000 ns.
        if (ms == 0) LockSupport.park();
        else LockSupport.parkNanos(ms * 1000000);
        t.blockingOperationOff();
    }
}
