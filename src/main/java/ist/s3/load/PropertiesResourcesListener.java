/*
 * Splits a loaded file's bytes into lines and hands each entry to the
 * ParsedPropertyListFileListener as key and value ranges relative to content, with blanks trimmed.
 * The Loader given at construction is passed along unchanged with every entry.
 */
package ist.s3.load;

import iceTea.lang.Memories;

/**
 * Parses a found property list file: one entry per line, "name" or "name=value"; blank lines and
 * lines starting with '#' or '!' are skipped; blanks around names and values are ignored.
 */
public class PropertiesResourcesListener extends iceTea.lang.Object implements FoundResourceListener {
    private final Loader loader;
    private final ParsedPropertyListFileListener listener;

    public PropertiesResourcesListener(Loader loader, ParsedPropertyListFileListener listener) {
        this.loader = loader;
        this.listener = listener;
    }

    public void resourceFound(int content) {
        byte[] m = Memories.byteMemory;
        // The byte count is read from the int word four bytes before content.
        int length = Memories.intMemory[content - 4 >> 2];
        int start = 0;
        while (start < length) {
            int end = start;
            while (end < length && m[content + end] != '\n' && m[content + end] != '\r') end++;
            int ks = skipBlanks(m, content, start, end);
            // A "\r\n" pair leaves an empty line between its two bytes, which is skipped because
            // ks equals end.
            if (ks < end && m[content + ks] != '#' && m[content + ks] != '!') {
                int eq = ks;
                while (eq < end && m[content + eq] != '=') eq++;
                int vs = eq < end ? skipBlanks(m, content, eq + 1, end) : end;
                // Without '=', eq is end and the value range is empty at end; " k = v" gives key
                // [1,2) and value [5,6).
                listener.propertyParsed(loader, content, ks, trimEnd(m, content, ks, eq), vs, trimEnd(m, content, vs, end));
            }
            start = end + 1;
        }
    }

    private static int skipBlanks(byte[] m, int a, int i, int end) {
        while (i < end && (m[a + i] & 0xFF) <= ' ') i++;
        return i;
    }

    private static int trimEnd(byte[] m, int a, int start, int end) {
        while (end > start && (m[a + end - 1] & 0xFF) <= ' ') end--;
        return end;
    }
}
