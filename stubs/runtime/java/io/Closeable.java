// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.io;

public interface Closeable extends AutoCloseable {
    void close() throws IOException;
}
