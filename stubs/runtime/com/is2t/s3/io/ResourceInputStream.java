// Runtime library stand-in for the simulator (the platform's own library can't be had).
package com.is2t.s3.io;

import java.io.IOException;
import java.io.InputStream;

public class ResourceInputStream extends InputStream {
    private int handle;

    public ResourceInputStream(int handle) {
        this.handle = handle;
    }

    public static native int open(String name);

    public native int read() throws IOException;

    public native int read(byte[] b, int off, int len) throws IOException;

    public native int available() throws IOException;

    public native void mark(int readlimit);

    public native void reset() throws IOException;

    public native void close() throws IOException;

    public boolean markSupported() {
        return true;
    }
}
