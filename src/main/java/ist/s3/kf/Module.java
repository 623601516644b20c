package ist.s3.kf;

import iceTea.lang.Memories;

import ist.s3.S3;
import ist.s3.allocator.ObjectSP;

/** An owner of objects and types: the Kernel (index 0) or a Feature (index = its descriptor, 1..). */
public abstract class Module extends iceTea.lang.Object {
    public int uid;
    protected int index;
    protected int name;
    protected int version;
    protected int javaModule;
    protected long allocatedMemory;
    FakePrincipal principal;

    public int getIndex() {
        return index;
    }

    public long getAllocatedMemory() {
        return allocatedMemory;
    }

    public void incrementAllocatedMemory(int size) {
        allocatedMemory += size;
    }

    /** Host char array, or 0. */
    public int getName() {
        return name;
    }

    /** Host char array, or 0. */
    public int getVersion() {
        return version;
    }

    public int getJavaModule() {
        return javaModule;
    }

    /** A garbage collection starts: every module's allocated memory is recounted from the objects it keeps (gcCopy). */
    public static void gcStarts() {
        // Every counter is zeroed here before any gcCopy call adds to it, so the totals after a
        // collection hold only the objects that survived it.
        Kernel.getInstance().allocatedMemory = 0;
        Feature[] features = S3.INSTANCE.features;
        // With no features (null array) only the Kernel is reset.
        for (int i = features == null ? 0 : features.length; --i >= 0;) {
            features[i].allocatedMemory = 0;
        }
    }

    /**
     * Adds the object's simulated size to its owner's total; an object with no owner is counted
     * nowhere.
     */
    public static void gcCopy(int object) {
        Module owner = ObjectSP.getOwner(object);
        if (owner != null) {
            owner.allocatedMemory += Memories.intMemory[object + ObjectSP.OFFSET_simulatedSize >> 2];
        }
    }
}
