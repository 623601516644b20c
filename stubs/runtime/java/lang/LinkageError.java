// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class LinkageError extends Error {
    public LinkageError() {
    }

    public LinkageError(String message) {
        super(message);
    }
}
