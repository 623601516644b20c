// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class InstantiationException extends Exception {
    public InstantiationException() {
    }

    public InstantiationException(String message) {
        super(message);
    }
}
