/*
 * Drives Kernel and Feature calls into their failing cases one after another. Each expected
 * exception is caught and its message printed, so the output records how each call was refused.
 * Later steps depend on earlier ones, because the first feature is started midway and the clone
 * uses what its start produced.
 */
package kernel;

import ej.kf.Feature;
import ej.kf.Kernel;
import java.io.InputStream;

/** Error paths, with the static features First and Bad (an entry point that does not exist). */
public class Errors {
    public static void main(String[] args) throws Exception {
        Kernel kernel = Kernel.getInstance();
        Feature[] features = Kernel.getAllLoadedFeatures();
        Feature f = features[0];
        try {
            // Stopping features[0] before it has been started is expected to raise
            // IllegalStateException.
            f.stop();
        } catch (IllegalStateException e) {
            System.out.println("stop " + e.getMessage());
        }
        try {
            features[1].start();
        } catch (IllegalStateException e) {
            // The catch prints the feature itself together with the message, which shows which
            // feature failed to start.
            System.out.println("start " + features[1] + " " + e.getMessage());
        }
        f.start();
        try {
            // The start just above succeeded, so a second start of a running feature is expected
            // to raise IllegalStateException.
            f.start();
        } catch (IllegalStateException e) {
            System.out.println("start " + e.getMessage());
        }
        try {
            // Main.service holds an object set by a feature's start, and cloning it for the kernel
            // is expected to raise IllegalAccessError.
            Kernel.clone(Main.service, kernel);
        } catch (IllegalAccessError e) {
            System.out.println("clone IllegalAccessError");
        }
        try {
            // Binding a String under CharSequence is expected to be rejected with
            // IllegalArgumentException, whose message is printed.
            Kernel.bind((CharSequence) "x", CharSequence.class, kernel);
        } catch (IllegalArgumentException e) {
            System.out.println("bind " + e.getMessage());
        }
        try {
            f.setMemoryLimit(-1);
        } catch (IllegalArgumentException e) {
            // After the negative limit is refused, the catch sets a limit of 10 and prints what
            // setMemoryLimit returns.
            System.out.println("setMemoryLimit IllegalArgumentException " + f.setMemoryLimit(10));
        }
        try {
            // The anonymous stream yields ten 'x' bytes and then -1 for end of stream, and install
            // is expected to reject that content.
            Kernel.install(new InputStream() {
                int n = 10;

                public int read() {
                    return n-- > 0 ? 'x' : -1;
                }
            });
        } catch (IllegalArgumentException e) {
            System.out.println("install " + e.getMessage());
        }
        try {
            Kernel.uninstall(f);
        } catch (IllegalArgumentException e) {
            // The feature's state is printed after the refusal.
            System.out.println("uninstall " + e.getMessage() + " " + f.getState());
        }
    }
}
