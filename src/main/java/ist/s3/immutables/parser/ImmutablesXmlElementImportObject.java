package ist.s3.immutables.parser;

public class ImmutablesXmlElementImportObject extends ImmutablesXmlTag {
    public int id;
}
