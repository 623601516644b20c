/*
 * GC stack-walk action: every callback returns true, so the walk never stops, and each reference
 * found goes through allocator.copy.
 */
package ist.s3.allocator;

import iceTea.lang.Memories;

/** The GC's stack walk: copies every reference found in the frames. */
public class WalkStackActionCopy extends WalkStackAction {
    private final Allocator allocator;

    public WalkStackActionCopy(Allocator allocator) {
        this.allocator = allocator;
    }

    public boolean browseFrame(int bp) {
        return true;
    }

    public boolean browseAllocaReference(int object) {
        allocator.copy(object);
        return true;
    }

    public boolean browseReference(int slot) {
        // Writes the result of copy back into the stack slot, unlike browseAllocaReference, which
        // discards it.
        Memories.intMemory[slot >> 2] = allocator.copy(Memories.intMemory[slot >> 2]);
        return true;
    }
}
