package ist.s3.immutables;

import ist.s3.immutables.parser.ImmutablesXmlTag;

public class XmlTagWrapper extends iceTea.lang.Object {
    public ImmutablesXmlTag realXmlTag;
    public XmlTagWrapper(ImmutablesXmlTag a0) {
    }
    public ImmutablesXmlTag getXmlTag() {
        throw new UnsupportedOperationException("XmlTagWrapper.getXmlTag");
    }
}
