// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public final class Short extends Number {
    public static final short MIN_VALUE = -0x8000;
    public static final short MAX_VALUE = 0x7fff;

    private final short value;

    public Short(short value) {
        this.value = value;
    }

    /**
     * Allocates a new object on every call here; the JDK caches values from -128 to 127.
     */
    public static Short valueOf(short v) {
        return new Short(v);
    }

    public short shortValue() {
        return value;
    }

    public int intValue() {
        return value;
    }

    public long longValue() {
        return value;
    }

    public float floatValue() {
        return value;
    }

    public double doubleValue() {
        return value;
    }

    public boolean equals(Object obj) {
        return obj instanceof Short && ((Short) obj).value == value;
    }

    public int hashCode() {
        return value;
    }

    public String toString() {
        return Integer.toString(value);
    }
}
