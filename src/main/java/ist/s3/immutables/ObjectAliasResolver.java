/*
 * Second phase for one file: checkImport validates the import tags, and alias tags get their
 * objects through resolveAlias; other kinds are ignored.
 */
package ist.s3.immutables;

import ist.s3.immutables.parser.ImmutablesXmlElementImportObject;
import ist.s3.immutables.parser.ImmutablesXmlElementObjectAlias;

/** Phase 2: checks the imports, gives the aliases their objects. */
public class ObjectAliasResolver extends ImmutablesXmlGenerator {
    private final ImmutablesManager manager;
    private final ImmutablesFileInfo file;

    public ObjectAliasResolver(ImmutablesManager manager, ImmutablesFileInfo file) {
        this.manager = manager;
        this.file = file;
    }

    public void generateImportObject(ImmutablesXmlElementImportObject tag) {
        manager.checkImport(tag, file);
    }

    public void generateObjectAlias(ImmutablesXmlElementObjectAlias tag) {
        // Depth starts at 0; resolveAlias follows aliases of aliases only while depth is below 32.
        manager.resolveAlias(tag, file, 0);
    }
}
