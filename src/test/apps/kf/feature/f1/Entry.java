/*
 * Feature entry point that counts each start in a static field, prints the count, and publishes a
 * new Impl in the kernel's Main.service.
 */
package f1;

import ej.kf.FeatureEntryPoint;
import kernel.Main;

public class Entry implements FeatureEntryPoint {
    static int starts;

    public void start() {
        System.out.println("First started " + ++starts);
        Main.service = new Impl();
    }

    public void stop() {
        System.out.println("First stopped");
    }
}
