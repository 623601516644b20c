/*
 * Service implementation that runs inside the feature. ping returns a constant, and contexts joins
 * the current context owner with Main.owners. fill allocates about 1000 bytes per requested
 * kilobyte and returns OutOfMemoryError instead of throwing when it runs out.
 */
package f1;

import ej.kf.Kernel;
import kernel.Main;
import kernel.Service;

public class Impl implements Service {
    public String ping() {
        return "pong";
    }

    public String contexts() {
        return Kernel.getContextOwner() + ":" + Main.owners();
    }

    public String fill(int kilobytes) {
        // keep holds every block, so earlier blocks cannot be collected and the total grows by
        // 1000 bytes per step.
        byte[][] keep = new byte[kilobytes][];
        try {
            for (int i = 0; i < kilobytes; i++) {
                keep[i] = new byte[1000];
            }
            return "filled";
        } catch (OutOfMemoryError e) {
            return "OutOfMemoryError";
        }
    }
}
