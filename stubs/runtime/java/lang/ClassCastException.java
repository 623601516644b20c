// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class ClassCastException extends RuntimeException {
    public ClassCastException() {
    }

    public ClassCastException(String message) {
        super(message);
    }
}
