// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class InternalError extends VirtualMachineError {
    public InternalError() {
    }

    public InternalError(String message) {
        super(message);
    }
}
