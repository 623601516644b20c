package ist.s3.immutables.parser;

public class ImmutablesXmlElementRefElem extends ImmutablesXmlTag {
    public int ref;
}
