package ist.s3.threads;

import java.util.concurrent.locks.ReentrantLock;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import iceTea.lang.support.IceteaStringSupport;

import icetea.os.Monitor;
import ist.s3.S3;
import ist.s3.load.FieldInfo;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.InternalSymbols;

/**
 * Threads (allThreads[0..allThreadsPtr]) and monitors. Green threads: one host thread per Java thread, and
 * only the holder of the CPU (a fair host lock) runs Java code: state 2 running, 3 ready, 6 blocked, 4 ended.
 */
public class S3Scheduler extends iceTea.lang.Object {
    public static Monitor monitorLoading = new Monitor();
    public static Monitor monitorAllocation = new Monitor();
    public static Monitor monitorScheduler = new Monitor();
    public static Monitor monitorGC = new Monitor();
    public static Monitor monitorHandles = new Monitor();
    public static Interpretor[] allThreads = new Interpretor[4];
    public static int allThreadsPtr = -1;
    public static S3Monitor[] AllMonitors = new S3Monitor[0];
    /**
     * The lock is fair, so a thread that yields queues behind those already waiting and ready
     * threads really run first.
     */
    private static final ReentrantLock cpu = new ReentrantLock(true);
    private static Interpretor current;

    public static Interpretor currentThread() {
        return current;
    }

    public static S3Thread currentInterpretedOrNativeThread() {
        return current;
    }

    /** Registers t; the first thread takes the CPU. */
    public static void addThread(Interpretor t) {
        // The array doubles when full: a 5th thread grows 4 slots to 8.
        if (++allThreadsPtr == allThreads.length) {
            Interpretor[] n = new Interpretor[allThreadsPtr * 2];
            System.arraycopy(allThreads, 0, n, 0, allThreadsPtr);
            allThreads = n;
        }
        allThreads[allThreadsPtr] = t;
        // Only the very first thread takes the CPU here, on the calling host thread.
        if (current == null) acquire(t);
    }

    /** Takes the CPU (state 2). */
    public static void acquire(Interpretor t) {
        cpu.lock();
        current = t;
        // The host thread is recorded so monitor code can unpark this thread.
        t.host = Thread.currentThread();
        t.state = 2;
    }

    /** Gives the CPU up in state s (3 ready, 6 blocked). */
    public static void release(Interpretor t, int s) {
        t.state = s;
        cpu.unlock();
    }

    /** A thread check: the ready threads run first. */
    public static void yieldCpu(Interpretor t) {
        t.quantum = S3InterpretedThread.QUANTUM;
        // When nobody is waiting, the thread keeps the CPU without unlocking.
        if (cpu.hasQueuedThreads()) {
            release(t, 3);
            acquire(t);
        }
    }

    public static void sleep(Interpretor t, long ms) {
        t.blockingOperationOn();
        icetea.os.Thread.sleep(ms);
        t.blockingOperationOff();
    }

    /** Thread.start: a new Java thread runs thread.run() on its own host thread. */
    public static void start(Interpretor t, int thread) {
        // A nonzero word at +72 (set below to the object's own address) marks a thread already
        // started.
        if (Memories.intMemory[thread + 72 >> 2] != 0) {
            NativeInterface.throwNew(t, "java/lang/IllegalThreadStateException", null);
            return;
        }
        Type type = NativeInterface.typeOf(thread);
        MethodInfo run = type.lookForMethod(S3.INSTANCE.symbols.intern("run"), InternalSymbols._V);
        Interpretor n;
        try {
            n = new Interpretor(type.loader);
        } catch (OutOfMemoryError e) { // no room left in the simulated memory for its stack
            NativeInterface.throwNew(t, "java/lang/OutOfMemoryError", null);
            return;
        }
        // From here on the +72 check above rejects a second start.
        n.applicationThread = Memories.intMemory[thread + 72 >> 2] = thread;
        n.name = IceteaStringSupport.internString(NativeInterface.toJavaString(Memories.intMemory[thread + field(type, "name") >> 2]));
        n.daemon = Memories.intMemory[thread + field(type, "daemon") >> 2] != 0;
        // run()'s receiver goes on the new stack before its host thread starts.
        n.pushObject(thread);
        // The body waits for the CPU before running any Java code; 16 << 20 gives each host thread
        // a 16 MiB stack.
        Thread h = new Thread(null, () -> {
            acquire(n);
            n.callMethod(run);
            if (n.exceptionCheck()) S3.INSTANCE.uncaught(n);
            ends(n);
        }, n.name.toString(), 16 << 20);
        // Host threads never keep the host JVM alive; awaitThreads decides when the program ends.
        h.setDaemon(true);
        h.start();
    }

    private static int field(Type type, String name) {
        FieldInfo f = type.lookForInstanceFieldFromName(S3.INSTANCE.symbols.intern(name));
        // The named field must exist in type.
        return (int) f.addr;
    }

    /** The end of t (on its host thread, with the CPU): the joiners are notified, t leaves allThreads and the CPU. */
    public static void ends(Interpretor t) {
        // Joiners wait on the Thread object; notify needs its monitor, so enter and exit bracket
        // it.
        if (t.applicationThread != 0) {
            t.monitorenter__List_s3_allocator_ObjectSP_2(t.applicationThread);
            t.notifyObject(t.applicationThread, true);
            t.monitorexit__List_s3_allocator_ObjectSP_2(t.applicationThread);
        }
        // State 4 must be set before removal, because removePotentialTerminatedThread drops only
        // ended threads.
        t.state = 4;
        removePotentialTerminatedThread(t);
        IceteaRuntimeSupport.free(t.stack);
        // The CPU goes last, after the stack is freed; this host thread runs no more Java code.
        cpu.unlock();
    }

    /** Waits (on the host thread of main, which has ended) until every non-daemon thread has ended. */
    public static void awaitThreads() {
        // Polls every 2 ms while holding the CPU, so allThreads cannot change during the count.
        for (boolean alive = true; alive; icetea.os.Thread.sleep(2)) {
            cpu.lock();
            alive = false;
            for (int i = allThreadsPtr; i >= 0; i--) alive |= !allThreads[i].daemon;
            cpu.unlock();
        }
    }

    /** An ended thread (state 4) leaves allThreads. */
    public static void removePotentialTerminatedThread(S3Thread t) {
        for (int i = allThreadsPtr; i >= 0; i--)
            if (allThreads[i] == t && allThreads[i].getState() == 4) {
                // The tail shifts down one slot so allThreads stays dense.
                System.arraycopy(allThreads, i + 1, allThreads, i, allThreadsPtr - i);
                allThreads[allThreadsPtr--] = null;
            }
    }

    public static S3Monitor monitorOf(int obj, boolean create) {
        S3Monitor[] all = AllMonitors;
        int free = -1;
        // One pass finds both obj's monitor and the lowest free slot.
        for (int i = all.length; --i >= 0;) {
            if (all[i] == null) free = i;
            else if (all[i].appMonitor == obj) return all[i];
        }
        if (!create) return null;
        if (free < 0) {
            free = all.length;
            // The table grows to 2n + 4 (0 to 4 to 12 slots), and existing entries keep their
            // indexes.
            AllMonitors = new S3Monitor[free * 2 + 4];
            System.arraycopy(all, 0, AllMonitors, 0, free);
        }
        S3Monitor m = new S3Monitor();
        m.appMonitor = obj;
        return AllMonitors[free] = m;
    }

    public static void releaseMonitor(S3Monitor m) {
        // Clearing the slot lets monitorOf reuse it.
        for (int i = AllMonitors.length; --i >= 0;) if (AllMonitors[i] == m) AllMonitors[i] = null;
    }
}
