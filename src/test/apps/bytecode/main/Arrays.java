/**
 * main covers every primitive and reference array type: narrowing on element store,
 * multi-dimensional and partly allocated arrays, runtime array types in instanceof and store
 * checks, clone, System.arraycopy with overlap and type mismatches, and the exceptions from bad
 * indices, negative sizes and null arrays.
 */
public class Arrays {
    static int n(int v) { return v; }

    public static void main(String[] args) {
        boolean[] z = new boolean[2]; z[1] = true;
        byte[] b = {-128, 127, 0}; b[2] = (byte) (b[0] + b[1]);
        char[] c = new char[3]; c[0] = 'a'; c[1] = '\uffff'; c[2] = (char) (c[0] + 1);
        // The int product -3 is narrowed back into the short element.
        short[] s = {Short.MIN_VALUE, -1}; s[1] *= 3;
        int[] i = new int[n(4)]; i[3] = -5; i[0] = i.length;
        long[] l = {Long.MAX_VALUE, -2}; l[1] <<= 40;
        float[] f = new float[2]; f[1] = 1.5f;
        // 0.1 + 0.2 prints 0.30000000000000004, and d[1] prints -0.0.
        double[] d = {0.1, -0.0}; d[0] += 0.2;
        String[] str = {"x", null}; str[1] = str[0] + "y";
        System.out.println(z[0] + " " + z[1] + " " + z.length);
        System.out.println(b[0] + " " + b[1] + " " + b[2] + " " + (int) c[1] + " " + c[2] + " " + s[0] + " " + s[1]);
        System.out.println(i[0] + " " + i[3] + " " + i[1] + " " + l[0] + " " + l[1] + " " + f[0] + " " + f[1] + " " + d[0] + " " + d[1] + " " + str[1]);
        int[][] m = new int[3][n(4)];
        m[2][3] = 9;
        // Only two dimensions are allocated, so m3[0][1] stays null and prints as "null".
        long[][][] m3 = new long[2][3][];
        m3[1][2] = new long[]{7};
        Object[][] oo = new String[2][2];
        char[][] jag = {{'a'}, {'b', 'c'}, {}};
        // After the string prefix, jag[1][1] + jag[2].length concatenates rather than adds,
        // printing "c0".
        System.out.println(m.length + " " + m[2].length + " " + m[2][3] + " " + m3[1].length + " " + m3[0][1] + " " + m3[1][2][0] + " " + oo[1].getClass().getName() + " " + jag[1][1] + jag[2].length);
        Object o = i;
        // int[][] counts as Object[] because its elements are int[] objects; the line prints true
        // false true true true true.
        System.out.println((o instanceof int[]) + " " + (o instanceof long[]) + " " + (oo instanceof Object[][]) + " " + (oo instanceof String[][]) + " " + (str instanceof Object[]) + " " + (m instanceof Object[]));
        int[] copy = i.clone();
        copy[0] = 100;
        System.out.println(i[0] + " " + copy[0] + " " + copy.length);
        try { i[n(4)] = 1; } catch (ArrayIndexOutOfBoundsException e) { System.out.println("AIOOBE " + e.getMessage()); }
        try { System.out.println(l[-1]); } catch (ArrayIndexOutOfBoundsException e) { System.out.println("AIOOBE " + e.getMessage()); }
        try { m[1][4]++; } catch (ArrayIndexOutOfBoundsException e) { System.out.println("AIOOBE " + e.getMessage()); }
        try { new byte[n(-1)].toString(); } catch (NegativeArraySizeException e) { System.out.println("NASE " + e.getMessage()); }
        try { new String[n(-2)][1].toString(); } catch (NegativeArraySizeException e) { System.out.println("NASE " + e.getMessage()); }
        // A negative inner dimension throws too, even though no inner array would be built.
        try { new int[1][n(-3)].toString(); } catch (NegativeArraySizeException e) { System.out.println("NASE " + e.getMessage()); }
        try { Object[] arr = str; arr[0] = Integer.valueOf(1); } catch (ArrayStoreException e) { System.out.println("ASE " + e.getMessage()); }
        // oo's runtime element type is String[], so an Object[] is rejected while the String[0]
        // below is accepted.
        try { Object[] arr = oo; arr[0] = new Object[1]; } catch (ArrayStoreException e) { System.out.println("ASE " + e.getMessage()); }
        Object[] ok = oo; ok[0] = new String[0];
        int[] seq = {0, 1, 2, 3, 4, 5};
        // Overlapping copies behave as if through a temporary, so the shift gives 0,1,0,1,2,3.
        System.arraycopy(seq, 0, seq, 2, 4);
        String[] sa = new String[3];
        // Each element is checked against String on store, leaving sa as null, p, q.
        System.arraycopy(new Object[]{"p", "q"}, 0, sa, 1, 2);
        System.out.println(seq[0] + "" + seq[1] + seq[2] + seq[3] + seq[4] + seq[5] + " " + sa[0] + sa[1] + sa[2] + " " + (o instanceof Cloneable) + " " + ((Object) sa instanceof java.io.Serializable));
        // The check fails at element 1 after "p" lands in sa[0]; elements already copied stay, so
        // this prints "ASE copy pp".
        try { System.arraycopy(new Object[]{"p", 1}, 0, sa, 0, 2); } catch (ArrayStoreException e) { System.out.println("ASE copy " + sa[0] + sa[1]); }
        // Primitive component types must match exactly, so int[] into long[] copies nothing.
        try { System.arraycopy(seq, 0, l, 0, 1); } catch (ArrayStoreException e) { System.out.println("ASE copy types"); }
        // Position 4 plus length 3 exceeds length 6; the concrete exception class name is printed.
        try { System.arraycopy(seq, 4, seq, 0, 3); } catch (IndexOutOfBoundsException e) { System.out.println(e.getClass().getName()); }
        try { System.arraycopy(null, 0, seq, 0, 1); } catch (NullPointerException e) { System.out.println("NPE copy"); }
        int[] nul = null;
        try { System.out.println(nul.length); } catch (NullPointerException e) { System.out.println("NPE length"); }
        try { nul[0] = 1; } catch (NullPointerException e) { System.out.println("NPE store"); }
        try { System.out.println(((double[]) null)[0]); } catch (NullPointerException e) { System.out.println("NPE load"); }
    }
}
