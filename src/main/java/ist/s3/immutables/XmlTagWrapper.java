package ist.s3.immutables;

import ist.s3.immutables.parser.ImmutablesXmlTag;

/** Holds a tag (not owned: dispose leaves it alone). */
public class XmlTagWrapper extends iceTea.lang.Object {
    public ImmutablesXmlTag realXmlTag;

    public XmlTagWrapper(ImmutablesXmlTag tag) {
        this.realXmlTag = tag;
    }

    public ImmutablesXmlTag getXmlTag() {
        return realXmlTag;
    }
}
