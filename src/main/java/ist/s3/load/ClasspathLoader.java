package ist.s3.load;

import ist.s3.S3;
import ist.s3.S3Memories;
import ist.s3.kf.KfNativesPool;
import ist.s3.lang.java.JavaNativesPool;

/** The kernel loader: loads from its class path; its interned strings live in the S3Memories areas. */
public class ClasspathLoader extends Loader {
    private final NativesPool[] nativesPools = { new JavaNativesPool(), new KfNativesPool() };

    public ClasspathLoader(S3 s3, boolean isMainLoader) {
        super(s3, isMainLoader);
    }

    public int charsOfAllStringsAddress() {
        return S3Memories.CharsOfAllStrings;
    }

    public int internedStringsAddress() {
        return S3Memories.InternedStrings;
    }

    protected int getMaxCharSize() {
        return S3Memories.CharsOfAllStringsSize;
    }

    protected int getMaxStringSize() {
        return S3Memories.InternedStringsSize;
    }

    public NativesPool getNativesPool(int poolIndex) {
        return nativesPools[poolIndex];
    }

    public int getNativesPoolLength() {
        return nativesPools.length;
    }
}
