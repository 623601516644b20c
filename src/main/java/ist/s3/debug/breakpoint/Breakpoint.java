package ist.s3.debug.breakpoint;

import iceTea.lang.Memories;

/** A debugger breakpoint; no debugger is attached to this simulator, so none is ever set. */
public class Breakpoint extends iceTea.lang.Object {
    /** The instruction at ip (a breakpoint would hold the one it replaced). */
    public int operandAtIp(long ip) {
        // ip is cut to int; the shift drops its low two bits, so an unaligned ip reads its
        // enclosing word.
        return Memories.intMemory[(int) ip >> 2];
    }
}
