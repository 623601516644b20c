// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class ExceptionInInitializerError extends LinkageError {
    public ExceptionInInitializerError() {
    }

    public ExceptionInInitializerError(String message) {
        super(message);
    }

    public ExceptionInInitializerError(Throwable thrown) {
        initCause(thrown);
    }

    public Throwable getException() {
        return getCause();
    }
}
