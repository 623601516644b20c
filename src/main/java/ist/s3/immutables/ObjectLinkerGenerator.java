/*
 * Third phase over a file's top-level elements: linkObject and linkArray give objects and arrays
 * their reference fields and elements, and every other kind is skipped.
 */
package ist.s3.immutables;

import ist.s3.immutables.parser.ImmutablesXmlElementArray;
import ist.s3.immutables.parser.ImmutablesXmlElementObject;

/** Phase 3: sets the reference fields and elements. */
public class ObjectLinkerGenerator extends ImmutablesXmlGenerator {
    private final ImmutablesFileInfo file;

    public ObjectLinkerGenerator(ImmutablesFileInfo file) {
        this.file = file;
    }

    public void generateObject(ImmutablesXmlElementObject tag) {
        file.linkObject(tag);
    }

    public void generateArray(ImmutablesXmlElementArray tag) {
        file.linkArray(tag);
    }
}
