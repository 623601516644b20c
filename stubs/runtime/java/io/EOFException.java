// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.io;

public class EOFException extends IOException {
    public EOFException() {
    }

    public EOFException(String message) {
        super(message);
    }
}
