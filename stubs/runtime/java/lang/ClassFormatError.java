// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class ClassFormatError extends LinkageError {
    public ClassFormatError() {
    }

    public ClassFormatError(String message) {
        super(message);
    }
}
