/**
 * Point exercises reads and compound writes of fields of every primitive type plus static fields;
 * the classes after it log from static initializers, so main's output shows when each class is
 * initialized.
 */
class Point {
    static int count;
    static final long BIG = 1L << 50;
    static double scale = 1.5;
    static String label = "pt";
    long id;
    double x;
    int y;
    boolean on;
    char tag = 'p';
    byte b = -1;
    short s = 300;
    float f = 2.5f;
    Point next;
    /**
     * count is pre-incremented, so a gets id BIG+1 and b BIG+2, which b.id += 10 turns into
     * BIG+12.
     */
    Point(double x, int y) { this.x = x; this.y = y; id = BIG + ++count; }
}
class Parent {
    static { Objects.log("Parent.<clinit>"); }
    static int p = Objects.log("Parent.p", 1);
}
class Child extends Parent {
    static { Objects.log("Child.<clinit>"); }
    /**
     * A compile-time constant, so reading Child.CONST does not initialize Child.
     */
    static final int CONST = 99;
    static int c = Objects.log("Child.c", p + 1);
    static void touch() { Objects.log("Child.touch"); }
}
interface Iface { int V = Objects.log("Iface.V", 7); }
class Impl implements Iface { static { Objects.log("Impl.<clinit>"); } }
/**
 * Heir.p names a field declared in Parent, so only Parent is initialized and Heir's block never
 * runs.
 */
class Heir extends Parent { static { Objects.log("Heir.<clinit>"); } }
class RecA { static int a = Objects.log("RecA.a sees RecB.b", RecB.b) + 1; }
/**
 * RecA's initializer triggers RecB, which reads RecA.a while it is still 0; RecB.b becomes 10 and
 * RecA.a 11.
 */
class RecB { static int b = Objects.log("RecB.b sees RecA.a", RecA.a) + 10; }
/**
 * Creating an array of Lazy or taking Lazy.class does not initialize it.
 */
class Lazy { static { Objects.log("Lazy.<clinit>"); } }
public class Objects {
    static int log(String s) { System.out.println(s); return 0; }
    static int log(String s, int v) { System.out.println(s + "=" + v); return v; }

    public static void main(String[] args) {
        Point a = new Point(1.25, 3), b = new Point(-2, 4);
        a.next = b;
        a.x *= Point.scale;
        b.id += 10;
        a.on = !a.on;
        a.tag++;
        a.b += 2;
        a.s *= -2;
        a.f /= 4;
        System.out.println(a.id + " " + a.x + " " + a.y + " " + a.on + " " + a.tag + " " + a.b + " " + a.s + " " + a.f + " " + a.next.id + " " + a.next.x);
        System.out.println(Point.count + " " + Point.BIG + " " + Point.label + " " + b.next);
        Point.scale = -Point.scale;
        Point.count += 40;
        System.out.println(Point.scale + " " + Point.count);
        System.out.println("const " + Child.CONST);
        Lazy[] none = new Lazy[2];
        Class<?> k = Lazy.class;
        System.out.println("no init " + none.length + " " + k.getName());
        System.out.println("Heir.p=" + Heir.p);
        System.out.println("RecA.a=" + RecA.a);
        Child.touch();
        System.out.println("c=" + Child.c);
        // Creating Impl does not initialize Iface; reading V below does, logging 7.
        new Impl();
        System.out.println("V=" + Iface.V);
        System.out.println(Objects.class.getName() + " " + int[].class.getName() + " " + (Point.class == a.getClass()) + " " + String[][].class.getName());
    }
}
