/*
 * main exercises language features in sequence and prints their effects: an enum with a
 * constant-specific body, a failing valueOf, for-each over an anonymous Iterator,
 * try-with-resources with suppressed close exceptions, assert, Math.max/min on signed zeros and
 * NaN, and a classpath resource echoed byte by byte.
 */
import java.io.InputStream;
import java.util.Iterator;
import pkg.Note;

public class Lang7 implements Iterable<String> {
    enum Color {
        RED,
        /**
         * The body makes GREEN an instance of an anonymous subclass, so its getClass() differs
         * from Color.class while getDeclaringClass() does not, and it prints as "green".
         */
        GREEN {
            public String toString() {
                return "green";
            }
        },
        BLUE
    }

    static class Resource implements AutoCloseable {
        private final String name;
        private final boolean fails;

        Resource(String name, boolean fails) {
            this.name = name;
            this.fails = fails;
        }

        public void close() throws Exception {
            System.out.print("close " + name + ",");
            if (fails) {
                throw new Exception(name);
            }
        }
    }

    /**
     * Each call returns a fresh iterator yielding item0, item1 and item2; remove does nothing.
     */
    public Iterator<String> iterator() {
        return new Iterator<String>() {
            private int i;

            public boolean hasNext() {
                return i < 3;
            }

            public String next() {
                return "item" + i++;
            }

            public void remove() {
            }
        };
    }

    public static void main(String[] args) throws Exception {
        for (Color c : Color.values()) {
            switch (c) {
                case RED:
                    System.out.print("red ");
                    break;
                case GREEN:
                    System.out.print("body ");
                    break;
                default:
                    System.out.print("other ");
            }
            // compareTo against GREEN is negative, zero and positive for RED, GREEN and BLUE;
            // Enum.hashCode is the identity hash, so the last test prints true.
            System.out.println(c + " " + c.name() + " " + c.ordinal() + " " + (c.getDeclaringClass() == Color.class) + " "
                    + (c.getClass() == Color.class) + " " + c.compareTo(Color.GREEN) + " " + c.equals(Color.RED) + " "
                    + (c.hashCode() == System.identityHashCode(c)));
        }
        System.out.println(Color.valueOf("GREEN") + " " + Enum.valueOf(Color.class, "BLUE"));
        try {
            Color.valueOf("PINK");
        } catch (IllegalArgumentException e) {
            System.out.println(e.getMessage());
        }
        for (String s : new Lang7()) {
            System.out.print(s + ",");
        }
        System.out.println();
        // Resources close in reverse order, and the body's exception stays primary with both close
        // exceptions suppressed: "close b,close a,body suppressed b suppressed a".
        try (Resource a = new Resource("a", true); Resource b = new Resource("b", true)) {
            throw new IllegalStateException("body");
        } catch (IllegalStateException e) {
            System.out.print(e.getMessage());
            for (Throwable s : e.getSuppressed()) {
                System.out.print(" suppressed " + s.getMessage());
            }
            System.out.println();
        }
        try (Resource c = new Resource("c", false)) {
            System.out.print("in c,");
        }
        System.out.println();
        // main receives a non-null array, so this throws AssertionError only when assertions are
        // enabled.
        assert args == null : "assertions are on";
        System.out.println("assert skipped");
        // max(-0.0f, 0.0f) is 0.0 and min(0.0f, -0.0f) is -0.0 in either argument order; a NaN
        // argument gives NaN.
        System.out.println(Math.max(-0.0f, 0.0f) + " " + Math.max(0.0f, -0.0f) + " " + Math.min(0.0f, -0.0f) + " " + Math.min(-0.0f, 0.0f)
                + " " + Math.max(-0.0, 0.0) + " " + Math.min(0.0, -0.0) + " " + Math.max(1.0f, Float.NaN) + " " + Math.min(Double.NaN, 1.0)
                + " " + Math.max(1.5, 2.5) + " " + Math.min(1.5f, -2.5f));
        // The name resolves relative to Note's package, pkg.
        InputStream in = Note.class.getResourceAsStream("note.txt");
        for (int b = in.read(); b >= 0; b = in.read()) {
            System.out.print((char) b);
        }
    }
}
