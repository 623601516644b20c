package ist.s3.immutables.parser;

public class ImmutablesXmlElementObjectAlias extends ImmutablesXmlTag {
    public int id;
}
