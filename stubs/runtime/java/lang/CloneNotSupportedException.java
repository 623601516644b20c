// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class CloneNotSupportedException extends Exception {
    public CloneNotSupportedException() {
    }

    public CloneNotSupportedException(String message) {
        super(message);
    }
}
