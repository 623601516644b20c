/**
 * Tests switch forms (dense and sparse int cases, fall-through, string cases with colliding
 * hashes) and loops: do-while with every comparison, labeled break and continue, and float or
 * double counters. main prints the results; backward returns a digest of its counters.
 */
public class Switches {
    /**
     * For i = -2..5 the results are other,m1,zero,small,small,other,four,other; 3 has no case.
     */
    static String table(int i) {
        switch (i) {
        case -1: return "m1";
        case 0: return "zero";
        case 1: case 2: return "small";
        case 4: return "four";
        default: return "other";
        }
    }
    /**
     * -999, 8 and 0 fall to dflt.
     */
    static String lookup(int i) {
        switch (i) {
        case Integer.MIN_VALUE: return "min";
        case -1000: return "-1000";
        case 7: return "seven";
        case 100000: return "big";
        case Integer.MAX_VALUE: return "max";
        default: return "dflt";
        }
    }
    static int fall(int i) {
        int r = 0;
        // fall(1)=11, fall(2)=10, fall(3)=1100, fall(4)=1000.
        switch (i) { case 1: r += 1; case 2: r += 10; break; case 3: r += 100; default: r += 1000; }
        return r;
    }
    static String str(String s) {
        // "Aa" and "BB" share a hashCode, so matching must also compare with equals.
        switch (s) { case "alpha": return "A"; case "beta": return "B"; case "Aa": return "Aa"; case "BB": return "BB"; default: return "?"; }
    }

    static int backward() {
        int n = 0, i = 0, j = 10;
        boolean b = true;
        Object o = "o", p = o, q = null;
        do { n++; } while (--j > 0);
        do { n++; } while (++j <= 3);
        do { n++; } while (j-- >= 0);
        do { n++; } while (j++ < 2);
        do { n++; } while (i++ == 0);
        do { n++; } while (i++ != 5);
        do { n++; } while (i-- > j);
        do { n++; } while (i < j--);
        do { n++; } while (i <= --j);
        do { n++; } while (i >= ++j);
        do { n++; b = !b; } while (!b);
        do { n++; b = !b; } while (b);
        do { n++; q = q == null ? o : null; } while (q != null);
        do { n++; q = q == null ? o : null; } while (q == null);
        do { n++; p = p == o ? "p" : o; } while (p != o);
        do { n++; p = p == o ? "p" : o; } while (p == o);
        int k = -3;
        do { n++; } while (++k < 0);
        do { n++; k += 2; } while (k <= 0);
        do { n++; k = k == j ? 0 : j; } while (k == j);
        long l = 5;
        do { n++; } while (--l != 0);
        // n counts 61 loop bodies and i and j end at 2 and 3, so this returns 61023.
        return n * 1000 + i * 10 + j;
    }

    public static void main(String[] args) {
        StringBuilder sb = new StringBuilder();
        for (int i = -2; i <= 5; i++) sb.append(table(i)).append(',');
        System.out.println(sb);
        int[] keys = {Integer.MIN_VALUE, -1000, -999, 7, 8, 100000, Integer.MAX_VALUE, 0};
        sb = new StringBuilder();
        for (int k : keys) sb.append(lookup(k)).append(',');
        System.out.println(sb);
        System.out.println(fall(1) + " " + fall(2) + " " + fall(3) + " " + fall(4));
        System.out.println(str("alpha") + str("beta") + str("Aa") + str("BB") + str("gamma"));
        long sum = 0;
        int i = 0;
        do { sum += i; } while (++i < 1000);
        // Stops once i reaches -2.
        while (i > 0) { i -= 3; if (i % 7 == 0) continue; sum ^= i; }
        outer:
        for (int x = 0; x < 10; x++) {
            for (int y = 0; ; y++) {
                if (y > x) continue outer;
                if (x * y == 42) break outer;
                sum += x * y;
            }
        }
        Object o = null;
        int n = 0;
        // Steps of 0.25 and 0.5 are exact in binary, so these loops run 40 and 4 times and f != 2
        // terminates.
        for (long l = 10; l > 0; l--) for (double d = 0; d < 1; d += 0.25) n++;
        for (float f = 0; f != 2; f += 0.5f) n++;
        while (o == null) { o = n > 5 ? "x" : null; n++; }
        while (o != null) { o = null; n += 100; }
        // Inside the inner loop j > k always holds, so each pass adds 1: 5+4+3+2, bringing n to
        // 159.
        for (int k = 0; k >= 0 && k <= 3; k++) for (int j = 5; j > 0 && j >= k && j != k; j--) n += k < j ? 1 : 0;
        System.out.println(sum + " " + n + " " + i + " " + backward());
    }
}
