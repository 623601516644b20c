package ist.s3.debug.breakpoint;

public class Breakpoint extends iceTea.lang.Object {
    public int operandAtIp(long a0) {
        throw new UnsupportedOperationException("Breakpoint.operandAtIp");
    }
}
