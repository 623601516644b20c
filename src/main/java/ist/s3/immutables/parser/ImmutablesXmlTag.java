package ist.s3.immutables.parser;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

public class ImmutablesXmlTag extends iceTea.lang.Object implements ImmutablesXmlElementIds {
    /** Tag kind (index in ELEMENTS); the element classes hide it with their id attribute. */
    public int id;
    public ImmutablesXmlTag firstChild;
    public ImmutablesXmlTag nextBrother;
    public ImmutablesXmlTag parent;
    /** Host int array: the value of each attribute (a host char array), 0 when absent. */
    public int attributes;
    public int line;

    public ImmutablesXmlTag(int kind, int attributes) {
        this.id = kind;
        this.attributes = attributes;
    }

    public int attribute(int attribute) {
        return Memories.intMemory[attributes + attribute * 4 >> 2];
    }

    public void disposeSubTree() {
        for (ImmutablesXmlTag child = firstChild; child != null; child = child.nextBrother) {
            child.disposeSubTree();
        }
        firstChild = null;
        for (int i = ATTRIBUTES.length; --i >= 0;) {
            if (attribute(i) != 0) {
                IceteaRuntimeSupport.free(attribute(i));
            }
        }
        IceteaRuntimeSupport.free(attributes);
        attributes = 0;
    }
}
