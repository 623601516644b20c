/*
 * Prints simulator diagnostics: traces go to standard output, and errors go to standard error
 * prefixed with "S3: ". Symbols and MethodInfo values become text through the symbol table of
 * S3.INSTANCE. Each *Free method disposes the string it printed, taking ownership from the caller.
 */
package ist.s3;

import ist.s3.load.MethodInfo;
import ist.s3.load.Type;

import iceTea.lang.support.IceteaStringSupport;

/** Messages of the simulator: traces to the host's standard output, errors to its standard error. */
public class S3Messages extends iceTea.lang.Object {
    /**
     * Throws NullPointerException if called before S3.INSTANCE is set.
     */
    private static java.lang.String name(int symbol) {
        return S3.INSTANCE.symbols.string(symbol);
    }

    private static java.lang.String method(MethodInfo m) {
        return name(m.type.name) + "." + name(m.name) + name(m.descriptor);
    }

    private static void err(java.lang.String s) {
        // Flushing standard output first keeps earlier traces ahead of this error on a shared
        // terminal.
        System.out.flush();
        System.err.println("S3: " + s);
    }

    /** 6, 7: reference-map warnings; 8: interned strings area full; 13: too many types. */
    public void printS3Message(int id) {
        switch (id) {
            case 6:
                // Case 6 appears only at verbose level 7 or more, while case 7 always prints; both
                // go to standard output without the "S3: " prefix.
                if (S3OptionsManager.verbose(7)) System.out.println("S3 warning: a reference map was computed for an instruction that has no slot to hold it (ignored)");
                break;
            case 7:
                System.out.println("S3 warning: operand stack deeper than 32 entries, its reference map only covers the first 32");
                break;
            case 8:
                err("the interned strings area is full (too many string literals)");
                break;
            case 13:
                err("too many types loaded (at most 16777216 per loader)");
                break;
            // Any other id prints only its number, such as "S3: message 42".
            default:
                err("message " + id);
        }
    }

    public static void invalidType(Type type) {
        err("initialization of " + name(type.name) + " failed");
    }

    public static void unknownMethod(MethodInfo m) {
        System.out.println("Unknown native method " + method(m));
    }

    public static void errCannotLocate(int symbol) {
        err("Cannot locate class " + name(symbol));
    }

    public static void errWrongType(int symbol) {
        err("Wrong definition of " + name(symbol) + " (not the one this virtual machine expects)");
    }

    /** name: a host byte array. */
    public static void cannotLocate(int name) {
        // Unlike errCannotLocate, the name is a host byte array, converted by IceteaStringSupport
        // rather than looked up as a symbol.
        err("Cannot locate class " + IceteaStringSupport.toStringFromBytes(name) + " (check the class path)");
    }

    public static void printMethod(MethodInfo m) {
        System.out.print(method(m));
    }

    public static void printInternName(int symbol) {
        System.out.print(name(symbol));
    }

    public static void stackOverflowError(MethodInfo m) {
        err("stack overflow while computing the reference maps of " + method(m));
    }

    public static void print(iceTea.lang.String s) {
        System.out.print(s);
    }

    public static void print(long v) {
        System.out.print(v);
    }

    public static void print(int v) {
        System.out.print(v);
    }

    public static void print(char c) {
        System.out.print(c);
    }

    public static void println() {
        System.out.println();
    }

    public static void println(iceTea.lang.String s) {
        System.out.println(s);
    }

    public static void printlnFree(iceTea.lang.String s) {
        System.out.println(s);
        // The string is disposed after printing, so the caller must not use it afterwards.
        s.dispose();
    }

    public static void errFree(iceTea.lang.String s) {
        System.out.flush();
        // Same as errlnFree but without a line end, so an error line can be built in parts.
        System.err.print(s);
        s.dispose();
    }

    public static void errlnFree(iceTea.lang.String s) {
        System.out.flush();
        System.err.println(s);
        s.dispose();
    }
}
