/*
 * Calls the kernel API with Kernel and Features turned off. clone, enter and exit run to
 * completion, and the printed line shows the kernel, the feature count, the owners it reports and
 * the API checks for Service. install(null) is expected to raise UnsupportedOperationException,
 * and setOwner is expected to raise some RuntimeException, whose class name is printed.
 */
package kernel;

import ej.kf.Kernel;

/** Kernel & Features off: the kernel alone owns everything. */
public class Off {
    public static void main(String[] args) throws Exception {
        Kernel kernel = Kernel.getInstance();
        Object copy = Kernel.clone(new int[] { 7 }, kernel);
        Kernel.enter();
        Kernel.exit();
        System.out.println(kernel + " " + Kernel.getAllLoadedFeatures().length + " " + Kernel.getContextOwner() + " " + Kernel.getOwner(copy) + " "
                + Kernel.isAPI(Service.class) + " " + Kernel.isSharedInterface(Service.class));
        try {
            Kernel.install(null);
        } catch (UnsupportedOperationException e) {
            System.out.println(e.getMessage());
        }
        try {
            Kernel.setOwner(copy, kernel);
        } catch (RuntimeException e) {
            System.out.println(e.getClass().getName());
        }
    }
}
