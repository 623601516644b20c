package ist.s3.bon;

import ist.s3.allocator.Allocator;

/** Resource buffers are opened by native code; none is attached to this simulator. */
public class ResourceBufferSP extends iceTea.lang.Object {
    /**
     * Nothing to scan, so the collection gets no extra references from here.
     */
    public static void gcScan(Allocator allocator) {
        // nothing attached: no resource buffer holds a Java object
    }
}
