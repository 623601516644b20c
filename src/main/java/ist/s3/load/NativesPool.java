package ist.s3.load;

import ist.s3.proc.Interpretor;

public abstract class NativesPool extends iceTea.lang.Object {
    public int addr(MethodInfo a0) {
        throw new UnsupportedOperationException("NativesPool.addr");
    }
    public void invokeNative(int a0, Interpretor a1) {
        throw new UnsupportedOperationException("NativesPool.invokeNative");
    }
}
