package ist.s3.immutables.parser;

public class ImmutablesXmlElementNull extends ImmutablesXmlTag {
    public int id;
    public int _private;
}
