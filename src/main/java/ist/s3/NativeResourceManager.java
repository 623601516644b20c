package ist.s3;

public class NativeResourceManager extends iceTea.lang.Object {
    public void closeAndUnregisterNativeResource(int a0) {
        throw new UnsupportedOperationException("NativeResourceManager.closeAndUnregisterNativeResource");
    }
}
