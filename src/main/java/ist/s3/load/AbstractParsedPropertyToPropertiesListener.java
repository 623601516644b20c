/*
 * Turns each key/value entry reported by a property-list parse into a symbol pair in an
 * S3Properties, with the key decoded, trimmed and passed through the subclass's normalize.
 */
package ist.s3.load;

import ist.s3.S3Properties;
import ist.s3.symbols.SymbolsTable;

/** Adds each parsed entry to properties: symbol of the (normalized) key -> symbol of the value (0 when empty). */
public abstract class AbstractParsedPropertyToPropertiesListener extends iceTea.lang.Object implements ParsedPropertyListFileListener {
    protected final S3Properties properties;

    protected AbstractParsedPropertyToPropertiesListener(S3Properties properties) {
        this.properties = properties;
    }

    protected abstract java.lang.String normalize(java.lang.String key);

    public void propertyParsed(Loader loader, int bytes, int keyStart, int keyEnd, int valueStart, int valueEnd) {
        java.lang.String key = normalize(SymbolsTable.decode(bytes, keyStart, keyEnd).trim());
        // Keys that are blank after trimming and normalizing are dropped.
        if (key.isEmpty()) {
            return;
        }
        // An empty value range gives symbol 0 instead of an interned empty array.
        int value = valueEnd > valueStart ? loader.symbols.getCharArrayIndex___3BII(bytes, valueStart, valueEnd) : 0;
        properties.addProperty(loader.symbols.intern(key), value);
    }
}
