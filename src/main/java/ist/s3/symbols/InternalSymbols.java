/*
 * Holds the symbol ids of names the runtime needs often: register interns each string once into
 * the given SymbolsTable and stores the id in the matching static field. The fields stay 0 until
 * register has run, so it must be called before any of them is read, and a second call overwrites
 * them with the new table's ids.
 */
package ist.s3.symbols;

public class InternalSymbols extends iceTea.lang.Object {
    public static int JAVALANGBOOLEAN;
    public static int JAVALANGBYTE;
    public static int JAVALANGCHARACTER;
    public static int JAVALANGDOUBLE;
    public static int JAVALANGFLOAT;
    public static int JAVALANGINTEGER;
    public static int JAVALANGLONG;
    public static int JAVALANGSHORT;
    public static int TYPE;
    public static int _V;
    public static int init;
    public static int javaOutputStream;

    public static void register(SymbolsTable t) {
        JAVALANGBOOLEAN = t.intern("java/lang/Boolean");
        JAVALANGBYTE = t.intern("java/lang/Byte");
        JAVALANGCHARACTER = t.intern("java/lang/Character");
        JAVALANGDOUBLE = t.intern("java/lang/Double");
        JAVALANGFLOAT = t.intern("java/lang/Float");
        JAVALANGINTEGER = t.intern("java/lang/Integer");
        JAVALANGLONG = t.intern("java/lang/Long");
        JAVALANGSHORT = t.intern("java/lang/Short");
        TYPE = t.intern("TYPE");
        _V = t.intern("()V");
        init = t.intern("<init>");
        javaOutputStream = t.intern("s3.java.outputstream");
    }
}
