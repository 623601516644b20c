package ist.s3.threads;

import icetea.os.Monitor;
import ist.s3.proc.Interpretor;

public class S3Scheduler extends iceTea.lang.Object {
    public static Monitor monitorLoading;
    public static Monitor monitorAllocation;
    public static Monitor monitorScheduler;
    public static Monitor monitorGC;
    public static Monitor monitorHandles;
    public static Interpretor[] allThreads;
    public static int allThreadsPtr;
    public static S3Monitor[] AllMonitors;
    public static Interpretor currentThread() {
        throw new UnsupportedOperationException("S3Scheduler.currentThread");
    }
    public static S3Thread currentInterpretedOrNativeThread() {
        throw new UnsupportedOperationException("S3Scheduler.currentInterpretedOrNativeThread");
    }
    public static void removePotentialTerminatedThread(S3Thread a0) {
        throw new UnsupportedOperationException("S3Scheduler.removePotentialTerminatedThread");
    }
}
