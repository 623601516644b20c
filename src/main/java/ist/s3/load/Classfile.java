/*
 * Parses a class file held as bytes in the shared byte memory at offset rawdata. initialize walks
 * the constant pool once and records each entry's byte offset in cpEntryToRawdata. It then records
 * the offsets of each field, method and class attribute, and the constant-pool indices of the
 * interfaces, in runtime-allocated int arrays, so it must run before name, superclass or
 * interfaceNames. Lookups go from a u2 index through cpEntryToRawdata to an entry, check its tag,
 * and hand a Utf8 byte range to the SymbolsTable, yielding 0 when anything does not match. dispose
 * frees these arrays and rawdata.
 */
package ist.s3.load;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

import ist.s3.symbols.SymbolsTable;

public class Classfile extends iceTea.lang.Object
{
	/**
	 * Tag values of constant-pool entries, compared against the first byte of each entry in
	 * initialize and in the lookups.
	 */
	public static final int CONSTANT_Utf8=1;
	public static final int CONSTANT_NameAndType=12;
	public static final int CONSTANT_Double=6;
	public static final int CONSTANT_Long=5;
	public static final int CONSTANT_Float=4;	
	public static final int CONSTANT_Integer=3;
	public static final int CONSTANT_String=8;
	public static final int CONSTANT_InterfaceMethodref=11;
	public static final int CONSTANT_Methodref=10;
	public static final int CONSTANT_Fieldref=9;
	public static final int CONSTANT_Class=7;
	public static final int CONSTANT_MethodHandle=15;
	public static final int CONSTANT_MethodType=16;
	public static final int CONSTANT_InvokeDynamic=18;
	
	/**
	 * These four share bit values with standard flags (0x0800 with AccStrictfp, 0x0080 with
	 * AccTransient, 0x0200 with AccInterface), so which meaning applies depends on where the flags
	 * come from.
	 */
	public static final int AccContextLocalStorage=0x0800;
	public static final int AccUpper=0x0080;
	public static final int AccBigEndian=0x0100;
	public static final int AccLittleEndian=0x0200;

	public static final int AccStrictfp = 0x0800;
	public static final int AccAbstract = 0x0400;
	public static final int AccInterface = 0x0200;
	// ces valeurs partagées sont fixées dans i2j_clinitCall
	public static int AccNative;
	public static int AccConstant;
	public static final int AccTransient = 0x0080;
	public static final int AccVolatile = 0x0040;
	/**
	 * Like AccSuper, AccNative and AccConstant, this holds 0 until i2j_clinitCall runs; the pairs
	 * AccSuper/AccSynchronized and AccNative/AccConstant then get the same bit.
	 */
	public static int AccSynchronized;
	public static int AccSuper;
	public static final int AccFinal = 0x0010;
	public static final int AccStatic = 0x0008;
	public static final int AccProtected = 0x0004;
	public static final int AccPrivate = 0x0002;
	public static final int AccPublic = 0x0001;
	
	public static final int JAVA_7_MAJOR = 51;
	
	public int rawdata;
	
	/**
	 * Runtime int array indexed by constant-pool index, holding the offset of each entry's tag
	 * byte relative to rawdata; slot 0 is never filled, and the array length, read at address - 4,
	 * equals constant_pool_count.
	 */
	public int cpEntryToRawdata;
	
	public int accessFlag;
	public int thisClass;
	public int superClass;
	public int fields; // pour l'instant des pointeurs pas des index vers i2j !
	public int methods; // pour l'instant des pointeurs pas des index vers i2j !
	/**
	 * attributes, fields and methods hold offsets of each info structure relative to rawdata;
	 * interfaces holds raw constant-pool indices, or is 0 when the class has none.
	 */
	public int attributes;
	public int interfaces;
		
	/**
	 * Keeps the address of the class bytes; the indexes are built later by initialize.
	 */
	public Classfile(int raw, byte[] rawBytes) 
	{
		rawdata = raw;
	}

	/**
	 * rawdata and cpEntryToRawdata are freed unconditionally, the other arrays only when non-zero,
	 * since interfaces stays 0 for a class without interfaces.
	 */
	public void dispose()
	{
		IceteaRuntimeSupport.free(rawdata);
		IceteaRuntimeSupport.free(cpEntryToRawdata);
		if(methods != 0)
			IceteaRuntimeSupport.free(methods);
		if(interfaces != 0)
			IceteaRuntimeSupport.free(interfaces);
		if(attributes != 0)			
			IceteaRuntimeSupport.free(attributes);
		if(fields != 0)			
			IceteaRuntimeSupport.free(fields);
	}
		
	/**
	 * Reads a u2 constant-pool index at pos + ref and maps it through cpEntryToRawdata. If that
	 * entry is Utf8, its bytes [offset+3, offset+3+length) go to the symbol table; an index at or
	 * past the pool count, or a wrong tag, gives 0. With ref 1 and pos the offset of a Class
	 * entry, the index read is that entry's name_index.
	 */
	public int getUtf8PointedBy(int pos, int ref, SymbolsTable symbols)
	{
		pos = pos + ref;
		ref = u2(pos);
		if(ref >= Memories.intMemory[(cpEntryToRawdata - 4) >> 2])
			return 0;
		ref = Memories.intMemory[(cpEntryToRawdata + (ref<<2)) >> 2];
		
		if(u1(ref) != CONSTANT_Utf8)
			return 0;
		
		int length = u2(ref + 1);
		return symbols.getCharArrayIndex___3BII(rawdata, ref + 3, ref + 3 + length);
	}
	
	/**
	 * Same walk as getUtf8PointedBy, but the entry must be a Class, whose name_index at offset 1
	 * is then resolved as Utf8.
	 */
	public int getClassPointedBy(int pos, int ref, SymbolsTable symbols)
	{
		pos = pos + ref;
		ref = u2(pos);
		if(ref >= Memories.intMemory[(cpEntryToRawdata - 4) >> 2])
			return 0;
		ref = Memories.intMemory[(cpEntryToRawdata + (ref<<2)) >> 2];
		
		if(u1(ref) != CONSTANT_Class)
			return 0;
		
		return getUtf8PointedBy(ref, 1, symbols);
	}	
	
	/**
	 * Positions are relative to rawdata; byte 8 is constant_pool_count, after the 4-byte magic and
	 * the two 2-byte version fields.
	 */
	public void initialize()
	{
		int count;
		int pos = 8;
		int indice = 0;
		cpEntryToRawdata = IceteaRuntimeSupport.allocateArray((count=u2(pos)), 4);
		pos += 2;
		// l'entrée 0 du constant pool n'existe pas
		while(--count > 0)
		{
			// indice is pre-incremented so entries go to slots 1..count-1.
			Memories.intMemory[(cpEntryToRawdata + ((++indice)<<2)) >> 2] = pos;
			switch(u1(pos))
			{
				case CONSTANT_Utf8:
					int length = u2(pos + 1);
					// A Utf8 entry is a tag, a 2-byte length and length bytes; with the pos++
					// below, length 3 moves pos by 6 to the next tag.
					pos = pos + length + 2;
					break;
				case CONSTANT_Integer:
				case CONSTANT_Float:
				case CONSTANT_Fieldref:
				case CONSTANT_Methodref:
				case CONSTANT_InterfaceMethodref:
				case CONSTANT_NameAndType:
				case CONSTANT_InvokeDynamic:
					pos = pos + 4;
					break;
				case CONSTANT_Long:
				case CONSTANT_Double:
					// occupe deux entrées du constant pool
					pos = pos + 8;
					indice++;
					// Skipping a slot in both indice and count keeps the loop bound right: a Long
					// at index 5 fills slot 5, leaves slot 6 unset, and the next entry goes to
					// slot 7.
					count--;
					break;
				case CONSTANT_Class:
				case CONSTANT_String:
				case CONSTANT_MethodType:
					pos = pos + 2;
					break;
				case CONSTANT_MethodHandle:
					pos = pos + 3;
					break;
			}
			// Accounts for the tag byte, so each case above adds only the entry's body length.
			pos++;
		}

		accessFlag = u2(pos);
		pos++;
		pos++;
		thisClass = u2(pos);
		pos++;
		pos++;
		superClass = u2(pos);
		pos++;
		pos++;
		count = u2(pos);
		// From here on, pos is left on the last byte consumed and every read starts at pos + 1,
		// hence the ++pos before each read.
		pos++;
		if(count > 0)
		{
			this.interfaces = IceteaRuntimeSupport.allocateArray(count,4);
			indice = -1;
			while(--count >=0)
			{
				// Stores the interface's constant-pool index, not an offset; pos then moves onto
				// that index's second byte.
				Memories.intMemory[(this.interfaces + ((++indice)<<2)) >> 2] = u2(++pos);
				pos++;
			}
		}
		else
		{
			this.interfaces = 0;
		}
		pos++;
		this.fields = IceteaRuntimeSupport.allocateArray((count=u2(pos)),4);
		pos++;
		indice = -1;
		int nbAttributs;
		while(--count >=0)
		{
			// Each field_info is stored as the offset of its access_flags; the 6 bytes of flags,
			// name and descriptor are skipped, and attributes_count follows at offset 6.
			Memories.intMemory[(this.fields + ((++indice)<<2)) >> 2] = ++pos;
			pos = pos + 2 + 2 + 1; // access_flags, name_index, descriptor_index
			nbAttributs = u2(++pos);
			pos++;
			// Each attribute starts at pos + 1 with a 2-byte name index and a 4-byte length at pos
			// + 3; a length of 10 moves pos by 16 onto the attribute's last byte.
			while(--nbAttributs >=0)
			{
				// saute attribute_name_index, attribute_length et les données
				pos = pos + 2 + 4 + u4_int(pos + 3);
			}
		}
		pos++;

		this.methods = IceteaRuntimeSupport.allocateArray((count=u2(pos)),4);
		pos++;
		indice = -1;
		while(--count >=0)
		{
			Memories.intMemory[(this.methods + ((++indice)<<2)) >> 2] = ++pos;
			pos = pos + 2 + 2 + 1; // access_flags, name_index, descriptor_index
			nbAttributs = u2(++pos);
			pos++;
			while(--nbAttributs >=0)
			{
				// saute attribute_name_index, attribute_length et les données
				pos = pos + 2 + 4 + u4_int(pos + 3);
			}
		}
		pos++;
		
		this.attributes = IceteaRuntimeSupport.allocateArray(count = u2(pos), 4);
		pos++;
		indice = -1;
		while(--count >= 0)
		{
			Memories.intMemory[(this.attributes + ((++indice)<<2)) >> 2] = ++pos;
			pos++;
			// Here pos is on the attribute's second byte, so its length sits at pos + 1 and the
			// jump lands on the attribute's last byte.
			pos = pos + 4 + u4_int(pos + 1);
		}	
	}
	
	/**
	 * Fills names, a runtime int array, from its end, taking interfaces last to first so their
	 * order is kept, and stops when names runs out. Three interfaces into a names array of length
	 * 5 fill slots 4, 3 and 2 with interfaces 2, 1 and 0, and leave slots 0 and 1 untouched.
	 */
	public void interfaceNames(int names, SymbolsTable symbols)
	{
		if(interfaces == 0)
			return;
		
		// le tableau names est rempli en partant de la fin
		int j = (Memories.intMemory[(names - 4) >> 2] - 1);
		int i = Memories.intMemory[(interfaces - 4) >> 2];
		int index;
		
		while(--i >= 0)
		{
			if(j < 0)
				return;
			index = Memories.intMemory[(interfaces + (i<<2)) >> 2];
			if(index > Memories.intMemory[(cpEntryToRawdata - 4) >> 2])
				return;
			index = Memories.intMemory[(cpEntryToRawdata + (index<<2)) >> 2];
			// The interface index leads to a Class entry whose name_index is at offset 1.
			Memories.intMemory[(names + (j<<2)) >> 2] = getUtf8PointedBy(index, 1, symbols);
			j--;
		}
	}

	public int interfaces_count()
	{
		if(interfaces == 0)
			return 0;
		// The array length is stored in the int just before the array.
		return Memories.intMemory[(interfaces - 4) >> 2];
	}
	
	public boolean isInterface()
	{
			return (accessFlag & AccInterface) != 0;
	}
	
	/**
	 * Resolves thisClass, a Class entry index, to its name through the name_index at offset 1; an
	 * index past the pool count gives 0.
	 */
	public int name(SymbolsTable symbols)
	{
		if(thisClass > Memories.intMemory[(cpEntryToRawdata - 4) >> 2])
			return 0;
		int t = Memories.intMemory[(cpEntryToRawdata + (thisClass<<2)) >> 2];
		return getUtf8PointedBy(t, 1, symbols);
	}
	
	/**
	 * The s readers are big-endian and keep the top byte's sign, so s2 on bytes FF FE gives -2.
	 * The u readers mask every byte and stay non-negative, except u4_int, whose high bit lands in
	 * the int sign.
	 */
	public int s1(int pos)
	{
		return (Memories.byteMemory[this.rawdata + (pos)*1]);
	}
		
	public int s2(int pos)
	{
		return ((int) Memories.byteMemory[this.rawdata + (pos)*1]<<8) | (0xFF & (int) Memories.byteMemory[this.rawdata + (pos+1)*1]);
	}
		
	public int s4(int pos)
	{
		return ((int) Memories.byteMemory[this.rawdata + (pos)*1]<<24 & 0xFF000000) | ((int) Memories.byteMemory[this.rawdata + (pos+1)*1]<<16 & 0xFF0000) | ((int) Memories.byteMemory[this.rawdata + (pos+2)*1]<<8 & 0xFF00) | (0xFF & (int) Memories.byteMemory[this.rawdata + (pos+3)*1]);
	}
		
	public long s8(int pos)
	{
		return ((long) Memories.byteMemory[this.rawdata + (pos)*1]<<56 & 0xFF00000000000000L) | ((long) Memories.byteMemory[this.rawdata + (pos+1)*1]<<48 & 0xFF000000000000L) | ((long) Memories.byteMemory[this.rawdata + (pos+2)*1]<<40 & 0xFF0000000000L) | ((long) Memories.byteMemory[this.rawdata + (pos+3)*1]<<32 & 0xFF00000000L) | ((long) Memories.byteMemory[this.rawdata + (pos+4)*1]<<24 & 0xFF000000L) | ((long) Memories.byteMemory[this.rawdata + (pos+5)*1]<<16 & 0xFF0000) | ((long) Memories.byteMemory[this.rawdata + (pos+6)*1]<<8 & 0xFF00) | (0xFF & (long) Memories.byteMemory[this.rawdata + (pos+7)*1]);
	}
	
	/**
	 * A superClass of 0 means no superclass, as for java.lang.Object; otherwise it is resolved
	 * like name.
	 */
	public int superclass(SymbolsTable symbols)
	{
		if(superClass == 0) // pas de superclasse
			return 0;
		if(superClass > Memories.intMemory[(cpEntryToRawdata - 4) >> 2])
			return 0;
		int t = Memories.intMemory[(cpEntryToRawdata + (superClass<<2)) >> 2];
		return getUtf8PointedBy(t, 1, symbols);
	}

	public int u1(int pos)
	{
		return (0xFF & Memories.byteMemory[this.rawdata + (pos)*1]);
	}
	
	public int u2(int pos)
	{
		return ((0xFF & (int) Memories.byteMemory[this.rawdata + (pos)*1])<<8) | (0xFF & (int) Memories.byteMemory[this.rawdata + (pos+1)*1]);
	}

	public long u4(int pos)
	{
		return (((0xFF & (long) Memories.byteMemory[this.rawdata + (pos)*1])<<24) | ((0xFF & (long) Memories.byteMemory[this.rawdata + (pos+1)*1])<<16) | ((0xFF & (long) Memories.byteMemory[this.rawdata + (pos+2)*1])<<8) | (0xFF & (long) Memories.byteMemory[this.rawdata + (pos+3)*1])) & 0xFFFFFFFF;
	}
	
	public int u4_int(int pos)
	{
		return ((0xFF & ((int) Memories.byteMemory[this.rawdata + (pos)*1]))<<24) | ((0xFF & ((int) Memories.byteMemory[this.rawdata + (pos+1)*1]))<<16) | ((0xFF & ((int) Memories.byteMemory[this.rawdata + (pos+2)*1]))<<8) | (0xFF & ((int) Memories.byteMemory[this.rawdata + (pos+3)*1]));
	}
 
	/**
	 * Must run before AccSuper, AccSynchronized, AccConstant or AccNative are read, since until
	 * then they hold 0.
	 */
	public static void i2j_clinitCall()
	{
		AccSuper = 0x0020;
		AccSynchronized = 0x0020;
		AccConstant = 0x0100;
		AccNative = 0x0100;
	}
}
