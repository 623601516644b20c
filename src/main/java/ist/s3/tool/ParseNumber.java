/*
 * Converts char ranges of host char arrays, whose UTF-16 units sit two bytes apart, into Java
 * values. string copies and trims a range, decode handles the sign, radix and range of the
 * integral types, and the float and boolean parsers use the java.lang parsers. Malformed or
 * out-of-range text always ends in a ParserException. The decodeX methods read the whole array,
 * whose length is the int four bytes before it.
 */
package ist.s3.tool;

import iceTea.lang.Memories;

/**
 * Literal values of the immutables files, read from host char arrays: integers in decimal, hexadecimal
 * (0x, #) or octal (leading 0), with a sign; a hexadecimal or octal literal may also give the unsigned
 * form of the value (0xFF for the byte -1).
 */
public class ParseNumber extends iceTea.lang.Object {

    private static java.lang.String string(int chars, int start, int end) {
        char[] c = new char[end - start];
        for (int i = start; i < end; i++) {
            c[i - start] = Memories.getChar(chars + i * 2);
        }
        return new java.lang.String(c).trim();
    }

    private static long decode(int chars, int start, int end, int bits) throws ParserException {
        java.lang.String s = string(chars, start, end);
        boolean negative = s.startsWith("-");
        if (negative || s.startsWith("+")) {
            s = s.substring(1);
        }
        int radix = 10;
        if (s.startsWith("0x") || s.startsWith("0X") || s.startsWith("#")) {
            radix = 16;
            s = s.substring(s.charAt(0) == '#' ? 1 : 2);
        } else if (s.length() > 1 && s.charAt(0) == '0') {
            radix = 8;
        }
        long v;
        try {
            // A second sign after the first sign or the prefix ("+-5", "0x+1") is refused, because
            // the library parsers would accept one.
            if (s.startsWith("-") || s.startsWith("+")) {
                throw new NumberFormatException();
            }
            // Decimal text keeps its sign so that Long.MIN_VALUE parses; other radixes read
            // unsigned digits and are negated afterwards.
            v = radix == 10 ? Long.parseLong(negative ? "-" + s : s) : Long.parseUnsignedLong(s, radix);
        } catch (NumberFormatException e) {
            throw new ParserException();
        }
        if (radix != 10 && negative) {
            v = -v;
        }
        // Unsigned forms are allowed only for non-negative hex or octal: with 8 bits "0xFF" passes
        // (max 255) and decodeByte casts it to -1, while "-0xFF" becomes -255 and fails, and
        // decimal "200" fails (max 127).
        long max = radix == 10 || negative ? (1L << bits - 1) - 1 : (1L << bits) - 1;
        // For 64 bits the shifts would wrap, so no check is made; parseUnsignedLong already keeps
        // values within 64 bits, and "0xFFFFFFFFFFFFFFFF" gives -1.
        if (bits < 64 && (v < -(1L << bits - 1) || v > max)) {
            throw new ParserException();
        }
        return v;
    }

    public static boolean parseBoolean(int chars, int start, int end) throws ParserException {
        java.lang.String s = string(chars, start, end);
        if (s.equals("true") || s.equals("false")) {
            return s.equals("true");
        }
        throw new ParserException();
    }

    public static byte decodeByte(int chars) throws ParserException {
        return (byte) decode(chars, 0, Memories.intMemory[chars - 4 >> 2], 8);
    }

    /** One character as itself, or the number of a character. */
    public static char parseChar(int chars, int start, int end) throws ParserException {
        // A single character is taken literally, even a digit: "7" gives '7', while "55" or "0x37"
        // give the character numbered 55.
        if (end - start == 1) {
            return Memories.getChar(chars + start * 2);
        }
        long v = decode(chars, start, end, 32);
        if (v < 0 || v > 0xFFFF) {
            throw new ParserException();
        }
        return (char) v;
    }

    public static short decodeShort(int chars) throws ParserException {
        return (short) decode(chars, 0, Memories.intMemory[chars - 4 >> 2], 16);
    }

    public static int decodeInt(int chars) throws ParserException {
        return (int) decode(chars, 0, Memories.intMemory[chars - 4 >> 2], 32);
    }

    public static long decodeLong___3C(int chars) throws ParserException {
        return decode(chars, 0, Memories.intMemory[chars - 4 >> 2], 64);
    }

    public static float parseFloat(int chars, int start, int end) throws ParserException {
        return (float) parseDouble(chars, start, end, true);
    }

    public static double parseDouble(int chars, int start, int end) throws ParserException {
        return parseDouble(chars, start, end, false);
    }

    private static double parseDouble(int chars, int start, int end, boolean isFloat) throws ParserException {
        try {
            java.lang.String s = string(chars, start, end);
            // With isFloat the text is parsed straight to float, so it is rounded only once rather
            // than first to double.
            return isFloat ? Float.parseFloat(s) : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new ParserException();
        }
    }

    public static int parseInt___3CII(int chars, int start, int end) throws ParserException {
        return (int) decode(chars, start, end, 32);
    }
}
