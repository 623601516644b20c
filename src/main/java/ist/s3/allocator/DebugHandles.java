package ist.s3.allocator;

/** Handles held by a debugger; no debugger is attached to this simulator, so there are none. */
public class DebugHandles extends iceTea.lang.Object {
    /**
     * Every method does nothing; size is ignored and nothing is allocated.
     */
    public DebugHandles(int size) {
    }

    public void gcScan(Allocator allocator) {
    }

    public void gcIsDone(int fromSpaceStart, int fromSpaceEnd) {
    }

    public void setForwardingAddress(int ptr, int addr) {
    }
}
