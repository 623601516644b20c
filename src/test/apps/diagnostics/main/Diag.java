/**
 * Builds a two-node chain reachable from the static root, stores the second node and an int array
 * in the first node's items, then requests a collection and prints a marker.
 */
public class Diag {
    static Diag root;
    int value;
    long big = 1L << 40;
    Diag next;
    String name;
    Object[] items;

    Diag(int value, Diag next, String name) {
        this.value = value;
        this.next = next;
        this.name = name;
    }

    public static void main(String[] args) {
        root = new Diag(1, new Diag(2, null, "two"), "one");
        root.items = new Object[] { root.next, new int[] { 7, 8 } };
        System.gc();
        System.out.println("gc done");
    }
}
