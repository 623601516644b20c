package ist.s3.threads;

/** Java monitors; one thread runs for now, so entering never blocks and notify has no waiter to wake. */
public class S3InterpretedThread extends S3Thread {
    public void monitorenter__List_s3_allocator_ObjectSP_2(int obj) {
        S3Monitor m = S3Scheduler.monitorOf(obj, true);
        m.owner = this;
        m.count++;
    }

    public void monitorexit__List_s3_allocator_ObjectSP_2(int obj) {
        S3Monitor m = S3Scheduler.monitorOf(obj, false);
        if (m != null && --m.count <= 0) S3Scheduler.releaseMonitor(m);
    }

    public boolean ownsMonitor(int obj) {
        S3Monitor m = S3Scheduler.monitorOf(obj, false);
        return m != null && m.owner == this;
    }

    public void notifyObject(int obj, boolean all) {
    }
}
