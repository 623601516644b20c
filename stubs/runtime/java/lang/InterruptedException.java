// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class InterruptedException extends Exception {
    public InterruptedException() {
    }

    public InterruptedException(String message) {
        super(message);
    }
}
