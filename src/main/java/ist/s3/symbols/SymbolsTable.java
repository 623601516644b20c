/*
 * Keeps a two-way map between names and small int ids: a hash map from text to id, and a list
 * indexed by id. intern is the only place that fills both, so an id is always the list position of
 * its name. Names arrive as Java strings, as host byte ranges decoded from UTF-8 (or Latin-1 when
 * the bytes are not valid UTF-8), or as host char ranges, and they can be written back into host
 * arrays. Every access to the two maps goes through a synchronized method; the static decoders
 * share no state.
 */
package ist.s3.symbols;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

import java.util.ArrayList;
import java.util.HashMap;

/** Interns names: id 0 is the empty name, ids are dense from 1. Host char arrays: 2 bytes per char; ranges are (start, end). */
public class SymbolsTable extends iceTea.lang.Object {
    private final HashMap<java.lang.String, Integer> ids = new HashMap<>();
    private final ArrayList<java.lang.String> names = new ArrayList<>();
    /**
     * Starts at 1 and only grows, so getBuffer never returns a zero-length buffer.
     */
    private int maxLength = 1;

    public SymbolsTable() {
        // Interning the empty name first makes it id 0.
        intern("");
    }

    public synchronized int intern(java.lang.String s) {
        Integer id = ids.get(s);
        if (id != null) return id;
        // The new id is the list size, which is the index the name takes on the next line.
        ids.put(s, names.size());
        names.add(s);
        maxLength = Math.max(maxLength, s.length());
        return names.size() - 1;
    }

    public synchronized java.lang.String string(int id) {
        return names.get(id);
    }

    /** Decodes (modified) UTF-8 bytes [start, end) of a host byte array; null when malformed. */
    public static java.lang.String utf8(int bytes, int start, int end) {
        // Accepts one-, two- and three-byte sequences. A four-byte lead, a stray continuation byte
        // or a sequence cut off by end returns null. For example, bytes C3 A9 give (0x03 << 6) |
        // 0x29 = 0xE9, and C0 80 gives char 0.
        byte[] m = Memories.byteMemory;
        StringBuilder sb = new StringBuilder(end - start);
        for (int i = bytes + start, e = bytes + end; i < e; ) {
            int b = m[i++] & 0xFF;
            if (b < 0x80) sb.append((char) b);
            else if ((b & 0xE0) == 0xC0 && i < e && (m[i] & 0xC0) == 0x80) sb.append((char) ((b & 0x1F) << 6 | m[i++] & 0x3F));
            else if ((b & 0xF0) == 0xE0 && i + 1 < e && (m[i] & 0xC0) == 0x80 && (m[i + 1] & 0xC0) == 0x80) {
                // Three-byte form: 4 bits come from the lead and 6 from each continuation, then
                // the index skips both continuations.
                sb.append((char) ((b & 0x0F) << 12 | (m[i] & 0x3F) << 6 | m[i + 1] & 0x3F));
                i += 2;
            } else return null;
        }
        return sb.toString();
    }

    /** UTF-8, or one char per byte when not UTF-8. */
    public static java.lang.String decode(int bytes, int start, int end) {
        java.lang.String s = utf8(bytes, start, end);
        // Latin-1 maps each byte to the char of equal value, so any byte range decodes.
        return s != null ? s : new java.lang.String(Memories.byteMemory, bytes + start, end - start, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static java.lang.String chars(int chars, int start, int end) {
        char[] c = new char[end - start];
        // Host char arrays hold 2 bytes per char, so char i is at chars+2i.
        for (int i = start; i < end; i++) c[i - start] = Memories.getChar(chars + i * 2);
        return new java.lang.String(c);
    }

    public int getCharArrayIndex___3BII(int bytes, int start, int end) {
        return intern(decode(bytes, start, end));
    }

    public int getCharArrayIndex___3CII(int chars, int start, int end) {
        return intern(chars(chars, start, end));
    }

    public synchronized int getCharArrayIndex___3CIIZ(int chars, int start, int end, boolean create) {
        java.lang.String s = chars(chars, start, end);
        Integer id = ids.get(s);
        // Without create, an unknown name gives -1 and nothing is interned.
        return id != null ? id : create ? intern(s) : -1;
    }

    public int getCharArrayIndex___3C(int chars) {
        // Covers the whole host array, whose length is the int at chars-4.
        return getCharArrayIndex___3CII(chars, 0, Memories.intMemory[chars - 4 >> 2]);
    }

    public int getByteArrayIndex___3B(int bytes) {
        return getCharArrayIndex___3BII(bytes, 0, Memories.intMemory[bytes - 4 >> 2]);
    }

    public synchronized boolean isCharArrayIndex(int chars, int start, int end) {
        return ids.containsKey(chars(chars, start, end));
    }

    public int getStringIndex(iceTea.lang.String s) {
        return intern(s.toString());
    }

    public int charsLength(int id) {
        return string(id).length();
    }

    public boolean isFirstChar(int id, char c) {
        java.lang.String s = string(id);
        return s.length() > 0 && s.charAt(0) == c;
    }

    /** One byte per char into a host byte array of charsLength(id) bytes. */
    public void bytes__I_3B(int id, int bytes) {
        java.lang.String s = string(id);
        // Each char is cut to its low byte, so only names with chars in 0..255 come out unchanged.
        for (int i = 0; i < s.length(); i++) Memories.byteMemory[bytes + i] = (byte) s.charAt(i);
    }

    public void chars__I_3C(int id, int chars) {
        chars__I_3CI(id, chars, charsLength(id));
    }

    public void chars__I_3CI(int id, int chars, int length) {
        java.lang.String s = string(id);
        // length must not exceed the name's length, or charAt throws.
        for (int i = 0; i < length; i++) Memories.setChar(chars + i * 2, s.charAt(i));
    }

    /** A new host char array (freed by the caller). */
    public int chars(int id) {
        // Sized to exactly the name's char count, with no terminator.
        int chars = IceteaRuntimeSupport.allocateArrayNoInit(charsLength(id), 2);
        chars__I_3C(id, chars);
        return chars;
    }

    /** Decodes utf8[start, end) into charBuffer; the number of chars, or -1 when malformed. */
    public int fillCharBufferWithUtf8(int charBuffer, int utf8, int start, int end) {
        // There is no Latin-1 fallback here. A buffer of end-start chars is enough, since each
        // char takes at least one byte.
        java.lang.String s = utf8(utf8, start, end);
        if (s == null) return -1;
        for (int i = 0; i < s.length(); i++) Memories.setChar(charBuffer + i * 2, s.charAt(i));
        return s.length();
    }

    public iceTea.lang.String toString(int id) {
        iceTea.lang.StringBuilder s = new iceTea.lang.StringBuilder();
        for (char c : string(id).toCharArray()) s.append(c);
        return s.toStringAndFree();
    }

    /** A scratch host char array that holds any symbol; give it back with releaseBuffer. */
    public synchronized int getBuffer() {
        // Sized by the longest name interned so far; a name interned after this call may not fit.
        return IceteaRuntimeSupport.allocateArrayNoInit(maxLength, 2);
    }

    public void releaseBuffer(int buffer) {
        IceteaRuntimeSupport.free(buffer);
    }
}
