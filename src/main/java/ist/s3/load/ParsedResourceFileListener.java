package ist.s3.load;

import ist.s3.S3Properties;

/** Entries of *.resources.list: resource paths as in the class path ("com/x/a.png"; a leading '/' is dropped). */
public class ParsedResourceFileListener extends AbstractParsedPropertyToPropertiesListener {
    public ParsedResourceFileListener(S3Properties resources) {
        super(resources);
    }

    protected java.lang.String normalize(java.lang.String key) {
        return key.startsWith("/") ? key.substring(1) : key;
    }
}
