package ist.s3.allocator;

public class WalkStackActionCopy extends WalkStackAction {
    public WalkStackActionCopy(Allocator a0) {
    }
}
