package ist.s3.load;

import ist.s3.S3Properties;

public class ParsedResourceFileListener extends AbstractParsedPropertyToPropertiesListener {
    public ParsedResourceFileListener(S3Properties a0) {
    }
}
