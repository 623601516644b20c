/*
 * Prints the results of looking up two resource names and three class names, with the message of
 * each ClassNotFoundException. It then misuses a resource stream: it reads past a buffer's end,
 * reads after close, and resets without a mark.
 */
import java.io.IOException;
import java.io.InputStream;

public class Errors {
    public static void main(String[] args) throws Exception {
        System.out.println("missing " + Errors.class.getResourceAsStream("data/missing.txt"));
        System.out.println("undeclared " + Errors.class.getResourceAsStream("data/other.txt"));
        String[] names = { "Nope", "[LUndeclared;", "[LDeclared;" };
        for (String name : names) {
            try {
                System.out.println("found " + Class.forName(name).getName());
            } catch (ClassNotFoundException e) {
                System.out.println("ClassNotFoundException " + e.getMessage());
            }
        }
        InputStream in = Errors.class.getResourceAsStream("data/text.txt");
        try {
            // Offset 2 plus length 3 runs past the end of the 4-byte buffer, which
            // InputStream.read is specified to reject with IndexOutOfBoundsException.
            in.read(new byte[4], 2, 3);
        } catch (IndexOutOfBoundsException e) {
            System.out.println("IndexOutOfBoundsException");
        }
        in.close();
        System.out.println("closed " + in.read() + " " + in.available());
        try {
            // No mark was set on this stream, and reset here is expected to raise IOException.
            in.reset();
        } catch (IOException e) {
            System.out.println("IOException " + e.getMessage());
        }
    }
}
