/**
 * main prints int, long, float and double results covering overflow wrap-around, shift-count
 * masking, compound assignment chains, NaN and signed-zero comparisons, narrowing and saturating
 * casts, and division or remainder by zero.
 */
public class Arith {
    double dd;

    /**
     * Routing literals through these identity methods makes each expression non-constant, so it is
     * evaluated at run time instead of folded at compile time.
     */
    static int i(int v) { return v; }
    static long l(long v) { return v; }
    static float f(float v) { return v; }
    static double d(double v) { return v; }

    public static void main(String[] args) {
        int a = i(7), b = i(-3), big = i(Integer.MAX_VALUE), min = i(Integer.MIN_VALUE);
        // 7/-3 is -2 and 7%-3 is 1; MAX_VALUE+1 and MIN_VALUE/-1 both wrap to MIN_VALUE, and
        // MIN_VALUE%-1 is 0 without an exception.
        System.out.println("int " + (a + b) + " " + (a - b) + " " + (a * b) + " " + (a / b) + " " + (a % b) + " " + (-a) + " " + (big + 1) + " " + (min / -1) + " " + (min % -1));
        // Int shift counts keep only the low 5 bits: -3<<33 acts as -3<<1, giving -6, and 7<<-1
        // acts as 7<<31, giving MIN_VALUE.
        System.out.println("bits " + (a & b) + " " + (a | b) + " " + (a ^ b) + " " + (b << 33) + " " + (b >> 1) + " " + (b >>> 28) + " " + (a << -1));
        // c runs 8, -16, -17, -5, -1, -4, -2, 2147483647, 255, 511, 494, then the next two lines
        // make it 1494 and 34262.
        int c = i(5); c += 3; c *= -2; c -= 1; c /= 3; c %= 4; c <<= 2; c >>= 1; c >>>= 1; c &= 0xff; c |= 0x100; c ^= 0x11;
        c += 1000;
        c -= -32768;
        long[] la = {l(5)};
        // Post-increment yields 5 and leaves la[0] at 6.
        long lv = la[0]++;
        int[] ia = {1};
        int iv = ia[0] = c;
        Arith box = new Arith();
        double dv = box.dd = 2.5;
        // Concatenation evaluates left to right, so box.dd prints 2.5 before the trailing +=
        // prints 3.5.
        System.out.println("compound " + c + " " + lv + " " + la[0] + " " + iv + " " + ia[0] + " " + dv + " " + box.dd + " " + (box.dd += 1));
        long x = l(1L << 40), y = l(-7), lmin = l(Long.MIN_VALUE);
        System.out.println("long " + (x + y) + " " + (x - y) + " " + (x * y) + " " + (x / y) + " " + (x % y) + " " + (-x) + " " + (lmin / -1) + " " + (lmin - 1));
        // Long shifts keep 6 bits of the count: -7<<65 is -14, and x>>7 is 2^33, 8589934592.
        System.out.println("lbits " + (x & y) + " " + (x | y) + " " + (x ^ y) + " " + (y << 65) + " " + (y >> 3) + " " + (y >>> 60) + " " + (x >> a));
        System.out.println("lcmp " + (x > y) + " " + (x < y) + " " + (x == l(1L << 40)) + " " + (y != y) + " " + (y <= lmin));
        float p = f(1.5f), q = f(-0.25f), nanf = f(0f / 0f);
        // 1.5 % -0.25 is 0.0; a nonzero float over 0 gives signed Infinity, and 0f/0 gives NaN.
        System.out.println("float " + (p + q) + " " + (p - q) + " " + (p * q) + " " + (p / q) + " " + (p % q) + " " + (-p) + " " + (p / 0) + " " + (-p / 0) + " " + (0f / 0));
        double r = d(10.5), s = d(3), nan = d(Double.NaN);
        System.out.println("double " + (r + s) + " " + (r - s) + " " + (r * s) + " " + (r / s) + " " + (r % s) + " " + (-r) + " " + (r / 0) + " " + (-0.0 == 0.0));
        System.out.println("nan " + (nan < 1) + " " + (nan > 1) + " " + (nan == nan) + " " + (nan != nan) + " " + (nanf <= 0) + " " + (nanf >= 0) + " " + (nanf == nanf) + " " + !(nan < 0));
        System.out.println("fcmp " + (p < q) + " " + (p > q) + " " + (p == 1.5f) + " " + (r >= s) + " " + (r <= s));
        // (byte)200 is -56, (short)70000 is 4464, and (int)(char)-1 is 65535.
        System.out.println("i2x " + (long) b + " " + (float) a + " " + (double) b + " " + (byte) 200 + " " + (char) 65 + " " + (short) 70000 + " " + (int) (char) -1);
        // Only the low 32 bits survive: 0x23456789, printed as 591751049.
        System.out.println("l2x " + (int) l(0x123456789L) + " " + (float) x + " " + (double) y);
        // Floating-to-integer casts truncate toward zero, clamp to the target's range and turn NaN
        // into 0.
        System.out.println("f2x " + (int) f(-2.7f) + " " + (long) f(1e20f) + " " + (double) f(0.1f) + " " + (int) nanf + " " + (int) f(3e9f));
        System.out.println("d2x " + (int) d(-1e10) + " " + (long) d(-2.9) + " " + (float) d(1e40) + " " + (long) nan + " " + (long) d(1e300));
        try { System.out.println(a / i(0)); } catch (ArithmeticException e) { System.out.println("idiv " + e.getMessage()); }
        try { System.out.println(a % i(0)); } catch (ArithmeticException e) { System.out.println("irem " + e.getMessage()); }
        try { System.out.println(x / l(0)); } catch (ArithmeticException e) { System.out.println("ldiv " + e.getMessage()); }
        try { System.out.println(x % l(0)); } catch (ArithmeticException e) { System.out.println("lrem " + e.getMessage()); }
        // Floating remainder by zero yields NaN without throwing.
        System.out.println("fdiv0 " + (r % 0) + " " + (p % 0));
    }
}
