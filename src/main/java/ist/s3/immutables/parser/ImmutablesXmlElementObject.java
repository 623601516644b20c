/*
 * The <object> tag (kind 9) keeps id, type and private attributes; the id field hides the
 * inherited tag kind.
 */
package ist.s3.immutables.parser;

public class ImmutablesXmlElementObject extends ImmutablesXmlTag {
    public int id;
    public int type;
    public int _private;

    public ImmutablesXmlElementObject(int attributes) {
        super(9, attributes);
        id = attribute(ATTR_ID);
        type = attribute(ATTR_TYPE);
        _private = attribute(ATTR_PRIVATE);
    }
}
