// Runtime library stand-in for the simulator (the platform's own library can't be had).
package ej.kf;

import com.is2t.kf.KernelNatives;
import com.is2t.kf.ModuleData;

/** The kernel or a feature: an owner of objects. */
public abstract class Module {
    ModuleData data;
    String name;
    long descriptor;

    Module() {
    }

    void link(long d) {
        descriptor = d;
        data = KernelNatives.getData(d);
        name = new String(data.name);
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return new String(data.version);
    }

    public byte[] getUID() {
        return data.uid;
    }

    public long getAllocatedMemory() {
        return KernelNatives.getAllocatedMemory(this);
    }

    public String toString() {
        return name;
    }
}
