// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public abstract class Enum<E extends Enum<E>> implements Comparable<E> {
    private static Enum<?> last;
    private final String name;
    private final int ordinal;
    private final Enum<?> previous;

    protected Enum(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
        synchronized (Enum.class) {
            previous = last;
            last = this;
        }
    }

    public final String name() {
        return name;
    }

    public final int ordinal() {
        return ordinal;
    }

    public String toString() {
        return name;
    }

    public final boolean equals(Object other) {
        return this == other;
    }

    public final int hashCode() {
        return super.hashCode();
    }

    /**
     * No type check here; the JDK throws ClassCastException when the two constants come from
     * different enum types.
     */
    public final int compareTo(E other) {
        return ordinal - ((Enum<?>) other).ordinal;
    }

    public final Class<E> getDeclaringClass() {
        Class<?> type = getClass();
        Class<?> superclass = type.getSuperclass();
        return (Class<E>) (superclass == Enum.class ? type : superclass);
    }

    /**
     * A null name gives IllegalArgumentException here; the JDK throws NullPointerException
     * instead.
     */
    public static <T extends Enum<T>> T valueOf(Class<T> enumType, String name) {
        for (Enum<?> e = last; e != null; e = e.previous) {
            if (e.name.equals(name) && enumType.isInstance(e)) {
                return (T) e;
            }
        }
        throw new IllegalArgumentException("No enum constant " + enumType.getName().replace('$', '.') + "." + name);
    }
}
