package ist.s3.load;

import ist.s3.proc.Interpretor;

public abstract class NativesPool extends iceTea.lang.Object {
    /** The native id of method, or -1 when this pool does not know it. */
    public abstract int addr(MethodInfo method);

    public abstract void invokeNative(int nativeId, Interpretor interpretor);
}
