/**
 * Exercises exception control flow: finally around return and throw, nested handlers, deep
 * recursion, catch order in a loop, monitor release on abrupt exit, throwing null, failing static
 * initializers touched twice, rethrow, and an uncaught wrapped exception ending main. Boom and
 * ErrBoom supply the initializer failures, MyException carries an int code, and log records the
 * order finally blocks run.
 */
class Boom {
    /**
     * fail always throws, so the first use of Boom gives ExceptionInInitializerError and later
     * uses NoClassDefFoundError.
     */
    static int v = Exceptions.fail("boom");
}
/**
 * The if lets the static block complete normally, which Java requires; an Error thrown from it
 * propagates unwrapped.
 */
class ErrBoom {
    static { if (Exceptions.yes()) throw new MyError("err"); }
    static int v;
}
class MyError extends Error { MyError(String m) { super(m); } }
class MyException extends Exception {
    final int code;
    MyException(String m, int code) { super(m); this.code = code; }
}
public class Exceptions {
    static StringBuilder log = new StringBuilder();
    static boolean yes() { return true; }
    static int fail(String m) { throw new IllegalStateException(m); }
    /**
     * notify is legal because the method holds this monitor; the throw releases it, so ex.notify()
     * in main then throws IllegalMonitorStateException.
     */
    synchronized void syncThrow() { notify(); fail("sync method"); }
    static int tf() { try { return 1; } finally { log.append("tf,"); } }
    /**
     * Returning from finally discards the pending exception, so the result is 2.
     */
    static int override() { try { throw new RuntimeException("lost"); } finally { return 2; } }
    /**
     * k=0 returns -1, k=1 returns 42, any other k returns k; both finally blocks append on every
     * path.
     */
    static int nested(int k) {
        try {
            try {
                if (k == 0) throw new IllegalArgumentException("inner");
                if (k == 1) throw new MyException("checked", 42);
                return k;
            } finally {
                log.append("inner-finally,");
            }
        } catch (IllegalArgumentException e) {
            return -1;
        } catch (MyException e) {
            return e.code;
        } finally {
            log.append("outer-finally,");
        }
    }
    static void deep(int n) throws MyException { if (n == 0) throw new MyException("deep", 7); deep(n - 1); }
    static void wrap() {
        try {
            deep(2);
        } catch (MyException e) {
            RuntimeException r = new RuntimeException("wrapped");
            r.initCause(e);
            throw r;
        }
    }
    /**
     * Of i in 0..49, 17 values throw RuntimeException (+1 each) and 17 dereference null (+100
     * each), so the result is 1717.
     */
    static int loopCatch() {
        int caught = 0;
        for (int i = 0; i < 50; i++) {
            try { if (i % 3 == 0) throw new RuntimeException(); Object o = i % 3 == 1 ? null : "s"; o.hashCode(); } catch (NullPointerException e) { caught += 100; } catch (RuntimeException e) { caught++; }
        }
        return caught;
    }

    public static void main(String[] args) {
        // log is read after all five calls: "tf," then the inner and outer finally entries three
        // times.
        System.out.println(tf() + " " + override() + " " + nested(0) + " " + nested(1) + " " + nested(2) + " " + log);
        try { deep(20); } catch (MyException e) { System.out.println(e.getMessage() + " " + e.code + " " + (e instanceof Exception)); }
        System.out.println("loop " + loopCatch());
        try { throw new Error("plain"); } catch (Throwable t) { System.out.println(t); }
        try { Object o = null; synchronized (o) { System.out.println("no"); } } catch (NullPointerException e) { System.out.println("NPE monitor"); }
        Object lock = new Object();
        try { synchronized (lock) { throw new RuntimeException("in sync"); } } catch (RuntimeException e) { System.out.println(e.getMessage()); }
        synchronized (lock) { System.out.println("relock"); }
        Exceptions ex = new Exceptions();
        try { ex.syncThrow(); } catch (IllegalStateException e) { System.out.println(e.getMessage()); }
        try { ex.notify(); } catch (IllegalMonitorStateException e) { System.out.println("IMSE released"); }
        // Throwing a null reference raises NullPointerException instead.
        try { RuntimeException t = null; throw t; } catch (NullPointerException e) { System.out.println("NPE athrow"); }
        try { System.out.println(Boom.v); } catch (ExceptionInInitializerError e) { System.out.println("EIIE " + e.getCause()); }
        try { System.out.println(Boom.v); } catch (NoClassDefFoundError e) { System.out.println("NCDFE " + e.getMessage()); }
        try { System.out.println(ErrBoom.v); } catch (MyError e) { System.out.println("MyError " + e.getMessage()); }
        try { new ErrBoom(); } catch (NoClassDefFoundError e) { System.out.println("NCDFE " + e.getMessage()); }
        try { fail("rethrown"); } catch (IllegalStateException e) { try { throw e; } catch (RuntimeException r) { System.out.println("re " + (r == e)); } }
        System.out.println("uncaught next");
        // wrap's exception is never caught, so main ends abnormally with the MyException cause
        // attached.
        wrap();
    }
}
