package ist.s3.allocator;

public abstract class WalkStackAction extends iceTea.lang.Object {
    public boolean browseFrame(int a0) {
        throw new UnsupportedOperationException("WalkStackAction.browseFrame");
    }
    public boolean browseAllocaReference(int a0) {
        throw new UnsupportedOperationException("WalkStackAction.browseAllocaReference");
    }
    public boolean browseReference(int a0) {
        throw new UnsupportedOperationException("WalkStackAction.browseReference");
    }
}
