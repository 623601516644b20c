package ist.s3.allocator;

/** What Allocator.walkStack does with each frame and reference; false stops the walk. */
public abstract class WalkStackAction extends iceTea.lang.Object {
    public abstract boolean browseFrame(int bp);

    public abstract boolean browseAllocaReference(int object);

    /** slot: address of a stack slot holding a reference. */
    public abstract boolean browseReference(int slot);
}
