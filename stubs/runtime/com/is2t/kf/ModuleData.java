// Runtime library stand-in for the simulator (the platform's own library can't be had).
package com.is2t.kf;

/** Made by KernelNatives.getData. */
public class ModuleData {
    public char[] name;
    public char[] version;
    public PrincipalData principal;
    public byte[] uid;
}
