package ist.s3.tool;

public class ParseNumber extends iceTea.lang.Object {
    public static boolean parseBoolean(int a0, int a1, int a2) throws ParserException {
        throw new UnsupportedOperationException("ParseNumber.parseBoolean");
    }
    public static byte decodeByte(int a0) throws ParserException {
        throw new UnsupportedOperationException("ParseNumber.decodeByte");
    }
    public static char parseChar(int a0, int a1, int a2) throws ParserException {
        throw new UnsupportedOperationException("ParseNumber.parseChar");
    }
    public static short decodeShort(int a0) throws ParserException {
        throw new UnsupportedOperationException("ParseNumber.decodeShort");
    }
    public static int decodeInt(int a0) throws ParserException {
        throw new UnsupportedOperationException("ParseNumber.decodeInt");
    }
    public static long decodeLong___3C(int a0) throws ParserException {
        throw new UnsupportedOperationException("ParseNumber.decodeLong___3C");
    }
    public static float parseFloat(int a0, int a1, int a2) throws ParserException {
        throw new UnsupportedOperationException("ParseNumber.parseFloat");
    }
    public static double parseDouble(int a0, int a1, int a2) throws ParserException {
        throw new UnsupportedOperationException("ParseNumber.parseDouble");
    }
    public static int parseInt___3CII(int a0, int a1, int a2) throws ParserException {
        throw new UnsupportedOperationException("ParseNumber.parseInt___3CII");
    }
}
