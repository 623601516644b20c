// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class Exception extends Throwable {
    public Exception() {
    }

    public Exception(String message) {
        super(message);
    }
}
