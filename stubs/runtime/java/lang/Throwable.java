// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

import com.is2t.reflect.StackFrame;
import java.io.PrintStream;

public class Throwable {
    private String message;
    private Throwable cause;
    private String trace;

    public Throwable() {
        fillInStackTrace();
    }

    public Throwable(String message) {
        fillInStackTrace();
        this.message = message;
    }

    public Throwable(String message, Throwable cause) {
        fillInStackTrace();
        this.message = message;
        this.cause = cause;
    }

    public Throwable(Throwable cause) {
        fillInStackTrace();
        this.message = cause == null ? null : cause.toString();
        this.cause = cause;
    }

    public Throwable fillInStackTrace() {
        trace = StackFrame.currentTrace();
        return this;
    }

    public String getMessage() {
        return message;
    }

    public String getLocalizedMessage() {
        return getMessage();
    }

    public Throwable getCause() {
        return cause;
    }

    public synchronized Throwable initCause(Throwable cause) {
        if (this.cause != null) {
            throw new IllegalStateException("Can't overwrite cause");
        }
        if (cause == this) {
            throw new IllegalArgumentException("Self-causation not permitted");
        }
        this.cause = cause;
        return this;
    }

    public String toString() {
        String name = getClass().getName();
        String msg = getLocalizedMessage();
        return msg != null ? name + ": " + msg : name;
    }

    public void printStackTrace() {
        printStackTrace(System.err);
    }

    public void printStackTrace(PrintStream s) {
        if (s == null) {
            return;
        }
        s.println(toString());
        if (trace != null) {
            s.print(trace);
        }
        Throwable c = getCause();
        while (c != null && c != this) {
            s.println("Caused by: " + c.toString());
            if (c.trace != null) {
                s.print(c.trace);
            }
            c = c.getCause();
        }
    }
}
