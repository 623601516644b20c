/*
 * Builds objects in an immutable memory area from the parsed XML tag tree of one file, and
 * registers each one under its textual id with a shared manager. Three passes (createObjects,
 * resolveAliases and link) each walk the tag tree breadth-first through browseXmlElements and hand
 * each recognized tag to a different generator, which calls back into the add and link methods
 * here. Creation allocates objects, arrays, strings, nulls and class objects, then fills their
 * literal fields and elements. Linking looks up the pointers registered during creation and writes
 * reference fields and elements, so it skips any id that has no registered object. Errors are
 * reported through ImmutablesErrors and then end the load by throwing
 * ImmutableLoadingException.LoadingAbort.
 */
package ist.s3.immutables;

import iceTea.lang.Array;
import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

import ist.s3.S3;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.ObjectSP;
import ist.s3.immutables.errors.ImmutablesErrors;
import ist.s3.immutables.parser.ImmutablesXmlElementArray;
import ist.s3.immutables.parser.ImmutablesXmlElementClass;
import ist.s3.immutables.parser.ImmutablesXmlElementElem;
import ist.s3.immutables.parser.ImmutablesXmlElementField;
import ist.s3.immutables.parser.ImmutablesXmlElementIds;
import ist.s3.immutables.parser.ImmutablesXmlElementImportObject;
import ist.s3.immutables.parser.ImmutablesXmlElementNull;
import ist.s3.immutables.parser.ImmutablesXmlElementObject;
import ist.s3.immutables.parser.ImmutablesXmlElementObjectAlias;
import ist.s3.immutables.parser.ImmutablesXmlElementRefElem;
import ist.s3.immutables.parser.ImmutablesXmlElementRefField;
import ist.s3.immutables.parser.ImmutablesXmlElementString;
import ist.s3.immutables.parser.ImmutablesXmlTag;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.load.ArrayS3;
import ist.s3.load.FieldInfo;
import ist.s3.load.Loader;
import ist.s3.load.Type;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3Scheduler;
import ist.s3.tool.ParseNumber;
import ist.s3.tool.ParseType;
import ist.s3.tool.ParserException;
import ist.tools.IntToIntTable;
import ist.tools.IntToObjectTable;

/**
 * Per-file state for one load: the type alias table, object imports and aliases, the root tag, and
 * the list of id indexes this file introduced. Char arrays are passed around as raw int pointers,
 * and each array's length word sits four bytes before its data.
 */
public class ImmutablesFileInfo extends iceTea.lang.Object implements ImmutablesXmlElementIds {

    /** Id of the parsed file.*/
    public final int id;

    /** Pathname of the parsed file.*/
    public iceTea.lang.String pathname;

    /** A pointer to the buffer containing the content of the parsed file.*/
    public int dataFileContent;

    /** The Immutables manager*/
    public ImmutablesManager manager;
    /** The S3 symbols table*/
    public SymbolsTable symbols;
    /** Alias for types.*/
    public IntToIntTable alias;
    /** The root Xml tag of the parsed file.*/
    public ImmutablesXmlTag rootTag;
    /** List object importations.*/
    public IntToObjectTable objectImports;
    /** List of object aliases.*/
    public IntToObjectTable objectAliases;
    /** Ids introduced in the file.*/
    private int knownIds;
    /** Set of separators to browse when parsing the file.*/
    public static int SeparatorsList;
    /**
     * Kernel type id of java.lang.String. setLiteralField and initializeArray compare descriptor
     * ids against it, and fields or elements that match get an interned string.
     */
    public int javaLangStringTypeId;
    /**
     * Kernel type id of java.lang.Object; fields and elements of this type also receive interned
     * strings built from their literal text.
     */
    public int javaLangObjectTypeId;

    /**
     * Runs the id-only constructor first, then keeps a new String built from the given path, which
     * dispose releases.
     */
    public ImmutablesFileInfo(Loader loader, iceTea.lang.String pathname, int id) {
        this(loader, id);
        this.pathname = new iceTea.lang.String(pathname);
    }

    public ImmutablesFileInfo(Loader loader, int id) {
        super();
        // Every registration and lookup below goes through this manager, obtained for the given
        // loader.
        this.manager = ImmutablesManager.getOrCreate(loader);
        this.symbols = S3.INSTANCE.symbols;
        Loader kernelLoader = S3.INSTANCE.kernelLoader;
        // The result is dereferenced directly, so the kernel loader must already know both types
        // when a file is constructed.
        javaLangStringTypeId = kernelLoader.lookForAnyTypeNamed(JavaSymbols.JavaLangString, false).id;
        javaLangObjectTypeId = kernelLoader.lookForAnyTypeNamed(JavaSymbols.JavaLangObject, false).id;
        this.objectAliases = new IntToObjectTable();
        this.objectImports = new IntToObjectTable();
        this.alias = new IntToIntTable();
        this.id = id;
        // Starts as an empty native array of 4-byte slots. Its element count lives in the word
        // before the data, and addId grows it one slot at a time.
        this.knownIds = IceteaRuntimeSupport.allocateArray(0, 4);
    }

    @Override
    public void dispose() {
        manager = null;
        symbols = null;
        if (alias != null) {
            alias.dispose();
            alias = null;
        }
        if (pathname != null) {
            pathname.dispose();
            pathname = null;
        }
        if (dataFileContent != 0) {
            IceteaRuntimeSupport.free(dataFileContent);
        }
        if (this.rootTag != null) {
            rootTag.disposeSubTree();
            rootTag = null;
        }
        if (this.objectAliases != null) {
            objectAliases.dispose();
            objectAliases = null;
        }
        if (this.objectImports != null) {
            objectImports.dispose();
            objectImports = null;
        }
        if (knownIds != 0) {
            IceteaRuntimeSupport.free(knownIds);
            knownIds = 0;
        }
    }

    /**
     * Counterpart of i2j_clinitCall; releases the static separator buffer shared by all instances.
     */
    public static void freeImmutablesFileInfo() {
        IceteaRuntimeSupport.free(SeparatorsList);
    }

    /**
     * Finds the field by the symbol index of its name in the given type, parses the text value for
     * the field's base type and writes it at objAddr plus the field offset. Returns false only
     * when no such field exists. A found reference field that is neither String nor Object is left
     * untouched but still reported as set. Parse failures propagate as ParserException to the
     * caller.
     */
    public boolean setLiteralField(XmlTagWrapper tag, Type type, int objAddr, int fieldName, int fieldValue) throws ParserException {
        // The name's length is read from the word at fieldName - 4. Memory indexes are byte
        // addresses shifted right by 2 to reach int slots.
        int index = symbols.getCharArrayIndex___3CII(fieldName, 0, Memories.intMemory[(fieldName - 4) >> 2]);
        FieldInfo fieldInfo = type.lookForInstanceFieldFromName(index);
        if (fieldInfo != null) {
            long offset = fieldInfo.addr;
            int typeId = fieldInfo.descriptorId();
            if (!fieldInfo.isReference) {
                // base types are identified by negative descriptor ids
                switch (typeId) {
                    case -4:
                        boolean bo = ParseNumber.parseBoolean(fieldValue, 0, Memories.intMemory[(fieldValue - 4) >> 2]);
                        // Boolean, byte, char, short, int and float each fill one 32-bit slot;
                        // long and double use setLong for a 64-bit write. For example, a field at
                        // offset 16 in an object at 0x1000 is written to intMemory[0x1010 >> 2],
                        // which is intMemory[1028].
                        Memories.intMemory[(int) (objAddr + offset) >> 2] = bo ? 1 : 0;
                        break;
                    case -8:
                        byte b = ParseNumber.decodeByte(fieldValue);
                        Memories.intMemory[(int) (objAddr + offset) >> 2] = b;
                        break;
                    case -5:
                        char ch = ParseNumber.parseChar(fieldValue, 0, Memories.intMemory[(fieldValue - 4) >> 2]);
                        Memories.intMemory[(int) (objAddr + offset) >> 2] = ch;
                        break;
                    case -9:
                        short s = ParseNumber.decodeShort(fieldValue);
                        Memories.intMemory[(int) (objAddr + offset) >> 2] = s;
                        break;
                    case -10:
                        int i = ParseNumber.decodeInt(fieldValue);
                        Memories.intMemory[(int) (objAddr + offset) >> 2] = i;
                        break;
                    case -11:
                        long l = ParseNumber.decodeLong___3C(fieldValue);
                        Memories.setLong((int) (objAddr + offset), l);
                        break;
                    case -6:
                        float f = ParseNumber.parseFloat(fieldValue, 0, Memories.intMemory[(fieldValue - 4) >> 2]);
                        // The float is stored as its raw IEEE bits, so the slot holds the exact
                        // value rather than a converted integer.
                        Memories.intMemory[(int) (objAddr + offset) >> 2] = iceTea.lang.Float.floatToIntBits(f);
                        break;
                    case -7:
                        double d = ParseNumber.parseDouble(fieldValue, 0, Memories.intMemory[(fieldValue - 4) >> 2]);
                        Memories.setLong((int) (objAddr + offset), iceTea.lang.Double.doubleToLongBits(d));
                        break;
                    default:
                        break;
                }
            } else if (typeId == javaLangStringTypeId || typeId == javaLangObjectTypeId) {
                setStringField(tag, objAddr, offset, fieldValue);
            }
            return true;
        }
        return false;
    }

    /**
     * The buffer becomes owned by this object and is freed in dispose.
     */
    public void setDataFileContent(int data) {
        this.dataFileContent = data;
    }

    /**
     * The generator is allocated in the thread's alloca area. i2j_return releases that area back
     * to the saved pointer and returns the walk's result, which is false if a pending exception
     * stopped the walk.
     */
    public boolean createObjects() {
        int i2j_allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        ObjectGenerator generator = (ObjectGenerator) icetea.os.Thread.currentThread().alloca(new ObjectGenerator(this));
        return IceteaRuntimeSupport.i2j_return(browseXmlElements(generator), i2j_allocaPtr);
    }

    /**
     * Same pattern as createObjects; this resolver also needs the manager.
     */
    public boolean resolveAliases() {
        int i2j_allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        ObjectAliasResolver resolver = (ObjectAliasResolver) icetea.os.Thread.currentThread().alloca(new ObjectAliasResolver(manager, this));
        return IceteaRuntimeSupport.i2j_return(browseXmlElements(resolver), i2j_allocaPtr);
    }

    /**
     * Same pattern, with the linker generator that fills reference fields and elements of objects
     * already registered.
     */
    public boolean link() {
        int i2j_allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        ObjectLinkerGenerator linker = (ObjectLinkerGenerator) icetea.os.Thread.currentThread().alloca(new ObjectLinkerGenerator(this));
        return IceteaRuntimeSupport.i2j_return(browseXmlElements(linker), i2j_allocaPtr);
    }

    /**
     * Visits tags breadth-first from rootTag. Tags with recognized ids (object, class, string,
     * null, import, alias and array) go to the generator, and children are queued only for other
     * tags, so the children of a recognized tag are never visited here. Returns false as soon as
     * the current thread has a pending exception after a dispatch. Returns true once the queue
     * drains or a null tag is taken.
     */
    public boolean browseXmlElements(ImmutablesXmlGenerator generator) {
        int i2j_allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        ImmutablesXmlTag root = this.rootTag;
        // readPtr is the next slot to take and writePtr the next free slot. Equal pointers mean
        // the queue is empty, so the buffer is grown the moment a write makes them equal.
        int readPtr = 0;
        int writePtr = 0;
        // breadth-first walk using a growable ring buffer
        ImmutablesXmlTag walk[] = (ImmutablesXmlTag[]) icetea.os.Thread.currentThread().allocaArray(new ImmutablesXmlTag[5]);
        walk[writePtr++] = root;
        while (readPtr != writePtr) {
            ImmutablesXmlTag currentTag = walk[readPtr++];
            if (readPtr == walk.length) {
                readPtr = 0;
            }
            // A null root therefore ends the walk at once with true.
            if (currentTag == null) {
                break;
            }
            boolean browseChildren = false;
            switch (currentTag.id) {
                case 9:
                    generator.generateObject((ImmutablesXmlElementObject) currentTag);
                    break;
                case 3:
                    generator.generateClass((ImmutablesXmlElementClass) currentTag);
                    break;
                case 4:
                    generator.generateString((ImmutablesXmlElementString) currentTag);
                    break;
                case 2:
                    generator.generateNull((ImmutablesXmlElementNull) currentTag);
                    break;
                case 1:
                    generator.generateImportObject((ImmutablesXmlElementImportObject) currentTag);
                    break;
                case 8:
                    generator.generateObjectAlias((ImmutablesXmlElementObjectAlias) currentTag);
                    break;
                case 5:
                    generator.generateArray((ImmutablesXmlElementArray) currentTag);
                    break;
                default:
                    browseChildren = true;
                    break;
            }
            // Checked after every dispatch, so a generator that raised an exception stops the pass
            // before more tags are handled.
            if (S3Scheduler.currentThread().exceptionCheck()) {
                return IceteaRuntimeSupport.i2j_return(false, i2j_allocaPtr);
            }
            if (browseChildren) {
                for (currentTag = currentTag.firstChild; currentTag != null; currentTag = currentTag.nextBrother) {
                    walk[writePtr++] = currentTag;
                    int length = walk.length;
                    if (writePtr == length) {
                        writePtr = 0;
                    }
                    // The queue is full, so it is copied into twice the size with the oldest entry
                    // first. Example: length 5, readPtr 2 and writePtr wrapped to 2. Slots 2..4
                    // move to 0..2 and slots 0..1 move to 3..4, leaving writePtr 3+2=5 and readPtr
                    // 0 in a 10-slot array.
                    if (writePtr == readPtr) {
                        ImmutablesXmlTag newContent[] = (ImmutablesXmlTag[]) icetea.os.Thread.currentThread().allocaArray(new ImmutablesXmlTag[length << 1]);

                        int newWritePtr = length - readPtr;
                        System.arraycopy(walk, readPtr, newContent, 0, newWritePtr);
                        // Copies writePtr + 1 slots; the extra slot lands at the new writePtr and
                        // is overwritten by the next write.
                        System.arraycopy(walk, 0, newContent, newWritePtr, writePtr + 1);
                        walk = newContent;
                        writePtr = newWritePtr + writePtr;
                        readPtr = 0;
                    }
                }
            }
        }
        return IceteaRuntimeSupport.i2j_return(true, i2j_allocaPtr);
    }

    public void setRootTag(XmlTagWrapper tag) {
        // browseXmlElements starts from this tag, so it must be set before any pass runs.
        this.rootTag = tag.getXmlTag();
    }

    /**
     * Maps the symbol index of the alias id to the symbol index of its type text. It first checks
     * that the text resolves to a known type, and getTypeFromCharArray aborts otherwise. A second
     * alias with the same id aborts the load, and the alias key is also recorded in knownIds.
     */
    public void addTypeAlias(ImmutablesXmlElementClass tag) {
        int id = tag.id;
        int typeName = tag.type;
        int key = symbols.getCharArrayIndex___3CII(id, 0, Memories.intMemory[(id - 4) >> 2]);
        // A zero from the table means there is no entry yet.
        if (alias.at(key) != 0) {
            ImmutablesErrors.errorDuplicateAlias(id, this, tag);
            throw ImmutableLoadingException.LoadingAbort;
        }
        Type type = getTypeFromCharArray(typeName, tag);
        if (type != null) {
            alias.atPut(key, symbols.getCharArrayIndex___3CII(typeName, 0, Memories.intMemory[(typeName - 4) >> 2]));
            addId(key);
        }
    }

    /**
     * Allocates and fills the object, then registers its pointer with the manager under the tag id
     * together with the private flag, and records the returned id index. When createObject returns
     * -1 its error has already been reported and nothing is registered.
     */
    public void addObject(ImmutablesXmlElementObject tag) {
        int i2j_allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        int id = tag.id;
        int ptr = createObject(tag);
        if (ptr == -1) {
            // Every exit path frees alloca objects back to the saved pointer, including the
            // wrapper created below.
            icetea.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
            return;
        }
        XmlTagWrapper tagWrapper = (XmlTagWrapper) icetea.os.Thread.currentThread().alloca(new XmlTagWrapper(tag));
        int idIndex = manager.atPutOn(id, ptr, this, tagWrapper, isPrivate(tag._private));
        addId(idIndex);
        icetea.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
    }

    /**
     * Registers the id with pointer 0. resolveReference___3CI later accepts 0 for any expected
     * type, because it skips the cast test for that value.
     */
    public void addNull(ImmutablesXmlElementNull tag) {
        int i2j_allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        int id = tag.id;
        XmlTagWrapper tagWrapper = (XmlTagWrapper) icetea.os.Thread.currentThread().alloca(new XmlTagWrapper(tag));
        int idIndex = manager.atPutOn(id, 0, this, tagWrapper, isPrivate(tag._private));
        addId(idIndex);
        icetea.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
    }

    /**
     * Uses the number of children as the element count. An optional length attribute (0 when
     * absent) must parse as an int equal to that count, so length "3" with two children aborts. It
     * then resolves the array type, runs class initialization if needed, rejects non-array types,
     * and creates, fills and registers the array.
     */
    public void addArray(ImmutablesXmlElementArray array) {
        int i2j_allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        int id = array.id;
        int length = array.length;
        int typeCarray = array.type;
        // Counts every child, not only literal elements, so reference elements also get a slot for
        // linkArray to fill.
        int nbElements = getArrayLength(array);
        if (length != 0) {
            boolean lengthError = false;
            try {
                int lengthValue = ParseNumber.parseInt___3CII(length, 0, Memories.intMemory[(length - 4) >> 2]);
                if (lengthValue != nbElements) {
                    lengthError = true;
                }
            } catch (ParserException e) {
                lengthError = true;
            }
            if (lengthError) {
                ImmutablesErrors.errorInvalidArrayLength(id, this, array);
                throw ImmutableLoadingException.LoadingAbort;
            }
        }
        Type type = getTypeFromCharArray(typeCarray, array);

        if (type.needsInitialization()) {
            S3Scheduler.currentThread().classInitialize(type);
        }

        if (type == null) {
            icetea.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
            return;
        }
        if (!type.isArray()) {
            ImmutablesErrors.errorArrayExpected(array.id, this, array);
            throw ImmutableLoadingException.LoadingAbort;
        }
        // The element type id comes from the array type. If creation fails (0 or -1), nothing is
        // registered.
        int ptr = createArray(type.id, ((ArrayS3) type).elementsTypeId(), nbElements, array);
        if (ptr == -1 || ptr == 0) {
            icetea.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
            return;
        }
        XmlTagWrapper tagWrapper = (XmlTagWrapper) icetea.os.Thread.currentThread().alloca(new XmlTagWrapper(array));
        int idIndex = manager.atPutOn(id, ptr, this, tagWrapper, isPrivate(array._private));
        addId(idIndex);
        icetea.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
    }

    /**
     * Allocates the array in the immutable area through the manager's loader, using the element
     * type id and length. Returns 0 when allocation fails; otherwise it writes the literal
     * elements before returning the pointer.
     */
    private int createArray(int classId, int elementsId, int length, ImmutablesXmlElementArray tag) {
        int ptr = NativeInterface.newArray(this.manager.getLoader(), elementsId, length, 0, Allocator.IMMUTABLE_AREA);
        if (ptr == 0) {
            return 0;
        }
        initializeArray(ptr, elementsId, tag, length);
        return ptr;
    }

    /**
     * Counts the direct children of the tag; a tag with no children gives 0.
     */
    public int getArrayLength(ImmutablesXmlElementArray tag) {
        int nbElements = 0;
        for (ImmutablesXmlTag eltTag = tag.firstChild; eltTag != null; eltTag = eltTag.nextBrother) {
            nbElements++;
        }
        return nbElements;
    }

    /**
     * Walks the children with an index that advances for every child. Only literal element tags
     * (id 7) are written, and other children keep their slot for linkArray. String and Object
     * elements get interned strings at byte offset 76 + 4*index, so index 2 lands at 84. Base-type
     * values go through NativeInterface by index, with longs and doubles using the 64-bit variant.
     * A parse failure aborts with an invalid value error.
     */
    public void initializeArray(int ptr, int elementsId, ImmutablesXmlElementArray tag, int length) {
        int i2j_allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        ImmutablesXmlTag currentElt = tag.firstChild;
        XmlTagWrapper tagWrapper = (XmlTagWrapper) icetea.os.Thread.currentThread().alloca(new XmlTagWrapper(null));
        ImmutablesXmlElementElem literalElt = null;
        try {
            int eltValue;
            int index = 0;
            for (; currentElt != null; currentElt = currentElt.nextBrother) {
                // The wrapper is retargeted on each iteration, so an out-of-memory error from
                // setStringField points at the current element.
                tagWrapper.realXmlTag = currentElt;
                if (currentElt.id == 7) {
                    literalElt = (ImmutablesXmlElementElem) currentElt;
                    eltValue = literalElt.value;
                    if (elementsId == javaLangStringTypeId || elementsId == javaLangObjectTypeId) {
                        setStringField(tagWrapper, ptr, 12 + 64 + (index * 4), eltValue);
                    } else {
                        switch (elementsId) {
                            case -4:
                                boolean bo = ParseNumber.parseBoolean(eltValue, 0, Memories.intMemory[(eltValue - 4) >> 2]);
                                NativeInterface.putIntValueIntoArrayAtIndex(ptr, index, elementsId, bo ? 1 : 0);
                                break;
                            case -8:
                                byte b = ParseNumber.decodeByte(eltValue);
                                NativeInterface.putIntValueIntoArrayAtIndex(ptr, index, elementsId, b);
                                break;
                            case -5:
                                int c = ParseNumber.parseChar(eltValue, 0, Memories.intMemory[(eltValue - 4) >> 2]);
                                NativeInterface.putIntValueIntoArrayAtIndex(ptr, index, elementsId, c);
                                break;
                            case -9:
                                short s = ParseNumber.decodeShort(eltValue);
                                NativeInterface.putIntValueIntoArrayAtIndex(ptr, index, elementsId, s);
                                break;
                            case -10:
                                int i = ParseNumber.decodeInt(eltValue);
                                NativeInterface.putIntValueIntoArrayAtIndex(ptr, index, elementsId, i);
                                break;
                            case -11:
                                long l = ParseNumber.decodeLong___3C(eltValue);
                                NativeInterface.putLongValueIntoArrayAtIndex(ptr, index, l);
                                break;
                            case -6:
                                float f = ParseNumber.parseFloat(eltValue, 0, Memories.intMemory[(eltValue - 4) >> 2]);
                                NativeInterface.putIntValueIntoArrayAtIndex(ptr, index, elementsId, iceTea.lang.Float.floatToIntBits(f));
                                break;
                            case -7:
                                double d = ParseNumber.parseDouble(eltValue, 0, Memories.intMemory[(eltValue - 4) >> 2]);
                                NativeInterface.putLongValueIntoArrayAtIndex(ptr, index, iceTea.lang.Double.doubleToLongBits(d));
                                break;
                            default:
                                break;
                        }
                    }
                }
                index++;
            }
        } catch (ParserException e) {
            ImmutablesErrors.errorInvalidArrayValue(literalElt.value, this, literalElt);
            throw ImmutableLoadingException.LoadingAbort;
        }
        icetea.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
    }

    /**
     * Interns the value text through the loader and registers the resulting string pointer under
     * the tag id. The text length is read from the word just before the value.
     */
    public void addString(ImmutablesXmlElementString string) {
        int i2j_allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        int id = string.id;
        int value = string.value;
        int valueLength = Memories.intMemory[(value - 4) >> 2];
        int jstring = NativeInterface.internedString(manager.getLoader(), value, 0, valueLength);
        XmlTagWrapper tagWrapper = (XmlTagWrapper) icetea.os.Thread.currentThread().alloca(new XmlTagWrapper(string));
        int idIndex = manager.atPutOn(id, jstring, this, tagWrapper, isPrivate(string._private));
        addId(idIndex);
        icetea.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
    }

    /**
     * Resolves the class text and aborts on an unknown type. It then links the type and registers
     * its reified Java class object under the tag id; when reifiedJavaType is 0, nothing is
     * registered.
     */
    public void addClass(ImmutablesXmlElementClass clazz) {
        int i2j_allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        Type lookedType = getTypeFromCharArray(clazz.type, clazz);
        if (lookedType == null) {
            ImmutablesErrors.errorUnknownType(clazz.type, this, clazz);
            throw ImmutableLoadingException.LoadingAbort;
        }
        lookedType.link();
        int reifiedJavaType = lookedType.reifiedJavaType();
        if (reifiedJavaType != 0) {
            XmlTagWrapper tagWrapper = (XmlTagWrapper) icetea.os.Thread.currentThread().alloca(new XmlTagWrapper(clazz));
            int idIndex = manager.atPutOn(clazz.id, lookedType.reifiedJavaType(), this, tagWrapper, isPrivate(clazz._private));
            addId(idIndex);
        }
        icetea.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
    }

    /**
     * How the private attribute is read is left to the manager.
     */
    private boolean isPrivate(int _private) {
        return manager.isPrivate(_private);
    }

    /**
     * Parses the type text, then looks up its base name in this file's alias table. An alias
     * target is resolved recursively, so aliases can refer to other aliases. An array target
     * supplies its final element type and dimension count to the parser, and a non-array target
     * replaces the name. Never returns null: text that cannot be parsed, or a type the loader
     * cannot find, reports an error and throws LoadingAbort.
     */
    public Type getTypeFromCharArray(int typeName, ImmutablesXmlTag tag) {
        ParseType parser = new ParseType(symbols);
        boolean ok = parser.parseType(typeName);
        if (!ok) {
            ImmutablesErrors.errorUnknownType(typeName, this, tag);
            parser.dispose();
            throw ImmutableLoadingException.LoadingAbort;
        }
        int name = parser.typeName;
        int nameIndex = symbols.getCharArrayIndex___3CII(name, 0, Memories.intMemory[(name - 4) >> 2]);
        int typeFromAliasIndex = alias.at(nameIndex);
        if (typeFromAliasIndex != 0) {
            int size = symbols.charsLength(typeFromAliasIndex);
            // Temporary buffer of 2-byte chars holding the alias target text; it is freed right
            // after the recursive lookup.
            int typeAliasName = IceteaRuntimeSupport.allocateArrayNoInit(size, 2);
            symbols.chars__I_3C(typeFromAliasIndex, typeAliasName);
            Type typeAlias = getTypeFromCharArray(typeAliasName, tag);
            IceteaRuntimeSupport.free(typeAliasName);
            if (typeAlias.isArray()) {
                ArrayS3 array = (ArrayS3) typeAlias;
                int dimension = array.dimensions();
                int elementId = array.finalElementTypeId();
                // A negative element id denotes a base type, so it is substituted by id rather
                // than by name.
                if (elementId < 0) {
                    parser.replaceTypeNameByBaseType(elementId, dimension);
                } else {
                    Type eltType = manager.getLoader().getTypeFromId(elementId);
                    parser.replaceTypeName(eltType.name(), dimension);
                }
            } else {
                parser.replaceTypeName(typeFromAliasIndex, 0);
            }
        }
        int index = parser.getS3TypeNameIndex();
        Type type = manager.getLoader().lookForAnyTypeNamed(index, true);
        parser.dispose();
        if (type == null) {
            ImmutablesErrors.errorUnknownType(typeName, this, tag);
            throw ImmutableLoadingException.LoadingAbort;
        }
        return type;
    }

    /**
     * Returns the object address, or -1 on failure. Array and abstract types report an error and
     * return -1 without throwing. Space is allocated with the class instance size in the immutable
     * area, and a failed allocation also gives -1.
     */
    private int createObject(ImmutablesXmlElementObject tag) {
        int typeName = tag.type;
        int objectAddr = 0;
        Type type = getTypeFromCharArray(typeName, tag);
        if (type == null) {
            return -1;
        }
        if (type.isArray()) {
            ImmutablesErrors.errorNotArrayExpected(tag.id, this, tag);
            return -1;
        }
        if (type.isAbstract()) {
            ImmutablesErrors.errorNotAbstractClassExpected(tag.id, this, tag);
            return -1;
        }
        ist.s3.load.Class c = (ist.s3.load.Class) type;
        objectAddr = S3.INSTANCE.allocator.allocateObject(c.size, c.id, Allocator.IMMUTABLE_AREA);
        if (objectAddr == 0) {
            return -1;
        }
        if (initializeFieldsForClass(c, objectAddr, tag)) {
            return objectAddr;
        } else {
            return -1;
        }
    }

    /**
     * Writes each literal field child (id 11) through setLiteralField against the type chosen by
     * getFieldDeclarationType. An unknown field aborts, and a ParserException aborts with an
     * invalid value error naming the last field read. Other children are left for linkObject, and
     * every failure throws, so the method only ever returns true.
     */
    private boolean initializeFieldsForClass(ist.s3.load.Class c, int addr, ImmutablesXmlElementObject tag) {
        int i2j_allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        ImmutablesXmlTag currentField = tag.firstChild;
        int fieldName = 0;
        try {
            XmlTagWrapper tagWrapper = (XmlTagWrapper) icetea.os.Thread.currentThread().alloca(new XmlTagWrapper(null));
            for (; currentField != null; currentField = currentField.nextBrother) {
                tagWrapper.realXmlTag = currentField;
                if (currentField.id == 11) {
                    ImmutablesXmlElementField literalField = (ImmutablesXmlElementField) currentField;
                    fieldName = literalField.name;
                    int fieldValue = literalField.value;
                    int fieldType = literalField.type;
                    Type fieldDeclType = getFieldDeclarationType(c, tag.id, fieldType, fieldName,
                            literalField);
                    if (!setLiteralField(tagWrapper, fieldDeclType, addr, fieldName, fieldValue)) {
                        ImmutablesErrors.errorUnknownField(fieldName, this, currentField);
                        throw ImmutableLoadingException.LoadingAbort;
                    }
                }
            } // end for
        } catch (ParserException e) {
            ImmutablesErrors.errorInvalidValueForField(fieldName, this, currentField);
            throw ImmutableLoadingException.LoadingAbort;
        }
        return IceteaRuntimeSupport.i2j_return(true, i2j_allocaPtr);
    }

    /**
     * When the field has a type attribute (0 means absent), the field is looked up in that type
     * instead. The object must be castable to that type, for example a superclass that declares a
     * field of the same name. Otherwise the object's own class is used.
     */
    public Type getFieldDeclarationType(ist.s3.load.Class objectType, int objectID, int fieldTypeAttributeValue, int fieldName, ImmutablesXmlTag tag) {

        if (fieldTypeAttributeValue != 0) {
            Type fieldDeclType = getTypeFromCharArray(fieldTypeAttributeValue, tag);
            if (!objectType.checkcast(fieldDeclType)) {
                ImmutablesErrors.errorInvalidTypeAt(objectID, fieldName, this, tag);
                throw ImmutableLoadingException.LoadingAbort;
            }
            return fieldDeclType;
        }
        return objectType;
    }

    /**
     * An interned pointer of 0 means interning failed. The error helper always throws, so no slot
     * is written in that case.
     */
    public void setStringField(XmlTagWrapper tag, int objAddr, long offset, int stringValue) {
        int jstring = NativeInterface.internedString(manager.getLoader(), stringValue, 0, Memories.intMemory[((stringValue) - 4) >> 2]);
        if (jstring == 0) {
            throwOutOfMemoryTooManyInternStrings(tag.getXmlTag());
            return;
        }
        Memories.intMemory[(int) (objAddr + offset) >> 2] = jstring;
    }

    /**
     * Clears the pending exception left by the failed intern before reporting, then aborts the
     * load.
     */
    public void throwOutOfMemoryTooManyInternStrings(ImmutablesXmlTag currentTag) {
        S3Scheduler.currentThread().clearPendingException();
        ImmutablesErrors.errorOutOfMemoryErrorTooManyInternStrings(this, currentTag);
        throw ImmutableLoadingException.LoadingAbort;
    }

    /**
     * Looks up the pointer registered under the tag id and fills each reference field child (id
     * 10) with its resolved target. The field must exist in its declaring type and be a reference,
     * otherwise the load aborts. Ids with no registered object (-1) or a null pointer are skipped.
     */
    public void linkObject(ImmutablesXmlElementObject tag) {
        ist.s3.load.Class c = (ist.s3.load.Class) getTypeFromCharArray(tag.type, tag);
        if (c == null) {
            return;
        }
        c.link();
        int key = symbols.getCharArrayIndex___3CII(tag.id, 0, Memories.intMemory[(tag.id - 4) >> 2]);
        int ptr = manager.at(key, this);
        if (ptr == -1 || ptr == 0) {
            return;
        }
        for (ImmutablesXmlTag currentField = tag.firstChild; currentField != null; currentField = currentField.nextBrother) {
            if (currentField.id == 10) {
                ImmutablesXmlElementRefField referenceField = (ImmutablesXmlElementRefField) currentField;
                int fieldName = referenceField.name;
                Type fieldDeclType = getFieldDeclarationType(c, tag.id, referenceField.type, fieldName, referenceField);
                int index = symbols.getCharArrayIndex___3CII(fieldName, 0, Memories.intMemory[(fieldName - 4) >> 2]);
                FieldInfo fi = fieldDeclType.lookForInstanceFieldFromName(index);
                if (fi == null) {
                    ImmutablesErrors.errorUnknownField(fieldName, this, currentField);
                    throw ImmutableLoadingException.LoadingAbort;
                }
                if (!fi.isReference) {
                    ImmutablesErrors.errorInvalidTypeAt(tag.id, fieldName, this, tag);
                    throw ImmutableLoadingException.LoadingAbort;
                }
                int ref = referenceField.ref;
                // The field offset is narrowed to int. The target is checked against the field's
                // descriptor id before it is stored.
                resolveReference___3CIList_s3_immutables_parser_ImmutablesXmlTag_2II_3C(tag.id, ptr, currentField, (int) fi.addr, fi.descriptorId(), ref);
            }
        }
    }

    /**
     * Reads the array's type from the class word of the object, and takes its element type from
     * that type. Each reference element child (id 6) is resolved against that element type and
     * stored at 76 + 4*position. The position counts every child, as in initializeArray, so slot 0
     * is at 76 and slot 1 at 80.
     */
    public void linkArray(ImmutablesXmlElementArray tag) {
        int i2j_allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        int key = symbols.getCharArrayIndex___3CII(tag.id, 0, Memories.intMemory[(tag.id - 4) >> 2]);
        int ptr = manager.at(key, this);
        if (ptr == -1 || ptr == 0) {
            icetea.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
            return;
        }
        Type arrayType = manager.getLoader().getTypeFromId(Memories.intMemory[(ptr + ObjectSP.OFFSET_clazz) >> 2]);
        int elementsId = ((ArrayS3) arrayType).elementsTypeId;
        ImmutablesXmlTag currentElt = tag.firstChild;
        XmlTagWrapper tagWrapper = (XmlTagWrapper) icetea.os.Thread.currentThread().alloca(new XmlTagWrapper(null));
        ImmutablesXmlElementRefElem referenceElt = null;
        int eltOffset = 12 + 64;
        for (; currentElt != null; currentElt = currentElt.nextBrother) {
            tagWrapper.realXmlTag = currentElt;
            if (currentElt.id == 6) {
                referenceElt = (ImmutablesXmlElementRefElem) currentElt;
                int ref = referenceElt.ref;
                resolveReference___3CIList_s3_immutables_parser_ImmutablesXmlTag_2II_3C(tag.id, ptr, currentElt, eltOffset, elementsId, ref);
            }
            eltOffset += 4;
        }
        icetea.os.Thread.currentThread().freeAllocaObjects(i2j_allocaPtr);
    }

    /**
     * Stores the resolved pointer at objPtr plus the offset. Aborts on an unknown id (-1) or an
     * incompatible type (-2), reporting the owning object id and the reference text.
     */
    public void resolveReference___3CIList_s3_immutables_parser_ImmutablesXmlTag_2II_3C(int objId, int objPtr, ImmutablesXmlTag fieldOrElementTag, int fieldOrElementOffset, int fieldOrElementType, int ref) {
        int fieldRef = resolveReference___3CI(ref, fieldOrElementType);
        if (fieldRef == -1) {
            ImmutablesErrors.errorUnknownIdAt(objId, ref, this, fieldOrElementTag);
            throw ImmutableLoadingException.LoadingAbort;
        } else if (fieldRef == -2) {
            ImmutablesErrors.errorInvalidTypeAt(objId, ref, this, fieldOrElementTag);
            throw ImmutableLoadingException.LoadingAbort;
        } else {
            Memories.intMemory[(objPtr + fieldOrElementOffset) >> 2] = fieldRef;
        }
    }

    /**
     * Returns -1 for an unknown id and -2 when the target cannot be cast to the expected type;
     * otherwise returns the pointer. A registered null (0) is accepted without a type check.
     */
    public int resolveReference___3CI(int refValue, int expectedTypeId) {
        int dataLength = Memories.intMemory[(refValue - 4) >> 2];
        int refIndex = symbols.getCharArrayIndex___3CII(refValue, 0, dataLength);
        int ref = manager.at(refIndex, this);
        if (ref == -1) {
            return -1;
        }
        if (ref != 0) {
            if (!Interpretor.isCastableTo(ref, expectedTypeId)) {
                return -2;
            }
        }
        return ref;
    }

    /**
     * Records the alias tag under the symbol index of its id and tells the manager. A duplicate
     * alias id in this file aborts the load.
     */
    public void addObjectAlias(ImmutablesXmlElementObjectAlias tag) {
        int id = tag.id;
        int key = symbols.getCharArrayIndex___3C(id);
        if (objectAliases.at(key) != null) {
            ImmutablesErrors.errorDuplicateAlias(id, this, tag);
            throw ImmutableLoadingException.LoadingAbort;
        }
        objectAliases.atPut(key, tag);
        manager.addImport(key, this);
    }

    /**
     * Records the import tag under the symbol index of its id and tells the manager; a duplicate
     * is reported as a duplicate id and aborts.
     */
    public void addObjectImport(ImmutablesXmlElementImportObject tag) {
        int id = tag.id;
        int key = symbols.getCharArrayIndex___3C(id);
        if (objectImports.at(key) != null) {
            ImmutablesErrors.errorDuplicateId(id, this, tag);
            throw ImmutableLoadingException.LoadingAbort;
        }
        objectImports.atPut(key, tag);
        manager.addImport(key, this);
    }

    /**
     * Returns null when no alias was recorded under that index.
     */
    public ImmutablesXmlElementObjectAlias getObjectAlias(int targetIndex) {
        return (ImmutablesXmlElementObjectAlias) objectAliases.at(targetIndex);
    }

    /**
     * Returns null when no import was recorded under that index.
     */
    public ImmutablesXmlElementImportObject getObjectImport(int targetIndex) {
        return (ImmutablesXmlElementImportObject) objectImports.at(targetIndex);
    }

    /**
     * Appends the id if it is absent, reallocating one slot larger each time. With 2 ids, a 3-slot
     * array is allocated, both ids are copied, the new id goes at byte offset 8, and the old array
     * is freed.
     */
    public void addId(int id) {
        if (containsId(id)) {
            return;
        }
        int oldIds = knownIds;
        int newIds = IceteaRuntimeSupport.allocateArray(Memories.intMemory[(knownIds - 4) >> 2] + 1, 4);
        int length = Memories.intMemory[(knownIds - 4) >> 2];
        Array.copy32Bits(oldIds, 0, newIds, 0, length);
        knownIds = newIds;
        Memories.intMemory[(knownIds + (length * 4)) >> 2] = id;
        IceteaRuntimeSupport.free(oldIds);
    }

    /**
     * Linear scan that reads the length word again on every iteration.
     */
    public boolean containsId(int id) {
        for (int i = 0; i < Memories.intMemory[(knownIds - 4) >> 2]; i++) {
            if (Memories.intMemory[(knownIds + (i * 4)) >> 2] == id) {
                return true;
            }
        }
        return false;
    }

    public static void i2j_clinitCall() {
        // Shared separator characters: space, newline, tab and carriage return.
        SeparatorsList = IceteaRuntimeSupport.allocateArray(new char[]{' ', '\n', '\t', '\r'});
    }

    /**
     * Selector 0 replaces pathname with pathname followed by the suffix and returns the result;
     * any other selector returns null.
     */
    public iceTea.lang.String i2j_setStringHelper(int ptr, iceTea.lang.String suffix) {
        switch (ptr) {
            case 0:
                pathname = pathname.concat(suffix);
                return pathname;
            default:
                return null;
        }
    }
}
