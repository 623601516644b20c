// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class VirtualMachineError extends Error {
    public VirtualMachineError() {
    }

    public VirtualMachineError(String message) {
        super(message);
    }
}
