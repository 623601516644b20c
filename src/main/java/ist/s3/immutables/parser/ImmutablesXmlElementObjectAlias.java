/*
 * The <objectAlias> tag (kind 8) keeps its own id and the ref id it takes its object from.
 */
package ist.s3.immutables.parser;

public class ImmutablesXmlElementObjectAlias extends ImmutablesXmlTag {
    public int id;
    public int ref;

    public ImmutablesXmlElementObjectAlias(int attributes) {
        super(8, attributes);
        id = attribute(ATTR_ID);
        ref = attribute(ATTR_REF);
    }
}
