// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class AssertionError extends Error {
    public AssertionError() {
    }

    public AssertionError(Object detailMessage) {
        super(String.valueOf(detailMessage));
    }
}
