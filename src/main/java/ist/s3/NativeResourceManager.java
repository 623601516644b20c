package ist.s3;

/** Native resources are registered by native C code; none is attached to this simulator. */
public class NativeResourceManager extends iceTea.lang.Object {
    /**
     * Does nothing for any resource value, including 0 or unknown ones.
     */
    public void closeAndUnregisterNativeResource(int resource) {
        // nothing attached: no native resource is ever registered
    }
}
