package ist.s3.lang.java;

import ist.s3.load.MethodInfo;
import ist.s3.load.NativesPool;
import ist.s3.proc.Interpretor;

public class JavaNativesPool extends NativesPool {
    public JavaNativesPool() {
    }
    public int addr(MethodInfo a0) {
        throw new UnsupportedOperationException("JavaNativesPool.addr");
    }
    public void invokeNative(int a0, Interpretor a1) {
        throw new UnsupportedOperationException("JavaNativesPool.invokeNative");
    }
    protected int unknown(MethodInfo a0) {
        throw new UnsupportedOperationException("JavaNativesPool.unknown");
    }
}
