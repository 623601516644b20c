// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public class Error extends Throwable {
    public Error() {
    }

    public Error(String message) {
        super(message);
    }
}
