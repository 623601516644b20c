package ist.s3.load;

import ist.s3.S3Properties;

/** Entries of *.types.list: type names, kept dotted ("com.x.A", as Loader.isRequiredTypeNoArray looks them up). */
public class ParsedTypeFileListener extends AbstractParsedPropertyToPropertiesListener {
    public ParsedTypeFileListener(S3Properties requiredTypes) {
        super(requiredTypes);
    }

    protected java.lang.String normalize(java.lang.String key) {
        return key.replace('/', '.');
    }
}
