package ist.s3.immutables.parser;

public class ImmutablesXmlTag extends iceTea.lang.Object {
    public int id;
    public ImmutablesXmlTag firstChild;
    public ImmutablesXmlTag nextBrother;
    public void disposeSubTree() {
        throw new UnsupportedOperationException("ImmutablesXmlTag.disposeSubTree");
    }
}
