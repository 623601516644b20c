// Runtime library stand-in for the simulator (the platform's own library can't be had).
package com.is2t.kf;

import ej.kf.Module;

/** Installs a feature from the bytes of its jar (ist.s3.kf.FS3Manager): closeDynamicFeatureTransfer gives its descriptor (<= 0: not a feature). */
public class DynamicLoaderNatives {
    public static native int openDynamicFeatureTransfer();
    public static native void transferDynamicFeature(int transfer, byte[] chunk, int length);
    public static native int closeDynamicFeatureTransfer(int transfer);
    public static native boolean unloadDynamicFeature(Module feature);
}
