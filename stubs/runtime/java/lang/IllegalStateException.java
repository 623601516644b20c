// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class IllegalStateException extends RuntimeException {
    public IllegalStateException() {
    }

    public IllegalStateException(String message) {
        super(message);
    }
}
