/*
 * Bridges host code and the simulated heap. It finds loaders and types from type ids, builds Java
 * strings and arrays in simulated memory from host strings and host arrays, and reads and writes
 * array elements by element width. Objects are int byte addresses into Memories, and ints are read
 * through intMemory at address >> 2. A java.lang.String keeps its char array at +72, an offset at
 * +76 and a count at +80. A reference held across an allocation is pinned first and read back from
 * its handle afterwards, as newString and clone do.
 */
package ist.s3.proc;

import iceTea.lang.Array;
import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import iceTea.lang.support.IceteaStringSupport;

import ist.s3.FatalError;
import ist.s3.S3;
import ist.s3.allocator.Allocator;
import ist.s3.allocator.Handles;
import ist.s3.allocator.ObjectSP;
import ist.s3.load.ArrayS3;
import ist.s3.load.Class;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.threads.S3Scheduler;

/**
 * The simulator's services to native code: types from ids, Java strings and arrays built from host data, array
 * elements by element type (Java arrays: length at +72, elements from +76), pinned objects (GC-safe handles).
 */
public class NativeInterface extends iceTea.lang.Object {
    /**
     * Flushes standard output first so the message comes after any pending output, then aborts by
     * throwing the single shared FatalError instance, so the method never returns normally.
     */
    public static void fatalError(iceTea.lang.String message) {
        System.out.flush();
        System.err.println("S3 fatal error: " + message);
        throw FatalError.FatalError;
    }

    /**
     * Takes the same exit path as fatalError; only the message prefix differs.
     */
    public static void internalLimitsReached(iceTea.lang.String message) {
        System.out.flush();
        System.err.println("S3 internal limit reached: " + message);
        throw FatalError.FatalError;
    }

    /** The loader named by the high byte of a type id, or null. */
    public static Loader getLoaderFromId(int id) {
        Loader[] loaders = S3.INSTANCE.allLoaders;
        int loaderId = Loader.getLoaderIdFrom(id);
        // Scans the registered loaders from the last one; the first with a matching loaderId is
        // returned, and an id whose loader is not registered gives null.
        for (int i = loaders.length; --i >= 0;) {
            if (loaders[i].loaderId == loaderId) {
                return loaders[i];
            }
        }
        return null;
    }

    public static Type getTypeFromId(int id) {
        return getLoaderFromId(id).getTypeFromId(id);
    }

    public static Type getTypeFromIdOrNull(int id) {
        Loader loader = getLoaderFromId(id);
        return loader == null ? null : loader.getTypeFromIdOrNull(id);
    }

    public static Type typeOf(int object) {
        // An object's class id is the int stored at ObjectSP.OFFSET_clazz from its address.
        return getTypeFromId(Memories.intMemory[object + ObjectSP.OFFSET_clazz >> 2]);
    }

    /** A new java.lang.String holding s (0 when out of memory). */
    public static int newString(Loader loader, java.lang.String s) {
        Class stringClass = loader.langStringType();
        // The char array is allocated first; if that fails, no String is allocated and 0 is
        // returned.
        int chars = newArray(loader, -5, s.length(), 0);
        if (chars == 0) {
            return 0;
        }
        // Array elements start 76 bytes into the array at two bytes per char, so char 3 of an
        // array at 1000 goes to 1082.
        for (int i = s.length(); --i >= 0;) {
            Memories.setChar(chars + 76 + 2 * i, s.charAt(i));
        }
        // The char array is held only through a pin while the String is allocated, and its address
        // is read back from the handle afterwards. The pin is released whether or not that
        // allocation succeeds.
        int pin = pin(chars);
        int string = S3.INSTANCE.allocator.allocateObject(stringClass.size, stringClass.id);
        chars = getPinnedObjectAndRelease(pin);
        // Fields are set only on success: the array, offset 0, and the full length as count, which
        // is the layout toJavaString reads.
        if (string != 0) {
            Memories.intMemory[string + 72 >> 2] = chars;
            Memories.intMemory[string + 76 >> 2] = 0;
            Memories.intMemory[string + 80 >> 2] = s.length();
        }
        return string;
    }

    public static int newString(Loader loader, iceTea.lang.String s) {
        return newString(loader, s.toString());
    }

    public static int newString__List_s3_load_Loader_2_3C(Loader loader, int chars) {
        // A host array has no header before its elements: its length is the int just before them,
        // at chars-4, and char i is at chars+2i.
        char[] c = new char[Memories.intMemory[chars - 4 >> 2]];
        for (int i = c.length; --i >= 0;) {
            c[i] = Memories.getChar(chars + 2 * i);
        }
        return newString(loader, new java.lang.String(c));
    }

    /** The text of a java.lang.String object. */
    public static java.lang.String toJavaString(int string) {
        // The first char is at the array's element start (+76) plus twice the offset field. With
        // the array at 1000 and offset 3, reading starts at 1082.
        int chars = Memories.intMemory[string + 72 >> 2] + 76 + 2 * Memories.intMemory[string + 76 >> 2];
        char[] c = new char[Memories.intMemory[string + 80 >> 2]];
        for (int i = c.length; --i >= 0;) {
            c[i] = Memories.getChar(chars + 2 * i);
        }
        return new java.lang.String(c);
    }

    /** Creates the throwable named className (internal form) with message (or none) and leaves it pending. */
    public static void throwNew(Interpretor thread, java.lang.String className, java.lang.String message) {
        Loader loader = thread.getLoader();
        // A null message passes 0, the null reference, instead of allocating an empty String.
        thread.throwNew(loader, IceteaStringSupport.internString(className), message == null ? 0 : newString(loader, message));
    }

    public static int elementSize(int elementsTypeId) {
        // Width in bytes by element type id; any id not listed, including reference element types,
        // takes 4.
        switch (elementsTypeId) {
            case -4: case -8: return 1;
            case -5: case -9: return 2;
            case -7: case -11: return 8;
            default: return 4;
        }
    }

    public static int compactedLength(int elementsTypeId, int length) {
        // Widened to long so the product cannot overflow. For example, length 600000000 with
        // 8-byte elements gives 4800000000, which is clamped to Integer.MAX_VALUE.
        long size = (long) length * elementSize(elementsTypeId);
        return size > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) size;
    }

    public static void putIntValueIntoArrayAtIndex(int array, int index, int elementsTypeId, int value) {
        // The address is array+76+index*size with no bounds check, so index must lie within the
        // array's length.
        int size = elementSize(elementsTypeId), addr = array + 76 + index * size;
        if (size == 1) {
            Memories.byteMemory[addr] = (byte) value;
        } else if (size == 2) {
            Memories.setChar(addr, (char) value);
        } else {
            // Four-byte elements go through intMemory, which drops the low two bits of addr.
            Memories.intMemory[addr >> 2] = value;
        }
    }

    public static void putLongValueIntoArrayAtIndex(int array, int index, long value) {
        // Always writes 8 bytes at 76+8*index, whatever the array's element type.
        Memories.setLong(array + 76 + 8 * index, value);
    }

    public static int getIntValueFromArrayAtIndex(int array, int index, int elementsTypeId) {
        int addr = array + 76 + index * elementSize(elementsTypeId);
        switch (elementsTypeId) {
            // Byte elements come back sign-extended. The two 2-byte kinds differ only here: -5
            // reads as an unsigned char and -9 as a signed short.
            case -4: case -8: return Memories.byteMemory[addr];
            case -5: return Memories.getChar(addr);
            case -9: return Memories.getShort(addr);
            default: return Memories.intMemory[addr >> 2];
        }
    }

    public static int getIntValueFromArrayAtIndex__List_s3_allocator_ArraySP_2II(int array, int index, int elementsTypeId) {
        return getIntValueFromArrayAtIndex(array, index, elementsTypeId);
    }

    public static Type findClass(Loader loader, int name) {
        return loader.lookForAnyTypeNamed(name, true);
    }

    /** The method declared by type itself (not inherited), or null. */
    public static MethodInfo getMethodLocally(Type type, int name, int descriptor) {
        MethodInfo[] methods = type.methods;
        // A type whose methods array is null is treated as declaring no methods.
        for (int i = methods == null ? 0 : methods.length; --i >= 0;) {
            // Name and descriptor are matched as int ids, with no string comparison.
            if (methods[i].name == name && methods[i].descriptor == descriptor) {
                return methods[i];
            }
        }
        return null;
    }

    private static Handles handles() {
        return S3.INSTANCE.allocator.handles;
    }

    public static int pin__List_s3_allocator_ObjectSP_2(int object) {
        return handles().pinObject(object);
    }

    /**
     * The handle keeps giving the object through pinnedObject until releasePin is called.
     */
    public static int pin(int object) {
        return handles().pinObject(object);
    }

    public static int pinnedObject(int handle) {
        return handles().getPinnedObject(handle);
    }

    public static void releasePin(int handle) {
        handles().releasePinnedObject(handle);
    }

    public static int getPinnedObjectAndRelease(int handle) {
        // The object is read through the handle before the handle is given back.
        int object = pinnedObject(handle);
        releasePin(handle);
        return object;
    }

    /** A new instance (fields cleared, no constructor run) of the class named name, initialized first; 0 on failure. */
    public static int newObject(int name, Loader loader) {
        Type type = loader.lookForAnyTypeNamed(name, true);
        // Anything other than a Class, including a failed lookup, gives 0 without leaving an
        // exception pending.
        if (!(type instanceof Class)) {
            return 0;
        }
        Interpretor thread = S3Scheduler.currentThread();
        // Initialization runs on the current interpreter thread. If it leaves an exception
        // pending, 0 is returned and the exception stays pending for the caller.
        if (type.needsInitialization()) {
            thread.classInitialize(type);
            if (thread.exceptionCheck()) {
                return 0;
            }
        }
        return S3.INSTANCE.allocator.allocateObject(((Class) type).size, type.id);
    }

    public static int newArray(Loader loader, int elementsTypeId, int length, int unused) {
        return newArray(loader, elementsTypeId, length, unused, Allocator.HEAP_AREA);
    }

    public static int newArray(Loader loader, int elementsTypeId, int length, int unused, int area) {
        // The array class comes from the loader by element type id; when there is none, nothing is
        // allocated and 0 is returned.
        Type arrayType = loader.lookForArrayClass(elementsTypeId);
        return arrayType == null ? 0 : newArray(arrayType, length, area);
    }

    /** A Java array of arrayType (Allocator leaves the length to its caller). */
    public static int newArray(Type arrayType, int length, int area) {
        int array = S3.INSTANCE.allocator.allocateArray(arrayType.id, ((ArrayS3) arrayType).elementsTypeId, length, area);
        if (array != 0) {
            // The length is stored only when the allocation succeeded.
            Memories.intMemory[array + 72 >> 2] = length;
        }
        return array;
    }

    /** A Java char[] copied from a host char array (0 for 0). */
    public static int newCharArray__List_s3_load_Loader_2_3C(Loader loader, int chars) {
        // A null host array gives 0 with no allocation.
        int length = chars == 0 ? 0 : Memories.intMemory[chars - 4 >> 2];
        int array = chars == 0 ? 0 : newArray(loader, -5, length, 0);
        if (array != 0) {
            Array.copy16Bits(chars, 0, array + 76, 0, length);
        }
        return array;
    }

    /** A Java byte[] copied from a host byte array (0 for 0). */
    public static int newByteArray(Loader loader, int bytes) {
        int length = bytes == 0 ? 0 : Memories.intMemory[bytes - 4 >> 2];
        int array = bytes == 0 ? 0 : newArray(loader, -8, length, 0);
        if (array != 0) {
            Array.copy8Bits(bytes, 0, array + 76, 0, length);
        }
        return array;
    }

    /** A host char array holding the first length chars of a Java char[] (freed by the caller). */
    public static int getCharArray(int charArray, int length) {
        // Allocated without clearing, since all length chars are overwritten. length must not
        // exceed the Java array's length.
        int chars = IceteaRuntimeSupport.allocateArrayNoInit(length, 2);
        Array.copy16Bits(charArray + 76, 0, chars, 0, length);
        return chars;
    }

    /** A host byte array of the elements [offset, offset+length) of a Java array, one byte each (freed by the caller). */
    public static int javaStringToByteArray(int array, int offset, int length, int elementsTypeId) {
        int bytes = IceteaRuntimeSupport.allocateArrayNoInit(length, 1);
        for (int i = length; --i >= 0;) {
            // Each element is cut to its low byte, so char 0x141 becomes byte 0x41.
            Memories.byteMemory[bytes + i] = (byte) getIntValueFromArrayAtIndex(array, offset + i, elementsTypeId);
        }
        return bytes;
    }

    /** A host byte array holding the UTF-8 bytes of a java.lang.String (empty for null; freed by the caller). */
    public static int javaStringToByteArray__List_s3_allocator_StringSP_2(int string) {
        // The text is encoded as standard UTF-8, not modified UTF-8, so a NUL char becomes a
        // single zero byte.
        return IceteaRuntimeSupport.allocateArray(string == 0 ? new byte[0] : toJavaString(string).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static int clone(int object) {
        // The source is pinned for the copy, and the allocator receives both its address and the
        // handle.
        int pin = pin(object);
        int clone = S3.INSTANCE.allocator.clone(object, pin);
        releasePin(pin);
        return clone;
    }

    public static int internedString(Loader loader, int chars, int start, int length) {
        return loader.internedString___3CII(chars, start, length);
    }
}
