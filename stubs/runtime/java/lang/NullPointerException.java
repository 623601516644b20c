// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class NullPointerException extends RuntimeException {
    public NullPointerException() {
    }

    public NullPointerException(String message) {
        super(message);
    }
}
