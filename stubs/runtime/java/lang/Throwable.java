// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

import com.is2t.reflect.StackFrame;
import java.io.PrintStream;

public class Throwable {
    private String message;
    private Throwable cause;
    private String trace;
    private Throwable[] suppressed;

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
        // Only a non-null cause blocks this here; the JDK also throws once any constructor has set
        // the cause, even to null.
        if (this.cause != null) {
            throw new IllegalStateException("Can't overwrite cause");
        }
        if (cause == this) {
            throw new IllegalArgumentException("Self-causation not permitted");
        }
        this.cause = cause;
        return this;
    }

    public final synchronized void addSuppressed(Throwable exception) {
        // No checks here; the JDK rejects null with NullPointerException and the throwable itself
        // with IllegalArgumentException.
        Throwable[] previous = getSuppressed();
        suppressed = new Throwable[previous.length + 1];
        System.arraycopy(previous, 0, suppressed, 0, previous.length);
        suppressed[previous.length] = exception;
    }

    public final synchronized Throwable[] getSuppressed() {
        return suppressed == null ? new Throwable[0] : suppressed.clone();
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
        // Suppressed throwables are never printed here; the JDK lists each one under a Suppressed:
        // line.
        Throwable c = getCause();
        for (String u = trace == null ? "" : trace; c != null && c != this; c = c.getCause()) {
            s.println("Caused by: " + c.toString());
            String t = c.trace == null ? "" : c.trace;
            int i = t.length(), j = u.length(), n = 0;
            while (i > 0 && j > 0 && t.charAt(i - 1) == u.charAt(j - 1)) {
                i--;
                j--;
            }
            while (i < t.length() && (i > 0 && t.charAt(i - 1) != '\n' || j > 0 && u.charAt(j - 1) != '\n')) {
                i++;
                j++;
            }
            for (int k = i; k < t.length(); k++) {
                n += t.charAt(k) == '\n' ? 1 : 0;
            }
            s.print(t.substring(0, i));
            if (n > 0) {
                s.println("\t... " + n + " more");
            }
            u = t;
        }
    }
}
