// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class ClassCircularityError extends LinkageError {
    public ClassCircularityError() {
    }

    public ClassCircularityError(String message) {
        super(message);
    }
}
