package ist.s3.threads;

public class S3InterpretedThread extends S3Thread {
    public void monitorenter__List_s3_allocator_ObjectSP_2(int a0) {
        throw new UnsupportedOperationException("S3InterpretedThread.monitorenter__List_s3_allocator_ObjectSP_2");
    }
    public void monitorexit__List_s3_allocator_ObjectSP_2(int a0) {
        throw new UnsupportedOperationException("S3InterpretedThread.monitorexit__List_s3_allocator_ObjectSP_2");
    }
    public void notifyObject(int a0, boolean a1) {
        throw new UnsupportedOperationException("S3InterpretedThread.notifyObject");
    }
}
