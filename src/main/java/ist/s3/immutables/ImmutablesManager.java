package ist.s3.immutables;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import iceTea.lang.support.IceteaStringSupport;
import ist.s3.immutables.errors.ImmutablesErrors;
import ist.s3.immutables.parser.ImmutablesXmlElementImportObject;
import ist.s3.immutables.parser.ImmutablesXmlElementObjectAlias;
import ist.s3.immutables.parser.ImmutablesXmlParser;
import ist.s3.load.Loader;
import ist.s3.load.ParsedPropertyListFileListener;
import ist.s3.symbols.SymbolsTable;
import ist.tools.IntToIntTable;
import ist.tools.IntToObjectTable;

/**
 * The immutables of a loader: the XML files named in the *.immutables.list files of its class path, created
 * at the first getOrCreate (which throws ImmutableLoadingException.LoadingAbort after printing an error).
 * Ids (symbols) are global to the loader; a file sees its own ids and the public ids it imports.
 */
public class ImmutablesManager extends iceTea.lang.Object implements ParsedPropertyListFileListener {
    private static final IntToObjectTable Managers = new IntToObjectTable();
    private final Loader loader;
    private final SymbolsTable symbols;
    /** Symbol of an id (or alias) -> the file that introduces it. */
    private final IntToObjectTable ids = new IntToObjectTable();
    /** Symbol of a private id -> 1. */
    private final IntToIntTable privates = new IntToIntTable();
    /** Symbols of the file names found in the *.immutables.list files, in order. */
    private final IntToIntTable fileNames = new IntToIntTable();

    private ImmutablesManager(Loader loader) {
        this.loader = loader;
        this.symbols = loader.symbols;
    }

    public static ImmutablesManager getOrCreate(Loader loader) {
        ImmutablesManager manager = (ImmutablesManager) Managers.at(loader.loaderId);
        if (manager == null) {
            manager = new ImmutablesManager(loader);
            Managers.atPut(loader.loaderId, manager);
            manager.loadAll();
        }
        return manager;
    }

    public void propertyParsed(Loader loader, int bytes, int keyStart, int keyEnd, int valueStart, int valueEnd) {
        if (keyStart < keyEnd && Memories.byteMemory[bytes + keyStart] == '/') {
            keyStart++;
        }
        if (keyStart < keyEnd) {
            fileNames.atPut(symbols.getCharArrayIndex___3BII(bytes, keyStart, keyEnd), 1);
        }
    }

    private void loadAll() {
        loader.parsePropertiesFiles(IceteaStringSupport.internString(".immutables.list"), this);
        int names = fileNames.keys();
        int n = Memories.intMemory[names - 4 >> 2];
        ImmutablesFileInfo[] files = new ImmutablesFileInfo[n];
        try {
            for (int i = 0; i < n; i++) {
                files[i] = parse(Memories.intMemory[names + i * 4 >> 2], i);
            }
            for (int i = 0; i < n; i++) {
                check(files[i].createObjects(), files[i]);
            }
            for (int i = 0; i < n; i++) {
                check(files[i].resolveAliases(), files[i]);
            }
            for (int i = 0; i < n; i++) {
                check(files[i].link(), files[i]);
            }
        } finally {
            for (int i = 0; i < n; i++) {
                if (files[i] != null) {
                    files[i].dispose();
                }
            }
            IceteaRuntimeSupport.free(names);
        }
    }

    private ImmutablesFileInfo parse(int name, int index) {
        int bytes = IceteaRuntimeSupport.allocateArrayNoInit(symbols.charsLength(name), 1);
        symbols.bytes__I_3B(name, bytes);
        iceTea.lang.String pathname = new iceTea.lang.String(bytes, null);
        ImmutablesFileInfo file = new ImmutablesFileInfo(loader, pathname, index);
        pathname.dispose();
        int data = loader.loadFile___3B(bytes);
        IceteaRuntimeSupport.free(bytes);
        if (data == 0) {
            ImmutablesErrors.errorFileNotFound(file);
            throw ImmutableLoadingException.LoadingAbort;
        }
        file.setDataFileContent(data);
        file.setRootTag(new XmlTagWrapper(ImmutablesXmlParser.parse(file)));
        return file;
    }

    private void check(boolean ok, ImmutablesFileInfo file) {
        if (!ok) {
            ImmutablesErrors.errorPendingException(file);
        }
        if (ImmutablesErrors.Count > 0) {
            throw ImmutableLoadingException.LoadingAbort;
        }
    }

    /** Registers the object (0 for a null) of the id; returns the id's symbol. */
    public int atPutOn(int id, int object, ImmutablesFileInfo file, XmlTagWrapper tag, boolean isPrivate) {
        int key = symbols.getCharArrayIndex___3C(id);
        if (ids.at(key) != null) {
            ImmutablesErrors.errorDuplicateId(id, file, tag.getXmlTag());
            throw ImmutableLoadingException.LoadingAbort;
        }
        ids.atPut(key, file);
        if (isPrivate) {
            privates.atPut(key, 1);
        }
        loader.addImmutable(key, object, isPrivate);
        return key;
    }

    public Loader getLoader() {
        return loader;
    }

    /** The value of a private attribute: true when "true". */
    public boolean isPrivate(int value) {
        return value != 0 && symbols.getCharArrayIndex___3C(value) == symbols.intern("true");
    }

    /** The object of the id seen from the file: -1 when unknown or not visible, 0 for a null. */
    public int at(int key, ImmutablesFileInfo file) {
        ImmutablesFileInfo owner = (ImmutablesFileInfo) ids.at(key);
        if (owner == null || (owner != file && (privates.at(key) != 0 || file.getObjectImport(key) == null)) || !loader.isImmutableDefined(key)) {
            return -1;
        }
        return loader.getImmutable(key);
    }

    /** An alias is a new id of the file (an import needs nothing here). */
    public void addImport(int key, ImmutablesFileInfo file) {
        ImmutablesXmlElementObjectAlias alias = file.getObjectAlias(key);
        if (alias != null) {
            if (ids.at(key) != null) {
                ImmutablesErrors.errorDuplicateAlias(alias.id, file, alias);
                throw ImmutableLoadingException.LoadingAbort;
            }
            ids.atPut(key, file);
        }
    }

    public void checkImport(ImmutablesXmlElementImportObject tag, ImmutablesFileInfo file) {
        int key = symbols.getCharArrayIndex___3C(tag.id);
        if (ids.at(key) == null || (ids.at(key) != file && privates.at(key) != 0)) {
            ImmutablesErrors.errorUnknownIdAt(tag.id, tag.id, file, tag);
            throw ImmutableLoadingException.LoadingAbort;
        }
    }

    /** Gives the alias the object of its ref (an alias of an alias of another file is resolved first). */
    public void resolveAlias(ImmutablesXmlElementObjectAlias tag, ImmutablesFileInfo file, int depth) {
        int key = symbols.getCharArrayIndex___3C(tag.id);
        if (loader.isImmutableDefined(key)) {
            return;
        }
        int target = symbols.getCharArrayIndex___3C(tag.ref);
        ImmutablesFileInfo owner = (ImmutablesFileInfo) ids.at(target);
        ImmutablesXmlElementObjectAlias next = owner == null ? null : owner.getObjectAlias(target);
        if (next != null && depth < 32) {
            resolveAlias(next, owner, depth + 1);
        }
        int object = at(target, file);
        if (object == -1) {
            ImmutablesErrors.errorUnknownIdAt(tag.id, tag.ref, file, tag);
            throw ImmutableLoadingException.LoadingAbort;
        }
        loader.addImmutable(key, object, false);
    }
}
