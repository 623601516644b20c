package ist.s3.load;

/** Told of each entry of a property list file: key = bytes[keyStart, keyEnd), value = bytes[valueStart, valueEnd) (maybe empty). */
public interface ParsedPropertyListFileListener {
    void propertyParsed(Loader loader, int bytes, int keyStart, int keyEnd, int valueStart, int valueEnd);
}
