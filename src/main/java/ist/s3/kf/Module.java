package ist.s3.kf;

public abstract class Module extends iceTea.lang.Object {
    public int uid;
    public int getIndex() {
        throw new UnsupportedOperationException("Module.getIndex");
    }
    public long getAllocatedMemory() {
        throw new UnsupportedOperationException("Module.getAllocatedMemory");
    }
    public void incrementAllocatedMemory(int a0) {
        throw new UnsupportedOperationException("Module.incrementAllocatedMemory");
    }
    public int getName() {
        throw new UnsupportedOperationException("Module.getName");
    }
    public int getVersion() {
        throw new UnsupportedOperationException("Module.getVersion");
    }
    public int getJavaModule() {
        throw new UnsupportedOperationException("Module.getJavaModule");
    }
}
