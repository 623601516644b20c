package ist.s3.immutables.parser;

public class ImmutablesXmlElementElem extends ImmutablesXmlTag {
    public int value;
}
