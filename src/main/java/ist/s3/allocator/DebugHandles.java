package ist.s3.allocator;

public class DebugHandles extends iceTea.lang.Object {
    public DebugHandles(int a0) {
    }
    public void gcScan(Allocator a0) {
        throw new UnsupportedOperationException("DebugHandles.gcScan");
    }
    public void gcIsDone(int a0, int a1) {
        throw new UnsupportedOperationException("DebugHandles.gcIsDone");
    }
    public void setForwardingAddress(int a0, int a1) {
        throw new UnsupportedOperationException("DebugHandles.setForwardingAddress");
    }
}
