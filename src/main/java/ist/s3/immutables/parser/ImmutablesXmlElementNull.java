/*
 * The <null> tag (kind 2) keeps its id and private attributes, each 0 when absent.
 */
package ist.s3.immutables.parser;

public class ImmutablesXmlElementNull extends ImmutablesXmlTag {
    public int id;
    public int _private;

    public ImmutablesXmlElementNull(int attributes) {
        super(2, attributes);
        id = attribute(ATTR_ID);
        _private = attribute(ATTR_PRIVATE);
    }
}
