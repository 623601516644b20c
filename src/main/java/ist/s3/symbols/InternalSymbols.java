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
}
