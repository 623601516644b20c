// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

public final class String implements CharSequence, Comparable<String> {
    private final char[] chars;
    private final int offset;
    private final int length;

    public String(char[] value) {
        this(value, 0, value.length);
    }

    public String(char[] value, int offset, int count) {
        if (offset < 0 || count < 0 || offset > value.length - count) {
            throw new StringIndexOutOfBoundsException();
        }
        char[] c = new char[count];
        System.arraycopy(value, offset, c, 0, count);
        this.chars = c;
        this.offset = 0;
        this.length = count;
    }

    public String(String original) {
        this.chars = original.chars;
        this.offset = original.offset;
        this.length = original.length;
    }

    public String(byte[] bytes) {
        this(bytes, 0, bytes.length);
    }

    public String(byte[] bytes, int offset, int count) {
        if (offset < 0 || count < 0 || offset > bytes.length - count) {
            throw new StringIndexOutOfBoundsException();
        }
        char[] c = new char[count];
        for (int i = 0; i < count; i++) {
            // Each byte becomes the char with the same unsigned value, as in ISO-8859-1; the JDK
            // decodes with the platform's default charset.
            c[i] = (char) (bytes[offset + i] & 0xFF);
        }
        this.chars = c;
        this.offset = 0;
        this.length = count;
    }

    private String(int offset, int count, char[] value) {
        this.chars = value;
        this.offset = offset;
        this.length = count;
    }

    public int length() {
        return length;
    }

    public boolean isEmpty() {
        return length == 0;
    }

    public char charAt(int index) {
        if (index < 0 || index >= length) {
            throw new StringIndexOutOfBoundsException(index);
        }
        return chars[offset + index];
    }

    public void getChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
        if (srcBegin < 0 || srcBegin > srcEnd || srcEnd > length) {
            throw new StringIndexOutOfBoundsException();
        }
        System.arraycopy(chars, offset + srcBegin, dst, dstBegin, srcEnd - srcBegin);
    }

    public char[] toCharArray() {
        char[] c = new char[length];
        System.arraycopy(chars, offset, c, 0, length);
        return c;
    }

    public byte[] getBytes() {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            char c = chars[offset + i];
            // Chars from 256 up become '?' and all others keep their low byte; the JDK encodes
            // with the default charset instead.
            b[i] = (byte) (c < 256 ? c : '?');
        }
        return b;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof String)) {
            return false;
        }
        String s = (String) obj;
        if (s.length != length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (chars[offset + i] != s.chars[s.offset + i]) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int h = 0;
        for (int i = 0; i < length; i++) {
            h = 31 * h + chars[offset + i];
        }
        return h;
    }

    public int compareTo(String other) {
        int n = length < other.length ? length : other.length;
        for (int i = 0; i < n; i++) {
            int d = chars[offset + i] - other.chars[other.offset + i];
            if (d != 0) {
                return d;
            }
        }
        return length - other.length;
    }

    public int indexOf(int ch) {
        return indexOf(ch, 0);
    }

    public int indexOf(int ch, int fromIndex) {
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        for (int i = fromIndex; i < length; i++) {
            // Compares single chars here and in lastIndexOf, so a code point above 0xFFFF is never
            // found; the JDK matches its surrogate pair.
            if (chars[offset + i] == ch) {
                return i;
            }
        }
        return -1;
    }

    public int lastIndexOf(int ch) {
        for (int i = length - 1; i >= 0; i--) {
            if (chars[offset + i] == ch) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(String str) {
        return indexOf(str, 0);
    }

    public int indexOf(String str, int fromIndex) {
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        // An empty str with fromIndex past the end gives -1 here; the JDK returns length() in that
        // case.
        for (int i = fromIndex; i <= length - str.length; i++) {
            if (startsWith(str, i)) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(CharSequence s) {
        return indexOf(s.toString()) >= 0;
    }

    public boolean startsWith(String prefix, int toffset) {
        if (toffset < 0 || toffset > length - prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (chars[offset + toffset + i] != prefix.chars[prefix.offset + i]) {
                return false;
            }
        }
        return true;
    }

    public boolean startsWith(String prefix) {
        return startsWith(prefix, 0);
    }

    public boolean endsWith(String suffix) {
        return startsWith(suffix, length - suffix.length);
    }

    public String substring(int beginIndex) {
        return substring(beginIndex, length);
    }

    public String substring(int beginIndex, int endIndex) {
        if (beginIndex < 0 || endIndex > length || beginIndex > endIndex) {
            throw new StringIndexOutOfBoundsException();
        }
        if (beginIndex == 0 && endIndex == length) {
            return this;
        }
        return new String(offset + beginIndex, endIndex - beginIndex, chars);
    }

    public String concat(String str) {
        if (str.length == 0) {
            return this;
        }
        char[] c = new char[length + str.length];
        System.arraycopy(chars, offset, c, 0, length);
        System.arraycopy(str.chars, str.offset, c, length, str.length);
        return new String(0, c.length, c);
    }

    public String trim() {
        int begin = 0;
        int end = length;
        while (begin < end && chars[offset + begin] <= ' ') {
            begin++;
        }
        while (end > begin && chars[offset + end - 1] <= ' ') {
            end--;
        }
        return substring(begin, end);
    }

    public String replace(char oldChar, char newChar) {
        if (indexOf(oldChar) < 0) {
            return this;
        }
        char[] c = toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == oldChar) {
                c[i] = newChar;
            }
        }
        return new String(0, c.length, c);
    }

    /**
     * Maps each char alone, so the length never changes; the JDK uses the default locale and can
     * lengthen text, as "ß" becomes "SS".
     */
    public String toUpperCase() {
        char[] c = toCharArray();
        for (int i = 0; i < c.length; i++) {
            c[i] = Character.toUpperCase(c[i]);
        }
        return new String(0, c.length, c);
    }

    /**
     * Also maps char by char with no locale, unlike the JDK's locale-aware lower-casing.
     */
    public String toLowerCase() {
        char[] c = toCharArray();
        for (int i = 0; i < c.length; i++) {
            c[i] = Character.toLowerCase(c[i]);
        }
        return new String(0, c.length, c);
    }

    public native String intern();

    public String toString() {
        return this;
    }

    public static String valueOf(Object obj) {
        return obj == null ? "null" : obj.toString();
    }

    public static String valueOf(char[] data) {
        return new String(data);
    }

    public static String valueOf(boolean b) {
        return b ? "true" : "false";
    }

    public static String valueOf(char c) {
        char[] data = { c };
        return new String(0, 1, data);
    }

    public static String valueOf(int i) {
        return Integer.toString(i);
    }

    public static String valueOf(long l) {
        return Long.toString(l);
    }

    public static String valueOf(float f) {
        return Float.toString(f);
    }

    public static String valueOf(double d) {
        return Double.toString(d);
    }
}
