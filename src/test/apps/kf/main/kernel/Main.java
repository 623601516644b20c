/*
 * Runs the kernel side of the Kernel and Features API in a single pass. It starts the static
 * feature, checks object ownership, clone and bind, reads a feature resource, and sets memory
 * limits. It then stops and restarts the feature, and installs, starts and uninstalls a second
 * feature from a jar resource. The feature's start stores an Impl in service, and the kernel calls
 * it both directly and through bound objects; those calls come back into owners. Each step prints
 * its results, so the output can be compared line by line.
 */
package kernel;

import ej.kf.Feature;
import ej.kf.Kernel;
import ej.kf.Module;
import java.io.InputStream;

/** A kernel with one static feature (-features) that installs a second one from a jar resource. */
public class Main {
    /** Set by the features' entry points. */
    public static Service service;

    public static void main(String[] args) throws Exception {
        Kernel kernel = Kernel.getInstance();
        Feature[] features = Kernel.getAllLoadedFeatures();
        Feature f = features[0];
        System.out.println(kernel.getName() + " " + features.length + " " + f.getName() + " " + f.getVersion() + " " + f.getState());
        // This start runs the feature's entry point, which assigns service, so every use of
        // service below depends on this call coming first.
        f.start();
        System.out.println(f.getState());
        Object mine = new Object();
        System.out.println(Kernel.getOwner(mine) + " " + Kernel.getOwner(service) + " " + Kernel.getContextOwner() + " " + service.contexts());
        // mine is handed to the feature, and clone is given f as the owner of the copy; both
        // owners are printed on the next line.
        Kernel.setOwner(mine, f);
        Object copy = Kernel.clone(new int[] { 1, 2 }, f);
        System.out.println(Kernel.getOwner(mine) + " " + Kernel.getOwner(copy) + " " + ((int[]) copy)[1]);
        // proxy is what bind returns for calls from the kernel; its class name is printed, and a
        // bind with f as target is called once for comparison.
        Service proxy = Kernel.bind(service, Service.class, kernel);
        System.out.println(proxy.getClass().getName() + " " + proxy.ping() + " " + Kernel.bind(service, Service.class, f).ping() + " "
                + Kernel.isSharedInterface(Service.class) + " " + Kernel.isAPI(Service.class) + " " + Kernel.isAPI(Main.class));
        InputStream in = f.getResourceAsStream("f1/hello.txt");
        byte[] b = new byte[64];
        // The count that read returns is used as the String length, so the resource must fit in 64
        // bytes and must not be empty, because -1 would make the String constructor throw.
        System.out.println(new String(b, 0, in.read(b)));
        // proxy.fill(100) asks for about 100 × 1000 bytes inside the feature against the
        // 40000-byte limit just set, and Impl.fill turns a failure into the text OutOfMemoryError.
        // The kernel's fill(100) has no catch, so an error there would end main.
        System.out.println(f.setMemoryLimit(40000) + " " + f.getMemoryLimit() + " " + proxy.fill(100) + " " + fill(100));
        System.out.println((f.getAllocatedMemory() > 0) + " " + (kernel.getAllocatedMemory() > f.getAllocatedMemory()) + " "
                + Kernel.setReservedMemory(100000) + " " + Kernel.getReservedMemory());
        f.stop();
        System.out.println(f.getState());
        try {
            // After stop, a call through the bound object is expected to throw
            // DeadObjectException.
            proxy.ping();
        } catch (DeadObjectException e) {
            System.out.println("DeadObjectException");
        }
        // The same feature is started again after stop.
        f.start();
        System.out.println(f.getState());
        // The second feature comes from the /feature2.jar resource; its state and the
        // loaded-feature count are printed, and the count is compared with the one printed after
        // uninstall.
        Feature d = Kernel.install(Main.class.getResourceAsStream("/feature2.jar"));
        System.out.println(d.getName() + " " + d.getVersion() + " " + d.getState() + " " + Kernel.getAllLoadedFeatures().length);
        d.start();
        Kernel.uninstall(d);
        System.out.println(d.getState() + " " + Kernel.getAllLoadedFeatures().length);
    }

    /** Called by the features: an object of the caller's context, then one of the kernel's. */
    public static String owners() {
        Module plain = Kernel.getOwner(new Object());
        // Objects made after enter belong to the kernel, and exit in the finally block restores
        // the caller's context even if the return expression throws.
        Kernel.enter();
        try {
            return plain + "/" + Kernel.getOwner(new Object());
        } finally {
            Kernel.exit();
        }
    }

    /**
     * Kernel-side counterpart of Impl.fill with no OutOfMemoryError catch; keep holds every block,
     * so all the roughly 1000 bytes per kilobyte stay live.
     */
    static String fill(int kilobytes) {
        byte[][] keep = new byte[kilobytes][];
        for (int i = 0; i < kilobytes; i++) {
            keep[i] = new byte[1000];
        }
        return "filled";
    }
}
