import java.io.InputStream;

public class Main {
    public static void main(String[] args) throws Exception {
        InputStream in = Main.class.getResourceAsStream("/data/text.txt");
        System.out.println(in.available() + ": " + in.read() + " " + in.read() + " " + in.read());
        // The mark is set after the first three bytes, so after reset below available is three
        // less than the first value printed.
        in.mark(100);
        byte[] b = new byte[20];
        // Reads up to 19 bytes into b starting at index 1, leaving b[0] unused; n is the count
        // actually read.
        int n = in.read(b, 1, 19);
        System.out.println(n + " [" + new String(b, 1, n) + "] " + in.read() + " " + in.available());
        in.reset();
        System.out.println(in.available() + " " + in.read(b, 0, 20) + " [" + new String(b, 0, 8) + "]");
        in.close();
        System.out.println(Main.class.getResourceAsStream("data/other.txt") != null);
        Class<?> k = Class.forName("Declared");
        System.out.println(k.getName() + " " + k.newInstance() + " " + Class.forName("[I").getName());
        try {
            System.out.println(Class.forName("Undeclared").getName());
        } catch (ClassNotFoundException e) {
            System.out.println("ClassNotFoundException " + e.getMessage());
        }
    }
}

class Declared {
    public String toString() {
        return "created";
    }
}

class Undeclared {
}
