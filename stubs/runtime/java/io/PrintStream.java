// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.io;

public class PrintStream extends OutputStream {
    private final OutputStream out;
    private boolean error;

    /**
     * A null out is accepted here, whereas the JDK constructor throws NullPointerException.
     */
    public PrintStream(OutputStream out) {
        this.out = out;
    }

    /**
     * Returns the flag without flushing first, unlike the JDK, which flushes before checking.
     */
    public boolean checkError() {
        return error;
    }

    public void write(int b) {
        try {
            out.write(b);
        } catch (IOException e) {
            error = true;
        }
    }

    public void write(byte[] b, int off, int len) {
        try {
            out.write(b, off, len);
        } catch (IOException e) {
            error = true;
        }
    }

    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            error = true;
        }
    }

    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            error = true;
        }
    }

    public void print(String s) {
        if (s == null) {
            s = "null";
        }
        write(s.getBytes(), 0, s.length());
    }

    public void print(Object obj) {
        print(String.valueOf(obj));
    }

    public void print(char[] s) {
        print(new String(s));
    }

    public void print(char c) {
        print(String.valueOf(c));
    }

    public void print(boolean b) {
        print(String.valueOf(b));
    }

    public void print(int i) {
        print(String.valueOf(i));
    }

    public void print(long l) {
        print(String.valueOf(l));
    }

    public void print(float f) {
        print(String.valueOf(f));
    }

    public void print(double d) {
        print(String.valueOf(d));
    }

    public void println() {
        // Writes only '\n'; the JDK writes the system line separator instead.
        write('\n');
    }

    public synchronized void println(String s) {
        print(s);
        println();
    }

    public synchronized void println(Object obj) {
        print(obj);
        println();
    }

    public synchronized void println(char[] s) {
        print(s);
        println();
    }

    public synchronized void println(char c) {
        print(c);
        println();
    }

    public synchronized void println(boolean b) {
        print(b);
        println();
    }

    public synchronized void println(int i) {
        print(i);
        println();
    }

    public synchronized void println(long l) {
        print(l);
        println();
    }

    public synchronized void println(float f) {
        print(f);
        println();
    }

    public synchronized void println(double d) {
        print(d);
        println();
    }
}
