// Runtime library stand-in for the simulator (the platform's own library can't be had).
package com.is2t.kf;

import ej.kf.Module;
import java.io.InputStream;

/** Kernel & Features natives (ist.s3.kf.KfNativesPool); a feature's descriptor is its module index (1..getMaxNbInstalledFeatures()), the kernel's 0. */
public class KernelNatives {
    public static native boolean initialize();
    public static native ModuleData getData(long descriptor);
    public static native int getMaxNbInstalledFeatures();
    public static native long getInstalledFeatureDescriptor(int index);
    public static native long loadStaticFeatureByName(char[] name, int length);
    public static native long loadFeatureByIndex(long descriptor, int index);
    public static native Class<?> getEntryPointClass(Module feature);
    public static native void execClinitWrapper(Class<?> c);
    public static native boolean checkKernelSignature(Object signature);
    public static native void linkToNative(Module feature, long descriptor);
    public static native void unlinkToNative(Module feature);
    public static native void setStarted(Module feature);
    public static native void kill(Module feature);
    public static native Module getNextStoppedFeatureToUpdate();
    public static native int getState(Module feature);
    public static native int getCriticality(Module feature);
    public static native void setCriticality(Module feature, int criticality);
    public static native void setOwner(Object o, Module feature);
    public static native Module getOwner(Object o);
    public static native Module getContextOwner();
    public static native void enter();
    public static native void exit();
    public static native Object clone(Object o, Module feature);
    public static native boolean canLoadDynamicFeature();
    public static native boolean isAPI(Class<?> c);
    public static native boolean isSharedInterface(Class<?> c);
    public static native boolean areEquivalentSharedInterfaces(Class<?> a, Class<?> b);
    public static native Class<?> getImplementedSharedInterface(Class<?> c, Class<?> top);
    public static native Class<?> getTargetSharedInterface(Class<?> c, Class<?> top, Module target);
    public static native Object newAnonymousProxy(Object o, Class<?> sharedInterface);
    public static native long getAllocatedMemory(Module m);
    public static native InputStream getResourceAsStream(Module feature, String name);
    public static native boolean setMemoryLimit(Module feature, long size);
    public static native long getMemoryLimit(Module feature);
    public static native boolean setReservedMemory(long size);
    public static native long getReservedMemory();
}
