// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.io;

public class IOException extends Exception {
    public IOException() {
    }

    public IOException(String message) {
        super(message);
    }
}
