package ist.s3.threads;

import icetea.os.Monitor;
import ist.s3.proc.Interpretor;

/** Threads (allThreads[0..allThreadsPtr]) and monitors. One Java thread runs at a time. */
public class S3Scheduler extends iceTea.lang.Object {
    public static Monitor monitorLoading = new Monitor();
    public static Monitor monitorAllocation = new Monitor();
    public static Monitor monitorScheduler = new Monitor();
    public static Monitor monitorGC = new Monitor();
    public static Monitor monitorHandles = new Monitor();
    public static Interpretor[] allThreads = new Interpretor[4];
    public static int allThreadsPtr = -1;
    public static S3Monitor[] AllMonitors = new S3Monitor[0];
    private static Interpretor current;

    public static Interpretor currentThread() {
        return current;
    }

    public static void setCurrentThread(Interpretor t) {
        current = t;
    }

    public static S3Thread currentInterpretedOrNativeThread() {
        return current;
    }

    /** Registers t; the first thread becomes the current one. */
    public static void addThread(Interpretor t) {
        if (++allThreadsPtr == allThreads.length) {
            Interpretor[] n = new Interpretor[allThreadsPtr * 2];
            System.arraycopy(allThreads, 0, n, 0, allThreadsPtr);
            allThreads = n;
        }
        allThreads[allThreadsPtr] = t;
        if (current == null) current = t;
    }

    /** An ended thread (state 4) leaves allThreads. */
    public static void removePotentialTerminatedThread(S3Thread t) {
        for (int i = allThreadsPtr; i >= 0; i--)
            if (allThreads[i] == t && allThreads[i].getState() == 4) {
                System.arraycopy(allThreads, i + 1, allThreads, i, allThreadsPtr - i);
                allThreads[allThreadsPtr--] = null;
            }
    }

    public static S3Monitor monitorOf(int obj, boolean create) {
        S3Monitor[] all = AllMonitors;
        int free = -1;
        for (int i = all.length; --i >= 0;) {
            if (all[i] == null) free = i;
            else if (all[i].appMonitor == obj) return all[i];
        }
        if (!create) return null;
        if (free < 0) {
            free = all.length;
            AllMonitors = new S3Monitor[free * 2 + 4];
            System.arraycopy(all, 0, AllMonitors, 0, free);
        }
        S3Monitor m = new S3Monitor();
        m.appMonitor = obj;
        return AllMonitors[free] = m;
    }

    public static void releaseMonitor(S3Monitor m) {
        for (int i = AllMonitors.length; --i >= 0;) if (AllMonitors[i] == m) AllMonitors[i] = null;
    }
}
