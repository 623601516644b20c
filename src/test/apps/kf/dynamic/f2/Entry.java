/*
 * Feature entry point that only prints a line when it is started and when it is stopped.
 */
package f2;

import ej.kf.FeatureEntryPoint;

public class Entry implements FeatureEntryPoint {
    public void start() {
        System.out.println("Second started");
    }

    public void stop() {
        System.out.println("Second stopped");
    }
}
