// Runtime library stand-in for the simulator (the platform's own library can't be had).
package com.is2t.reflect;

public class StackFrame {
    public static native String currentTrace();
}
