// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class IllegalAccessException extends Exception {
    public IllegalAccessException() {
    }

    public IllegalAccessException(String message) {
        super(message);
    }
}
