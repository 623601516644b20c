/*
 * The <importObject> tag (kind 1); its id attribute hides the inherited kind.
 */
package ist.s3.immutables.parser;

public class ImmutablesXmlElementImportObject extends ImmutablesXmlTag {
    public int id;

    public ImmutablesXmlElementImportObject(int attributes) {
        super(1, attributes);
        id = attribute(ATTR_ID);
    }
}
