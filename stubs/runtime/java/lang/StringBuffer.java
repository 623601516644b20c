// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

/**
 * Unlike Java's StringBuffer, this stub offers only a subset of its methods: there is no delete,
 * replace, substring, indexOf, capacity or ensureCapacity, and insert takes only an offset and a
 * String.
 */
public final class StringBuffer implements CharSequence {
    private final StringBuilder builder;

    public StringBuffer() {
        builder = new StringBuilder();
    }

    public StringBuffer(int capacity) {
        builder = new StringBuilder(capacity);
    }

    public StringBuffer(String str) {
        builder = new StringBuilder(str);
    }

    public synchronized int length() {
        return builder.length();
    }

    public synchronized char charAt(int index) {
        return builder.charAt(index);
    }

    public synchronized void setCharAt(int index, char ch) {
        builder.setCharAt(index, ch);
    }

    public synchronized void setLength(int newLength) {
        builder.setLength(newLength);
    }

    public synchronized StringBuffer append(String str) {
        builder.append(str);
        return this;
    }

    public synchronized StringBuffer append(Object obj) {
        builder.append(obj);
        return this;
    }

    public synchronized StringBuffer append(CharSequence s) {
        builder.append(s);
        return this;
    }

    public synchronized StringBuffer append(char[] str) {
        builder.append(str);
        return this;
    }

    public synchronized StringBuffer append(char c) {
        builder.append(c);
        return this;
    }

    public synchronized StringBuffer append(boolean b) {
        builder.append(b);
        return this;
    }

    public synchronized StringBuffer append(int i) {
        builder.append(i);
        return this;
    }

    public synchronized StringBuffer append(long l) {
        builder.append(l);
        return this;
    }

    public synchronized StringBuffer append(float f) {
        builder.append(f);
        return this;
    }

    public synchronized StringBuffer append(double d) {
        builder.append(d);
        return this;
    }

    public synchronized StringBuffer insert(int offset, String str) {
        builder.insert(offset, str);
        return this;
    }

    public synchronized StringBuffer deleteCharAt(int index) {
        builder.deleteCharAt(index);
        return this;
    }

    public synchronized StringBuffer reverse() {
        builder.reverse();
        return this;
    }

    public synchronized String toString() {
        return builder.toString();
    }
}
