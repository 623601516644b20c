/*
 * The <class> tag (kind 3); its id field hides the inherited kind, and each attribute is a host
 * char array or 0.
 */
package ist.s3.immutables.parser;

public class ImmutablesXmlElementClass extends ImmutablesXmlTag {
    public int id;
    public int type;
    public int loader;
    public int _private;

    public ImmutablesXmlElementClass(int attributes) {
        super(3, attributes);
        id = attribute(ATTR_ID);
        type = attribute(ATTR_TYPE);
        loader = attribute(ATTR_LOADER);
        _private = attribute(ATTR_PRIVATE);
    }
}
