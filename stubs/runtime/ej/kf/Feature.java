// Runtime library stand-in for the simulator (the platform's own library can't be had).
package ej.kf;

import com.is2t.kf.KernelNatives;
import java.io.InputStream;

/** A feature: installed (static, from the -features setting, or by Kernel.install), started, stopped, uninstalled. */
public class Feature extends Module {
    public static final int INSTALLED = 1, STARTED = 2, STOPPED = 3, UNINSTALLED = 4;
    int killed;
    /** 4 linked, 0 started (or unlinked), 1 killed, 2 released by the kernel, 3 back to INSTALLED. */
    int lifecycle;
    int reserved;
    FeatureEntryPoint entryPoint;
    int reserved1, reserved2;

    Feature() {
    }

    public int getState() {
        return KernelNatives.getState(this);
    }

    /** Creates the entry point (owned by this feature) and starts it; a STOPPED feature is first INSTALLED again. */
    public void start() {
        Kernel.update(this);
        if (getState() != INSTALLED) {
            throw new IllegalStateException("not installed");
        }
        Class<?> c = KernelNatives.getEntryPointClass(this);
        FeatureEntryPoint ep;
        try {
            ep = (FeatureEntryPoint) c.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no entry point");
        }
        KernelNatives.setOwner(ep, this);
        entryPoint = ep;
        KernelNatives.setStarted(this);
        ep.start();
    }

    /** Stops the entry point, then the feature: its objects are dead, its statics reset. */
    public void stop() {
        if (getState() != STARTED) {
            throw new IllegalStateException("not started");
        }
        try {
            entryPoint.stop();
        } finally {
            KernelNatives.kill(this);
        }
    }

    public InputStream getResourceAsStream(String name) {
        return KernelNatives.getResourceAsStream(this, name);
    }

    public int getCriticality() {
        return KernelNatives.getCriticality(this);
    }

    public void setCriticality(int criticality) {
        KernelNatives.setCriticality(this, criticality);
    }

    public boolean setMemoryLimit(long size) {
        return KernelNatives.setMemoryLimit(this, size);
    }

    public long getMemoryLimit() {
        return KernelNatives.getMemoryLimit(this);
    }
}
