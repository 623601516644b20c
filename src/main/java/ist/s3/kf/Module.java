package ist.s3.kf;

/** An owner of objects and types: the Kernel (index 0) or a Feature. */
public abstract class Module extends iceTea.lang.Object {
    public int uid;
    protected int index;
    protected int name;
    protected int version;
    protected int javaModule;
    protected long allocatedMemory;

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
}
