package ist.s3.load;

import ist.s3.S3Properties;

public class ParsedTypeFileListener extends AbstractParsedPropertyToPropertiesListener {
    public ParsedTypeFileListener(S3Properties a0) {
    }
}
