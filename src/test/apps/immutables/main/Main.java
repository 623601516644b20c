/*
 * Fetches named entries from the immutables store with Immutables.get and casts each to the type
 * it is expected to have. It then prints fields, array elements and identity comparisons, so the
 * output shows which values and references the store keeps. Point and Point3 from com.x give the
 * shapes of the objects. Several checks use == to see whether two names, or a stored entry and a
 * literal, yield the very same object. The last two lookups, for hidden and nothing, are expected
 * to raise NoSuchElementException.
 */
import com.x.Point;
import com.x.Point3;
import ej.bon.Immutables;

public class Main {
    public static void main(String[] args) {
        Point p = (Point) Immutables.get("origin");
        System.out.println("origin " + p.x + " " + p.y + " " + p.name + " " + p.l + " " + p.c + " " + p.b + " " + p.by + " " + p.s);
        System.out.println("origin.next " + p.next.x + " " + p.next.name + " next.next==null " + (p.next.next == null));
        // p.d * 2 == 3.0 holds only when d is exactly 1.5, because doubling a double is exact, so
        // the value is tested without depending on how it would print.
        System.out.println("d*2 " + (p.d * 2 == 3.0) + " f " + (p.f == 0.25f));
        System.out.println("values " + p.values.length + " " + p.values[0] + " " + p.values[2]);
        int[] a = (int[]) Immutables.get("primes");
        System.out.println("primes " + a.length + " " + a[0] + " " + a[4]);
        String[] names = (String[]) Immutables.get("names");
        // names[3] == p.name is true only if the store hands out one shared String object for both
        // entries.
        System.out.println("names " + names[0] + " " + names[1] + " " + (names[2] == null) + " " + (names[3] == p.name));
        System.out.println("greeting " + Immutables.get("greeting") + " same " + (Immutables.get("greeting") == "Hello immutables"));
        System.out.println("class " + (Immutables.get("PointClass") == Point.class));
        Point[] ps = (Point[]) Immutables.get("points");
        System.out.println("points " + ps.length + " " + (ps[0] == p) + " " + ps[1].x);
        System.out.println("alias " + (Immutables.get("start") == p));
        Point3 q = (Point3) Immutables.get("p3");
        // Point3 declares its own x, which hides Point.x, so q.x reads the subclass field and the
        // cast to Point reads the inherited one, and the two can differ.
        System.out.println("p3 " + q.x + " " + ((Point) q).x + " " + q.z + " any " + (q.any == ps));
        long[] ls = (long[]) Immutables.get("longs");
        char[] cs = (char[]) Immutables.get("chars");
        byte[] bs = (byte[]) Immutables.get("bytes");
        boolean[] zs = (boolean[]) Immutables.get("bools");
        System.out.println("longs " + ls[0] + " " + ls[1] + " chars " + new String(cs) + " bytes " + bs[0] + " " + bs[1] + " bools " + zs[0] + zs[1]);
        try {
            // If this lookup succeeds, the next line prints and the catch below is skipped.
            Immutables.get("hidden");
            System.out.println("hidden visible!");
        } catch (java.util.NoSuchElementException e) {
            System.out.println("hidden: NoSuchElementException " + e.getMessage());
        }
        try {
            Immutables.get("nothing");
        } catch (java.util.NoSuchElementException e) {
            System.out.println("nothing: NoSuchElementException");
        }
    }
}
