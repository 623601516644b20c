// Runtime library stand-in for the simulator (the platform's own library can't be had).
package ej.kf;

import com.is2t.kf.DynamicLoaderNatives;
import com.is2t.kf.KernelNatives;
import java.io.IOException;
import java.io.InputStream;

/** The kernel module, and the kernel's services over features and owners. */
public final class Kernel extends Module {
    private static Kernel instance;
    /** The Feature of descriptor d at d-1. */
    private static Feature[] features = {};

    private Kernel() {
    }

    public static Kernel getInstance() {
        if (instance == null) {
            enter();
            try {
                Kernel k = (Kernel) KernelNatives.getContextOwner();
                k.link(0);
                instance = k;
            } finally {
                exit();
            }
        }
        return instance;
    }

    public static Feature[] getAllLoadedFeatures() {
        enter();
        try {
            int max = KernelNatives.getMaxNbInstalledFeatures(), n = 0;
            Feature[] all = new Feature[max];
            for (int i = 1; i <= max; i++) {
                Feature f = feature(KernelNatives.getInstalledFeatureDescriptor(i));
                if (f.getState() != Feature.UNINSTALLED) {
                    all[n++] = f;
                }
            }
            Feature[] loaded = new Feature[n];
            System.arraycopy(all, 0, loaded, 0, n);
            return loaded;
        } finally {
            exit();
        }
    }

    private static Feature feature(long d) {
        int i = (int) d - 1;
        if (i >= features.length) {
            Feature[] fs = new Feature[i + 1];
            System.arraycopy(features, 0, fs, 0, features.length);
            features = fs;
        }
        if (features[i] == null) {
            Feature f = new Feature();
            KernelNatives.linkToNative(f, d);
            f.link(d);
            features[i] = f;
        }
        return features[i];
    }

    /** A STOPPED feature goes back to INSTALLED. */
    static void update(Feature f) {
        if (f.getState() == Feature.STOPPED) {
            f.lifecycle = 2;
            while (f.getState() == Feature.STOPPED) {
                KernelNatives.getNextStoppedFeatureToUpdate();
            }
        }
    }

    /** Installs the feature whose jar is read from in. */
    public static Feature install(InputStream in) throws IOException {
        if (!KernelNatives.canLoadDynamicFeature()) {
            throw new UnsupportedOperationException("Kernel & Features is off");
        }
        int t = DynamicLoaderNatives.openDynamicFeatureTransfer();
        byte[] b = new byte[512];
        for (int n; (n = in.read(b, 0, b.length)) > 0;) {
            DynamicLoaderNatives.transferDynamicFeature(t, b, n);
        }
        int d = DynamicLoaderNatives.closeDynamicFeatureTransfer(t);
        if (d <= 0) {
            throw new IllegalArgumentException("not a feature");
        }
        enter();
        try {
            return feature(d);
        } finally {
            exit();
        }
    }

    /** Stops (if needed) and uninstalls a feature installed by install. */
    public static void uninstall(Feature f) {
        if (f.getState() == Feature.STARTED) {
            f.stop();
        }
        update(f);
        if (!DynamicLoaderNatives.unloadDynamicFeature(f)) {
            throw new IllegalArgumentException("not an installed dynamic feature");
        }
        KernelNatives.unlinkToNative(f);
    }

    public static void enter() {
        KernelNatives.enter();
    }

    public static void exit() {
        KernelNatives.exit();
    }

    public static Module getOwner(Object o) {
        if (o == null) {
            throw new NullPointerException();
        }
        return KernelNatives.getOwner(o);
    }

    public static Module getContextOwner() {
        return KernelNatives.getContextOwner();
    }

    public static void setOwner(Object o, Module owner) {
        KernelNatives.setOwner(o, owner instanceof Feature ? owner : null);
    }

    /** A shallow copy of o owned by owner (IllegalAccessError if o refers to objects owner can't have). */
    public static <T> T clone(T o, Module owner) {
        return (T) KernelNatives.clone(o, owner instanceof Feature ? owner : null);
    }

    public static boolean isAPI(Class<?> c) {
        return KernelNatives.isAPI(c);
    }

    public static boolean isSharedInterface(Class<?> c) {
        return KernelNatives.isSharedInterface(c);
    }

    /** o (of another module) seen by target through the proxy of the shared interface it implements. */
    public static <T> T bind(T o, Class<T> type, Module target) {
        Class<?> si = target instanceof Feature ? KernelNatives.getTargetSharedInterface(o.getClass(), type, target)
                : KernelNatives.getImplementedSharedInterface(o.getClass(), type);
        if (si == null) {
            throw new IllegalArgumentException("no shared interface " + type.getName());
        }
        try {
            Proxy<T> p = (Proxy<T>) Class.forName(si.getName() + "Proxy").newInstance();
            p.ref = o;
            return (T) p;
        } catch (Exception e) {
            return (T) KernelNatives.newAnonymousProxy(o, si);
        }
    }

    public static boolean setReservedMemory(long size) {
        return KernelNatives.setReservedMemory(size);
    }

    public static long getReservedMemory() {
        return KernelNatives.getReservedMemory();
    }
}
