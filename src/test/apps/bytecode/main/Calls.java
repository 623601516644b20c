interface Shape { int area(); String name(); }
interface Named { String name(); }
abstract class Base implements Shape, Named {
    int k = 3;
    public String name() { return "base" + area(); }
    static String kind() { return "static base"; }
    private String secret() { return "base secret"; }
    String reveal() { return secret(); }
    abstract int extra();
}
class Sq extends Base {
    final int side;
    Sq(int side) { this.side = side; }
    public int area() { return side * side + extra(); }
    int extra() { return k; }
    private String secret() { return "sq secret"; }
    public String name() { return "sq/" + super.name(); }
}
class Cube extends Sq {
    Cube(int side) { super(side); }
    int extra() { return super.extra() * 10; }
    public String toString() { return "Cube" + side; }
}
public class Calls {
    static final String LIT = "lit";
    static String same() { return "lit"; }
    static long mix(int a, long b, double c, Object d, float e, char f) { return a + b + (long) c + d.hashCode() * 0 + (long) e + f; }
    static native void noSuchNative();

    public static void main(String[] args) {
        String a = "hello", b = "hel" + "lo", c = new String(a), d = new String("hel") + "lo";
        System.out.println((a == b) + " " + (a == c) + " " + a.equals(c) + " " + (d == a) + " " + (d.intern() == a) + " " + (LIT == same()) + " " + ("lit" == Calls.LIT));
        System.out.println((int) "\u00e9t\u00e9".charAt(2) + " " + "\u00e9t\u00e9".length() + " " + (int) "\u20ac".charAt(0) + " " + "".length() + " " + "a\u0000b".length() + " " + (int) "\ud83d\ude00".charAt(1));
        Shape s = new Sq(4);
        Named n = new Cube(2);
        Base base = (Base) n;
        System.out.println(s.area() + " " + s.name() + " " + n.name() + " " + base.area() + " " + base.reveal() + " " + Base.kind() + " " + Sq.kind());
        System.out.println(n + " " + s.toString().startsWith("Sq@") + " " + (s instanceof Named) + " " + (n instanceof Cube) + " " + (s instanceof Cube) + " " + (null instanceof Object));
        Comparable<String> cmp = "abc";
        System.out.println(n.equals(n) + " " + (n.hashCode() == base.hashCode()) + " " + n.toString() + " " + cmp.compareTo("abd") + " " + ((Shape) base).name());
        System.out.println(mix(1, 2L, 3.9, s, 4.5f, 'a'));
        System.out.println(Integer.valueOf(12).hashCode() + " " + "ab".hashCode() + " " + a.substring(1, 3) + " " + a.indexOf('l') + " " + String.valueOf(3.25));
        Object o = "str";
        try { Integer i = (Integer) o; System.out.println(i); } catch (ClassCastException e) { System.out.println("CCE " + e.getClass().getName()); }
        try { Shape bad = (Shape) o; System.out.println(bad); } catch (ClassCastException e) { System.out.println("CCE " + e.getClass().getName()); }
        try { Object[] arr = (Object[]) (Object) new int[1]; System.out.println(arr); } catch (ClassCastException e) { System.out.println("CCE " + e.getClass().getName()); }
        System.out.println("null cast " + (String) (Object) null);
        Sq nul = null;
        try { nul.area(); } catch (NullPointerException e) { System.out.println("NPE virtual"); }
        try { ((Shape) nul).area(); } catch (NullPointerException e) { System.out.println("NPE interface"); }
        try { nul.reveal(); } catch (NullPointerException e) { System.out.println("NPE private"); }
        try { System.out.println(nul.side); } catch (NullPointerException e) { System.out.println("NPE getfield"); }
        try { noSuchNative(); } catch (UnsatisfiedLinkError e) { System.out.println("ULE"); }
    }
}
