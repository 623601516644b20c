/**
 * Opens a resource, closes it at once and prints a marker, then sleeps ten seconds before
 * returning.
 */
public class Closed {
    public static void main(String[] args) throws Exception {
        Closed.class.getResourceAsStream("data/text.txt").close();
        System.out.println("closed");
        Thread.sleep(10000);
    }
}
