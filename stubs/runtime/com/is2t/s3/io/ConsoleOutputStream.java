// Runtime library stand-in for the simulator (the platform's own library can't be had).
package com.is2t.s3.io;

import java.io.OutputStream;

public class ConsoleOutputStream extends OutputStream {
    public native void write(int b);

    public native void write(byte[] b, int off, int len);
}
