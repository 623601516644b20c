/*
 * Base visitor for one phase over a file's top-level elements. Each hook does nothing, so a
 * subclass overrides only the element kinds its phase handles and the rest pass silently.
 */
package ist.s3.immutables;

import ist.s3.immutables.parser.ImmutablesXmlElementArray;
import ist.s3.immutables.parser.ImmutablesXmlElementClass;
import ist.s3.immutables.parser.ImmutablesXmlElementImportObject;
import ist.s3.immutables.parser.ImmutablesXmlElementNull;
import ist.s3.immutables.parser.ImmutablesXmlElementObject;
import ist.s3.immutables.parser.ImmutablesXmlElementObjectAlias;
import ist.s3.immutables.parser.ImmutablesXmlElementString;

/** One phase over the top-level elements of a file (ImmutablesFileInfo.browseXmlElements); nothing by default. */
public abstract class ImmutablesXmlGenerator extends iceTea.lang.Object {
    /**
     * Hooks exist for seven of the twelve kinds in ELEMENTS; field, refField, elem, refElem and
     * immutables have none.
     */
    public void generateObject(ImmutablesXmlElementObject tag) {
    }

    public void generateClass(ImmutablesXmlElementClass tag) {
    }

    public void generateString(ImmutablesXmlElementString tag) {
    }

    public void generateNull(ImmutablesXmlElementNull tag) {
    }

    public void generateImportObject(ImmutablesXmlElementImportObject tag) {
    }

    public void generateObjectAlias(ImmutablesXmlElementObjectAlias tag) {
    }

    public void generateArray(ImmutablesXmlElementArray tag) {
    }
}
