// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public final class Byte extends Number {
    public static final byte MIN_VALUE = -0x80;
    public static final byte MAX_VALUE = 0x7f;

    private final byte value;

    public Byte(byte value) {
        this.value = value;
    }

    /**
     * Allocates a new object on every call here; the JDK returns cached instances for every byte
     * value.
     */
    public static Byte valueOf(byte v) {
        return new Byte(v);
    }

    public byte byteValue() {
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
        return obj instanceof Byte && ((Byte) obj).value == value;
    }

    public int hashCode() {
        return value;
    }

    public String toString() {
        return Integer.toString(value);
    }
}
