package ist.s3.proc;

import iceTea.lang.Array;
import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import iceTea.lang.support.IceteaStringSupport;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.debug.breakpoint.Breakpoint;
import ist.s3.load.Classfile;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.tools.Search;

/**
<h3>References maps</h3>
Calculates references maps, which tell which stack words are pointers
in the activation frame of a method.
<p>
It can compute references maps for a single ip of the method being analyzed or
for all ips of this method. 
**/
public class ReferencesMap extends iceTea.lang.Object implements OpcodeMnemonics
{
	private int opcodeMap;
	private long opcodeAddr;
/**
Entry points of handlers :
IntArray of LongArray {from, to, target}.
**/
	private final int handlers;
/**
Array [Bytes] used to memorize visited opcodes.
**/
	private final int visited;
/**
Array [Longs] of opcodes addresses in the current method.
**/
	private final int operands;
/**
This method's maximal stack depth.
**/
	private final int maxStack;
/**
The MethodInfo structure of this method.
**/
	private final MethodInfo method;
/**
The loader which loaded this method.
**/
	private final Loader loader;
/**
The interpretor currently running this method.
**/
	private final Interpretor currentInterpretor;
	public Object i2j_nativesInstance;
/////////////////////////////////////////////////////////////////////////////
	public ReferencesMap(Interpretor currentInterpretor, long maddr)
	{
		
		this.currentInterpretor = currentInterpretor;
		maxStack = Memories.intMemory[(int)maddr+8>>2];			
		int classId = Memories.intMemory[(int)maddr+20>>2];
		this.loader = NativeInterface.getTypeFromId(classId).loader;
		method = loader.methodInfoWithIp(classId, maddr);
		handlers = getHandlersEntryPoints(maddr);
		
		// The opcode count is the length word stored just before internalIPs.
		final int nbOps = Memories.intMemory[method.internalIPs-4>>2];
		visited = IceteaRuntimeSupport.allocateArray(nbOps, 1);
		operands = IceteaRuntimeSupport.allocateArray(nbOps, 8);
		for(int i=0;i<nbOps;i++)
		{
			// Opcode addresses are absolute: the method address plus 40 plus the stored offset.
			// For example, offset 12 gives maddr+52.
			Memories.setLong(operands+i*8,maddr+40+Memories.getLong(method.internalIPs+i*8));
		}
		
	}
//////////////////////////////////////////////////////////////////////////////
	private int getHandlersEntryPoints(long maddr)
	{
		int handlers = 0;
		int hPtr = Memories.intMemory[(int)maddr+16>>2];
		if (hPtr != 0) // Some handlers (exception table not NULL)
		{
			// The table is a length word followed by 28-byte entries. Only the first 24 bytes, the
			// from, to and target longs, are copied.
			int hLength = Memories.intMemory[hPtr+0>>2];
			handlers = IceteaRuntimeSupport.allocateArrayMultiDim(new int[]{hLength}, 8, 1, 0);
			hPtr += 4;
			for(int i=0;i<hLength;i++)
			{
				int handlerEntry = hPtr;
				int fromToTarget = IceteaRuntimeSupport.allocateArray(3, 8);
				Memories.setLong(fromToTarget+0,Memories.getLong(handlerEntry+0));
				Memories.setLong(fromToTarget+8,Memories.getLong(handlerEntry+8));
				Memories.setLong(fromToTarget+16,Memories.getLong(handlerEntry+16));
				Memories.setInt(handlers+i*4,fromToTarget);
				hPtr += 28;
			}
		}
		// 0 means the method has no exception table, and dispose and possibleHandlersFor test for
		// it.
		return handlers;
	}
////////////////////////////////////////////////////////////////////////////
/**
Calculates the references maps for this analyser's method, then stores them
in the operands of the opcodes which need them.
**/
	public void compute()
	{
		int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
		// Analysis starts at opcode 0 with an empty stack, where stackPtr -1 means no entries. A
		// path deep enough to overflow the Java stack ends the process with status 1.
		try { analyseSafe(0,icetea.os.Thread.currentThread().allocateArray(0,1),-1); }
		catch (StackOverflowError e)	{ S3Messages.stackOverflowError(method); iceTea.lang.System.exit((byte)1); }
		// The empty initial stack came from the thread's alloca area and is released here.
		icetea.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
	}
/**
Calculates the references maps for this analyser's method, and keeps the map
of the opcode matching the ip passed in arguments.

@param opcodeAddr An opcode address, which must be in this analyser's 
method.
@return The references map for this opcode.
**/
	public int computeFor(long opcodeAddr)
	{
		// opcodeMap is written only by setMap, so opcodes handled through storeState alone never
		// update it. visited is never cleared, so on a second call on the same instance analyse
		// returns at once and the earlier opcodeMap is returned.
		this.opcodeAddr = opcodeAddr;
		compute();
		return opcodeMap;
	}
/////////////////////////////////////////////////////////////////////////////
/**
Frees allocated structures.
**/
	@Override
	public void dispose()
	{
		if (handlers != 0)
		{
			// Each {from, to, target} array is freed before the outer array.
			for(int i=0;i<Memories.intMemory[handlers-4>>2];i++) IceteaRuntimeSupport.free(Memories.getInt(handlers+i*4));
			IceteaRuntimeSupport.free(handlers);
		}
		IceteaRuntimeSupport.free(visited);
		IceteaRuntimeSupport.free(operands);
	}
//////////////////////////////////////////////////////////////////////////
	public void analyseSafe(int opIndex, int stackPrevious, int stackPtrPrevious) throws StackOverflowError { ((ReferencesMapI2jNatives)i2j_nativesInstance()).analyseSafe(opIndex, stackPrevious, stackPtrPrevious); }
/////////////////////////////////////////////////////////////////////////////
/**
Parses all execution paths of this analyser's method starting at the given
opcode, computes the resulting stack of each opcode, and stores the stack
state of the opcodes which need it.
**/
	public void analyse(int opIndex, int stackPrevious, int stackPtrPrevious)
	{
		if (Memories.byteMemory[visited+opIndex*1] != 0) return;
		int stack = IceteaRuntimeSupport.allocateArray(maxStack, 1);
		Array.copy8Bits(stackPrevious, 0, stack, 0, stackPtrPrevious+1);
		int stackPtr = stackPtrPrevious;
		int successors = 0; // intArray
		int handlersLength = 0;
		int nbSuccessors = 0;
		boolean currentOpcodeIsJsr = false;
		// Single successors are followed in place, reusing one stack buffer. Only branches and
		// handlers recurse, and each recursive call copies the stack it is given, so the caller's
		// stack stays unchanged.
		for (;;) // Single successors are followed in this loop to avoid recursive calls
		{
			if (Memories.byteMemory[visited+opIndex*1] != 0)
			{
				IceteaRuntimeSupport.free(stack);
				if (successors != 0) IceteaRuntimeSupport.free(successors);
				return; // Already parsed, leave.
			}
// Else, compute possible successors of this opcode			
			stackPtr = analyseSingle(opIndex,stack,stackPtr);
			// The mark is set after the first visit only, so an opcode keeps the stack state of
			// the first path that reaches it. Later paths to the same opcode are not merged into
			// it.
			Memories.byteMemory[visited+opIndex*1] = 1; // Already computed for this one
			final int operand = Memories.intMemory[(int)Memories.getLong(operands+opIndex*8)>>2];
			handlersLength = possibleHandlersFor(opIndex);
			nbSuccessors = handlersLength;
			long absoluteGotoAddress;
			long absoluteSingleGotoAddress;
			int theOnlyOneSuccessor = opIndex+1;
			switch (operand)
			{
				case 168 : // "jsr"
					// Falls through on purpose: jsr builds the same two successors as a
					// conditional branch.
					currentOpcodeIsJsr = true;
				case 153 : // "ifeq"
				case 154 : // "ifne" 
				case 155 : // "iflt" 
				case 156 : // "ifge" 
				case 157 : // "ifgt"
				case 158 : // "ifle" 
				case 159 : // "if_icmpeq" 
				case 160 : // "if_icmpne" 
				case 161 : // "if_icmplt" 
				case 162 : // "if_icmpge" 
				case 163 : // "if_icmpgt" 
				case 164 : // "if_icmple" 
				case 165 : // "if_acmpeq" 
				case 166 : // "if_acmpne" 
				case 198 : // "ifnull"
				case 199 : // "ifnonnull"
				case 227 :
				case 228 :
				case 229 :
				case 230 :
				case 231 :
				case 232 :
				case 233 :
				case 234 :
				case 235 :
				case 236 :
				case 268 :
				case 269 :
				case 270 :
				case 271 :
				case 272 :
				case 273 :
					nbSuccessors = nbSuccessors + 2;
					if (successors != 0) IceteaRuntimeSupport.free(successors);
					successors = IceteaRuntimeSupport.allocateArray(nbSuccessors, 4);
					absoluteGotoAddress = S3Memories.securePtr(Memories.intMemory[(int)Memories.getLong(operands+opIndex*8)+4>>2]);
					// The jump target at ip+4 is turned into an opcode index by searching the
					// whole operands array, so it must be the exact address of an opcode. Slot 0
					// is the target, slot 1 is the fall-through, and handlers fill the slots from
					// 2 on.
					Memories.intMemory[successors+0>>2] = Search.orderedLongArrayEqual(operands,0,Memories.intMemory[operands-4>>2]-1,absoluteGotoAddress);
					Memories.intMemory[successors+4>>2] = theOnlyOneSuccessor;
					if (handlersLength > 0) setPossibleHandlersFor(successors,2,opIndex);
					break;
				case 170 : // "tableswitch"
				{
					final int low = Memories.intMemory[(int)Memories.getLong(operands+opIndex*8)+8>>2];
					final int high = Memories.intMemory[(int)Memories.getLong(operands+opIndex*8)+12>>2];
					final int nbpairs = high-low+1;
					nbSuccessors = nbSuccessors+nbpairs+1;
					// This is false only when high < low yields nbpairs 0 and no handler covers
					// the opcode. In that case the default target is followed as the single
					// successor.
					if (nbSuccessors > 1)
					{
						if (successors != 0) IceteaRuntimeSupport.free(successors);
						successors = IceteaRuntimeSupport.allocateArray(nbSuccessors, 4);
						absoluteGotoAddress = S3Memories.securePtr(Memories.intMemory[(int)Memories.getLong(operands+opIndex*8)+4>>2]);
						Memories.intMemory[successors+0>>2] = Search.orderedLongArrayEqual(operands,0,Memories.intMemory[operands-4>>2]-1,absoluteGotoAddress);
						// Targets start at ip+16, after the default (ip+4), low (ip+8) and high
						// (ip+12). For example, low 0 and high 2 give 3 targets plus the default,
						// so 4 successors before any handlers.
						long targetWordAddress = Memories.getLong(operands+opIndex*8)+3*4;
						for(int i=1;i<=nbpairs;i++)
						{						
							targetWordAddress += 4;
							absoluteGotoAddress = S3Memories.securePtr(Memories.intMemory[(int)targetWordAddress>>2]);
							Memories.intMemory[successors+i*4>>2] = Search.orderedLongArrayEqual(operands,0,Memories.intMemory[operands-4>>2]-1,absoluteGotoAddress);
						}
						if (handlersLength > 0) setPossibleHandlersFor(successors,nbpairs+1,opIndex);
						break;
					}
					absoluteSingleGotoAddress = S3Memories.securePtr(Memories.intMemory[(int)Memories.getLong(operands+opIndex*8)+4>>2]);
					theOnlyOneSuccessor = Search.orderedLongArrayEqual(operands,0,Memories.intMemory[operands-4>>2]-1,absoluteSingleGotoAddress);
					break;
				}
				case 171 : // "lookupswitch"
				{
					final int nbpairs = Memories.intMemory[(int)Memories.getLong(operands+opIndex*8)+8>>2];
					nbSuccessors = nbSuccessors+nbpairs+1;
					if (nbSuccessors > 1)
					{						
						if (successors != 0) IceteaRuntimeSupport.free(successors);
						successors = IceteaRuntimeSupport.allocateArray(nbSuccessors, 4);
						absoluteGotoAddress = S3Memories.securePtr(Memories.intMemory[(int)Memories.getLong(operands+opIndex*8)+4>>2]);
						Memories.intMemory[successors+0>>2] = Search.orderedLongArrayEqual(operands,0,Memories.intMemory[operands-4>>2]-1,absoluteGotoAddress);
						// The match keys sit between the pair count and the targets. With nbpairs
						// 2, the keys are at ip+12 and ip+16, and since the address is incremented
						// before each read, the targets are read at ip+20 and ip+24.
						long targetWordAddress = Memories.getLong(operands+opIndex*8)+(2+nbpairs)*4;
						for(int i=1;i<=nbpairs;i++)
						{						
							targetWordAddress += 4;
							absoluteGotoAddress = S3Memories.securePtr(Memories.intMemory[(int)targetWordAddress>>2]);
							Memories.intMemory[successors+i*4>>2] = Search.orderedLongArrayEqual(operands,0,Memories.intMemory[operands-4>>2]-1,absoluteGotoAddress);
						}
						if (handlersLength > 0) setPossibleHandlersFor(successors,nbpairs+1,opIndex);
						break;
					}
					long gotoAddress = S3Memories.securePtr(Memories.intMemory[(int)Memories.getLong(operands+opIndex*8)+4>>2]);
					theOnlyOneSuccessor = Search.orderedLongArrayEqual(operands,0,Memories.intMemory[operands-4>>2]-1,gotoAddress);
					break;
				}
				case 167 : // "goto"
				case 237 :
					nbSuccessors++;
					if (nbSuccessors > 1)
					{						
						if (successors != 0) IceteaRuntimeSupport.free(successors);
						successors = IceteaRuntimeSupport.allocateArray(nbSuccessors, 4);
						long gotoAddress = S3Memories.securePtr(Memories.intMemory[(int)Memories.getLong(operands+opIndex*8)+4>>2]);
						Memories.intMemory[successors+0>>2] = Search.orderedLongArrayEqual(operands,0,Memories.intMemory[operands-4>>2]-1,gotoAddress);
						setPossibleHandlersFor(successors,1,opIndex);
						break;
					}
					absoluteGotoAddress = S3Memories.securePtr(Memories.intMemory[(int)Memories.getLong(operands+opIndex*8)+4>>2]);
					theOnlyOneSuccessor = Search.orderedLongArrayEqual(operands,0,Memories.intMemory[operands-4>>2]-1,absoluteGotoAddress);
					break;
				case 169 : // "ret" 
				case 172 : // "ireturn" 
				case 173 : // "lreturn"
				case 174 : // "freturn" 
				case 175 : // "dreturn"
				case 176 : // "areturn"
				case 177 : // "return"
				case 191 : // "athrow"
					// Handlers counted for these opcodes are discarded, so no handler is followed
					// from a return, ret or athrow.
					nbSuccessors = 0; // No successors, leave
					if (successors != 0) IceteaRuntimeSupport.free(successors);
					successors = 0;
					break;
				default : // All other opcodes, one successor : the next opcode, plus the handlers
					nbSuccessors++;
					if (nbSuccessors > 1)
					{
						if (successors != 0) IceteaRuntimeSupport.free(successors);
						successors = IceteaRuntimeSupport.allocateArray(nbSuccessors, 4);
						Memories.intMemory[successors+0>>2] = theOnlyOneSuccessor;
						setPossibleHandlersFor(successors,1,opIndex);
					}
					break;
			}
			if (nbSuccessors == 0)
			{
				IceteaRuntimeSupport.free(stack);
				if (successors != 0) IceteaRuntimeSupport.free(successors);
				return; // No successors, leave		
			}
			if (nbSuccessors == 1)
			{
				// A fall-through past the last opcode ends the path.
				if (theOnlyOneSuccessor >= Memories.intMemory[operands-4>>2])
				{
					IceteaRuntimeSupport.free(stack);
					if (successors != 0) IceteaRuntimeSupport.free(successors);
					return;
				}
				opIndex = theOnlyOneSuccessor;
				continue;
			}
			break;
		}
		// Successors before this index are normal targets, and those from this index on are
		// handler entry points.
		final int firstHandlerIndex = nbSuccessors-handlersLength;
		// analyseSingle pushed a non-reference word for jsr. The subroutine target therefore sees
		// it, while the fall-through opcode is analysed with that word dropped (stackPtr-1).
		if (currentOpcodeIsJsr) // The next opcode does not see the pushed return address
		{
			analyse(Memories.intMemory[successors+0>>2],stack,stackPtr);
			analyse(Memories.intMemory[successors+4>>2],stack,stackPtr-1);
		}
		else
		{
			for(int i=0;i<firstHandlerIndex;i++)
			{
				analyse(Memories.intMemory[successors+i*4>>2],stack,stackPtr);
			}
		}
		// This must come after the normal successors are analysed, because it overwrites stack[0]
		// and stackPtr. Each handler is then entered with a stack holding exactly one reference
		// entry.
		stackPtr = 0;
		Memories.byteMemory[stack+0] = 1; // Handlers start with the exception object alone on the stack
		for(int i=firstHandlerIndex;i<nbSuccessors;i++)
		{
			analyse(Memories.intMemory[successors+i*4>>2],stack,stackPtr);
		}
		
		IceteaRuntimeSupport.free(stack);
		IceteaRuntimeSupport.free(successors);
	}
////////////////////////////////////////////////////////////////////////////
	private int analyseSingle(int opIndex, int stack, int stackPtr)
	{
		final long ip = Memories.getLong(operands+opIndex*8);
		final int operand = Memories.intMemory[(int)ip>>2];
		return analyseSingleOperand(operand, stack, stackPtr, ip);
	}
	private int analyseSingleOperand(int operand, int stack, int stackPtr, long ip)
	{
		switch (operand)
		{
			case 0x00 : // "nop"
			case 0x74 : // "ineg"
			case 0x75 : // "lneg"
			case 0x76 : // "fneg" 
			case 0x77 : // "dneg"	
			case 0x84 : // "iinc" 
			case 0x86 : // "i2f"	
			case 0x8a : // "l2d"	
			case 0x8b : // "f2i"	
			case 0x8f : // "d2l"	
			case 0x91 : // "i2b"	
			case 0x92 : // "i2c"	
			case 0x93 : // "i2s"	
			case 0xa7 : // "goto"
			case 0xa9 : // "ret" 
			case 0xbf : // "athrow"
			case 0xc0 : // "checkcast"
			case 0xd3 :
			case 0xd4 :
			case 0xd7 :
			case 0xd9 :
			case 0xdc :
			case 0xee :
			case 0xef :
			case 0xf0 :
			case 0x106 :
			{
				// The map recorded here describes the stack before this opcode takes effect.
				setMap(ip,stack,stackPtr);
				break;
			}
			case 0x01 : // "aconst_null"
			case 0x19 : // "aload"
			case 0x2a : // "aload_0"
			case 0x2b : // "aload_1"
			case 0x2c : // "aload_2"
			case 0x2d : // "aload_3"
			case 0x10a :
			case 0x10b :
			case 0x114 :
			case 0x115 :
			{
				setMap(ip,stack,stackPtr);
				Memories.byteMemory[stack+(++stackPtr)] = (byte)1; // Push "true"
				break;
			}
			case 0x02 : // "iconst_m1"
			case 0x03 : // "iconst_0"					
			case 0x04 : // "iconst_1"					
			case 0x05 : // "iconst_2"					
			case 0x06 : // "iconst_3"					
			case 0x07 : // "iconst_4"
			case 0x08 : // "iconst_5"
			case 0x0b : // "fconst_0"
			case 0x0c : // "fconst_1"
			case 0x0d : // "fconst_2"
			case 0x10 : // "bipush"
			case 0x11 : // "sipush"
			case 0x12 : // "ldc"
			case 0x13 : // "ldc_w"
			case 0x15 : // "iload"
			case 0x17 : // "fload"
			case 0x1a : // "iload_0"
			case 0x1b : // "iload_1"
			case 0x1c : // "iload_2"
			case 0x1d : // "iload_3"
			case 0x22 : // "fload_0"
			case 0x23 : // "fload_1"
			case 0x24 : // "fload_2"
			case 0x25 : // "fload_3"
			case 0x85 : // "i2l"
			case 0x87 : // "i2d"
			case 0x8c : // "f2l"
			case 0x8d : // "f2d"
			case 0xa8 : // "jsr"
			case 0xd5 :
			case 0xd8 :
			case 0xda :
			{
				setMap(ip,stack,stackPtr);
				Memories.byteMemory[stack+(++stackPtr)] = (byte)0; // Push "false"
				break;
			}
			case 0x09 : // "lconst_0"
			case 0x0a : // "lconst_1"
			case 0x0e : // "dconst_0"
			case 0x0f : // "dconst_1"
			case 0x14 : // "ldc2_w"
			case 0x16 : // "lload"
			case 0x18 : // "dload"
			case 0x1e : // "lload_0"
			case 0x1f : // "lload_1"
			case 0x20 : // "lload_2"
			case 0x21 : // "lload_3"
			case 0x26 : // "dload_0"
			case 0x27 : // "dload_1"
			case 0x28 : // "dload_2"
			case 0x29 : // "dload_3"
			{
				setMap(ip,stack,stackPtr);
				Memories.byteMemory[stack+(++stackPtr)] = (byte)0; // Push "false"
				Memories.byteMemory[stack+(++stackPtr)] = (byte)0; // Push "false"				
				break;
			}			
			case 0x2e : // "iaload"
			case 0x30 : // "faload"
			case 0x33 : // "baload"
			case 0x34 : // "caload"
			case 0x35 : // "saload"						
			{
				setMap(ip,stack,stackPtr);
				stackPtr = stackPtr-2;
				Memories.byteMemory[stack+(++stackPtr)] = (byte)0; // Push "false"
				break;
			}
			case 0x2f : // "laload"
			case 0x31 : // "daload"						
			{
				setMap(ip,stack,stackPtr);
				stackPtr = stackPtr-2;
				Memories.byteMemory[stack+(++stackPtr)] = (byte)0; // Push "false"
				Memories.byteMemory[stack+(++stackPtr)] = (byte)0; // Push "false"
				break;
			}
			case 0x32 : // "aaload"
			{
				setMap(ip,stack,stackPtr);
				stackPtr = stackPtr-2;
				Memories.byteMemory[stack+(++stackPtr)] = (byte)1; // Push "true"
				break;
			}
			case 0x36 : // "istore"
			case 0x38 : // "fstore"
			case 0x3a : // "astore"
			case 0x3b : // "istore_0"
			case 0x3c : // "istore_1"
			case 0x3d : // "istore_2"
			case 0x3e : // "istore_3"
			case 0x43 : // "fstore_0"
			case 0x44 : // "fstore_1"
			case 0x45 : // "fstore_2"
			case 0x46 : // "fstore_3"
			case 0x4b : // "astore_0"
			case 0x4c : // "astore_1"
			case 0x4d : // "astore_2"
			case 0x4e : // "astore_3"
			case 0xdd :
			{
				setMap(ip,stack,stackPtr);
				stackPtr--;
				break;
			}
			case 0x37 : // "lstore"
			case 0x39 : // "dstore"
			case 0x3f : // "lstore_0"
			case 0x40 : // "lstore_1"
			case 0x41 : // "lstore_2"
			case 0x42 : // "lstore_3"
			case 0x47 : // "dstore_0"
			case 0x48 : // "dstore_1"
			case 0x49 : // "dstore_2"
			case 0x4a : // "dstore_3"
			{
				setMap(ip,stack,stackPtr);
				stackPtr = stackPtr-2;
				break;
			}
			case 0x4f : // "iastore"
			case 0x51 : // "fastore"
			case 0x53 : // "aastore"
			case 0x54 : // "bastore"
			case 0x55 : // "castore"
			case 0x56 : // "sastore"	
			case 0x94 : // "lcmp"
			case 0x97 : // "dcmpl"
			case 0x98 : // "dcmpg"
			case 0xde :
			case 0x101 :
			case 0x105 :
			{
				setMap(ip,stack,stackPtr);
				stackPtr = stackPtr-3;
				break;
			}
			case 0x50 : // "lastore"
			case 0x52 : // "dastore"
			{
				setMap(ip,stack,stackPtr);					
				stackPtr = stackPtr-4;
				break;
			}
			case 0x57 : // "pop"	
			case 0x60 : // "iadd" 
			case 0x62 : // "fadd" 
			case 0x64 : // "isub" 
			case 0x66 : // "fsub" 
			case 0x68 : // "imul" 
			case 0x6a : // "fmul" 
			case 0x6c : // "idiv" 
			case 0x6e : // "fdiv" 
			case 0x70 : // "irem" 
			case 0x72 : // "frem"
			case 0x78 : // "ishl" 
			case 0x79 : // "lshl" 
			case 0x7a : // "ishr" 
			case 0x7b : // "lshr" 
			case 0x7c : // "iushr"
			case 0x7d : // "lushr"
			case 0x7e : // "iand" 
			case 0x80 : // "ior" 
			case 0x82 : // "ixor"
			case 0x88 : // "l2i" 
			case 0x89 : // "l2f" 
			case 0x8e : // "d2i" 
			case 0x90 : // "d2f" 
			case 0x95 : // "fcmpl"
			case 0x96 : // "fcmpg"	
			case 0x99 : // "ifeq"
			case 0x9a : // "ifne"
			case 0x9b : // "iflt"
			case 0x9c : // "ifge"
			case 0x9d : // "ifgt"
			case 0x9e : // "ifle"
			case 0xaa : // "tableswitch"
			case 0xab : // "lookupswitch"
			case 0xc6 : // "ifnull"
			case 0xc7 : // "ifnonnull"
			case 0xd6 :
			case 0xdb :
			case 0xdf :
			case 0xe1 :
			{
				setMap(ip,stack,stackPtr);
				stackPtr--;
				break;
			}
			case 0x58 : // "pop2"
			case 0x61 : // "ladd"
			case 0x63 : // "dadd"
			case 0x65 : // "lsub"
			case 0x67 : // "dsub"
			case 0x69 : // "lmul"
			case 0x6b : // "dmul"
			case 0x6d : // "ldiv"
			case 0x6f : // "ddiv"
			case 0x71 : // "lrem"
			case 0x73 : // "drem"
			case 0x7f : // "land"
			case 0x81 : // "lor"
			case 0x83 : // "lxor"
			case 0x9f : // "if_icmpeq"
			case 0xa0 : // "if_icmpne"
			case 0xa1 : // "if_icmplt"
			case 0xa2 : // "if_icmpge"
			case 0xa3 : // "if_icmpgt"
			case 0xa4 : // "if_icmple"
			case 0xa5 : // "if_acmpeq"
			case 0xa6 : // "if_acmpne"
			case 0xb5 : // "putfield"
			case 0xe0 :
			case 0xe2 :
			case 0x100 :
			case 0x112 :
			{
				setMap(ip,stack,stackPtr);
				stackPtr = stackPtr-2;
				break;
			}
			case 0x59 : // "dup"
			{
				setMap(ip,stack,stackPtr);
				stackPtr++;
				Memories.byteMemory[stack+stackPtr] = Memories.byteMemory[stack+stackPtr-1] != 0 ? (byte)1 : (byte)0;
				break;
			}
			case 0x5a : // "dup_x1" 
			{
				setMap(ip,stack,stackPtr);
				// The writes run from the top down, so each slot is read before it is overwritten.
				// For example, [a, b] becomes [b, a, b].
				stackPtr++;
				Memories.byteMemory[stack+stackPtr] = Memories.byteMemory[stack+stackPtr-1] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-1] = Memories.byteMemory[stack+stackPtr-2] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-2] = Memories.byteMemory[stack+stackPtr] != 0 ? (byte)1 : (byte)0;
				break;
			}
			case 0x5b : // "dup_x2" 
			{
				setMap(ip,stack,stackPtr);
				stackPtr++;
				Memories.byteMemory[stack+stackPtr] = Memories.byteMemory[stack+stackPtr-1] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-1] = Memories.byteMemory[stack+stackPtr-2] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-2] = Memories.byteMemory[stack+stackPtr-3] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-3] = Memories.byteMemory[stack+stackPtr] != 0 ? (byte)1 : (byte)0;
				break;
			}
			case 0x5c : // "dup2" 
			{
				setMap(ip,stack,stackPtr);
				// [a, b] becomes [a, b, a, b]. Each source slot is read before it is overwritten.
				stackPtr=stackPtr+2;
				Memories.byteMemory[stack+stackPtr] = Memories.byteMemory[stack+stackPtr-2] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-1] = Memories.byteMemory[stack+stackPtr-3] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-2] = Memories.byteMemory[stack+stackPtr] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-3] = Memories.byteMemory[stack+stackPtr-1] != 0 ? (byte)1 : (byte)0;
				break;
			}
			case 0x5d : // "dup2_x1" 
			{
				setMap(ip,stack,stackPtr);
				stackPtr=stackPtr+2;
				Memories.byteMemory[stack+stackPtr] = Memories.byteMemory[stack+stackPtr-2] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-1] = Memories.byteMemory[stack+stackPtr-3] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-2] = Memories.byteMemory[stack+stackPtr-4] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-3] = Memories.byteMemory[stack+stackPtr] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-4] = Memories.byteMemory[stack+stackPtr-1] != 0 ? (byte)1 : (byte)0;
				break;
			}
			case 0x5e : // "dup2_x2" 
			{
				setMap(ip,stack,stackPtr);
				stackPtr=stackPtr+2;
				Memories.byteMemory[stack+stackPtr] = Memories.byteMemory[stack+stackPtr-2] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-1] = Memories.byteMemory[stack+stackPtr-3] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-2] = Memories.byteMemory[stack+stackPtr-4] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-3] = Memories.byteMemory[stack+stackPtr-5] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-4] = Memories.byteMemory[stack+stackPtr] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-5] = Memories.byteMemory[stack+stackPtr-1] != 0 ? (byte)1 : (byte)0;
				break;
			}
			case 0x5f : // "swap" 
			{
				setMap(ip,stack,stackPtr);
				boolean swap = Memories.byteMemory[stack+stackPtr] != 0;
				Memories.byteMemory[stack+stackPtr] = Memories.byteMemory[stack+stackPtr-1] != 0 ? (byte)1 : (byte)0;
				Memories.byteMemory[stack+stackPtr-1] = swap ? (byte)1 : (byte)0;
				break;
			}
			case 0xac : // "ireturn" 
			case 0xad : // "lreturn"
			case 0xae : // "freturn" 
			case 0xaf : // "dreturn"
			case 0xb0 : // "areturn"
			case 0xb1 : // "return"
			{
				storeState(ip,stack,stackPtr);
				break;
			}
			case 0xb2 : // "getstatic"
			{
				storeState(ip,stack,stackPtr);
				Memories.byteMemory[stack+(++stackPtr)] = (byte)0; // Push "false"
				break;
			}
			case 0xb3 : // "putstatic"
			case 0x113 :
			{
				storeState(ip,stack,stackPtr);
				stackPtr--;
				break;
			}
			case 0xb4 : // "getfield"						
			{
				setMap(ip,stack,stackPtr);
				// The object reference on top is replaced by the non-reference field value.
				Memories.byteMemory[stack+stackPtr] = (byte)0;
				break;
			}
			default :
			{
				if (S3OptionsManager.verbose(7))
				{
					S3Messages.print(IceteaStringSupport.internString("Unsupported byte in method : "));
					S3Messages.print(' ');
					S3Messages.print(operand);
					S3Messages.println();
				}
				NativeInterface.fatalError(IceteaStringSupport.internString("Cannot proceed ==> virtual machine exits."));
			}
			case 0xb6 : // "invokevirtual"
			case 0xb7 : // "invokespecial"
			case 0xb8 : // "invokestatic"
			case 0xb9 : // "invokeinterface"
			{
				final long maddress = S3Memories.securePtr(Memories.intMemory[(int)ip+4>>2]);
				final int linkedAddr = Memories.intMemory[(int)maddress+52>>2];
				// A native method whose linked address at +52 is still -1 stops the virtual
				// machine.
				if ((Memories.intMemory[(int)maddress+0>>2]&Classfile.AccNative) != 0 && linkedAddr == -1)
					{ NativeInterface.fatalError(IceteaStringSupport.internString("Missing native ==> virtual machine exits.")); }
				final int classId = Memories.intMemory[(int)maddress+20>>2];
				final MethodInfo calledMethod = NativeInterface.getLoaderFromId(classId).methodInfoWithIp(maddress);
				storeState(ip,stack,stackPtr);
				// Pops nbArguments entries, then pushes according to returness: 1 pushes one
				// non-reference word, 2 pushes two, and 3 pushes a reference. Any other value
				// pushes nothing.
				stackPtr = stackPtr-calledMethod.nbArguments;
				switch (calledMethod.returness)
				{
					case 1 : 
					{
						Memories.byteMemory[stack+(++stackPtr)] = (byte)0; // Push "false"
						break;
					}
					case 2 : 
					{
						Memories.byteMemory[stack+(++stackPtr)] = (byte)0; // Push "false"
						Memories.byteMemory[stack+(++stackPtr)] = (byte)0; // Push "false"
						break;
					}
					case 3 : 
					{
						Memories.byteMemory[stack+(++stackPtr)] = (byte)1; // Push "true"
						break;
					}
				}
				break;
			}
			case 0xbb : // "new"
			{
				storeState(ip,stack,stackPtr);
				Memories.byteMemory[stack+(++stackPtr)] = (byte)1; // Push "true"
				break;
			}
			case 0xbc : // "newarray"
			case 0xbd : // "anewarray"
			{
				storeState(ip,stack,stackPtr);
				// The array reference replaces the length on top of the stack, so stackPtr is
				// unchanged.
				Memories.byteMemory[stack+stackPtr] = (byte)1; // The array replaces its length
				break;
			}
			case 0xbe : // "arraylength"
			case 0xc1 : // "instanceof"
			{
				setMap(ip,stack,stackPtr);
				Memories.byteMemory[stack+stackPtr] = (byte)0;
				break;
			}
			// Falls through on purpose: monitorenter stores its map, then records the requested
			// map and pops its operand like monitorexit.
			case 0xc2 : // "monitorenter"
				storeState(ip,stack,stackPtr);
			case 0xc3 : // "monitorexit"
			{
				setMap(ip,stack,stackPtr);
				stackPtr--;
				break;
			}
			case 0xc5 : // "multianewarray"
			{
				storeState(ip,stack,stackPtr);
				final int dimensions = Memories.intMemory[(int)ip+8>>2];
				// Pops one count per dimension and pushes the array reference. For example, 3
				// dimensions with stackPtr 5 leave stackPtr 3, with entry 3 marked as a reference.
				stackPtr -= dimensions-1;
				Memories.byteMemory[stack+stackPtr] = (byte)1; // Push "true"
				break;
			}
			case 0xca : // "breakpoint"
			{
				// A breakpoint has replaced the opcode at ip. The replaced operand is analysed at
				// the same ip.
				final Breakpoint breakpoint = S3.INSTANCE.breakpointStepsOrNormalAt(ip, currentInterpretor);
				if (breakpoint == null) { NativeInterface.fatalError(IceteaStringSupport.internString("Cannot proceed ==> virtual machine exits.")); }
				final int nestedOperand = breakpoint.operandAtIp(ip);
				return analyseSingleOperand(nestedOperand, stack, stackPtr, ip);
			}
			case 0xe3 :
			case 0xe4 :
			case 0x10c :
			case 0x10d :
			case 0x10e :
			case 0x10f :
			case 0x110 :
			case 0x111 :
			{
				storeState(ip,stack,stackPtr);
				stackPtr--;
				break;
			}
			case 0xe5 :
			case 0xe6 :
			case 0xe7 :
			case 0xe8 :
			case 0xe9 :
			case 0xea :
			case 0xeb :
			case 0xec :
			{
				storeState(ip,stack,stackPtr);
				stackPtr=stackPtr-2;
				break;
			}
			case 0xed :
			{
				storeState(ip,stack,stackPtr);
				break;
			}
			case 0x102 :
			{
				storeState(ip,stack,stackPtr);
				Memories.byteMemory[stack+(++stackPtr)] = (byte)0; // Push "false"
				Memories.byteMemory[stack+(++stackPtr)] = (byte)0; // Push "false"
				break;
			}
			case 0x103 :
			{
				storeState(ip,stack,stackPtr);
				stackPtr=stackPtr-2;
				break;
			}
			case 0x104 :
			{
				setMap(ip,stack,stackPtr);
				Memories.byteMemory[stack+stackPtr] = (byte)0;
				Memories.byteMemory[stack+(++stackPtr)] = (byte)0; // Push "false"
				break;
			}
			case 0x107 :
			{
				storeState(ip,stack,stackPtr);
				Memories.byteMemory[stack+(++stackPtr)] = (byte)1; // Push "true"
				break;
			}
		}
		return stackPtr;
	}
/////////////////////////////////////////////////////////////////////////////
	public int possibleHandlersFor(int opIndex)
	{
		if (handlers == 0) return 0;
		int nb = 0;
		long absolute = Memories.getLong(operands+opIndex*8);
		for(int i=Memories.intMemory[handlers-4>>2];--i>=0;)
		{
			final int fromToTarget = Memories.getInt(handlers+i*4);
			// The range is half-open: an opcode at address "to" is not covered. from and to are
			// compared with absolute opcode addresses.
			if (Memories.getLong(fromToTarget+0) <= absolute && absolute < Memories.getLong(fromToTarget+8)) nb++;
		}
		return nb;
	}
	public void setPossibleHandlersFor(int successors, int start, int opIndex)
	{
		long absolute = Memories.getLong(operands+opIndex*8);
		// This must visit handlers in the same order and with the same half-open [from, to) test
		// as possibleHandlersFor, so that exactly the slots counted there are filled. It is only
		// reached with handlersLength > 0, so handlers is nonzero here.
		for(int i=Memories.intMemory[handlers-4>>2];--i>=0;)
		{
			final int fromToTarget = Memories.getInt(handlers+i*4);
			if (Memories.getLong(fromToTarget+0) <= absolute && absolute < Memories.getLong(fromToTarget+8))
			{
				final long absoluteTarget = Memories.getLong(fromToTarget+16);
				Memories.intMemory[successors+start*4>>2] = method.indexOfOperandAtIp(absoluteTarget);
				start++;
			}
		}
	}
///////////////////////////////////////////////////////////////////////////
/**
Computes a stack map for this method, from the <code>stack</code> of
reference flags and the <code>stackPtr</code> index of its top entry.
@param stack a stack
@param stackPtr the index of the top entry of the stack
@return a stack map
**/
	public int computeMap(int stack, int stackPtr)
	{
		// Only 32 stack entries fit in an int map, hence the message when stackPtr reaches 32.
		if (stackPtr >= 32 && S3OptionsManager.verbose(7))
		{
			S3ApplicationMode.messages.printS3Message(7);
		}
		int map = 0;
		// Bit i is set when stack entry i holds a reference. For example, flags {1,0,1} with
		// stackPtr 2 give 0b101 = 5, and an empty stack (stackPtr -1) gives 0. Java masks int
		// shift counts to 5 bits, so entries 32 and above fold onto bits 0 to 31.
		for(int i=0;i<=stackPtr;i++) if (Memories.byteMemory[stack+i] != 0) map |= 1<<i;
		return map;
	}
////////////////////////////////////////////////////////////////////////////
	private void storeState(final long ip, int stack, int stackPtr)
	{
		int map = computeMap(stack,stackPtr);
		final int operand = Memories.intMemory[(int)ip>>2];			
		storeStateOperand(operand, stack, stackPtr, ip, map);
	}
	private void setMap(final long ip, int stack, int stackPtr)
	{
		if (opcodeAddr == ip)
		{
			opcodeMap = computeMap(stack, stackPtr);
		}
	}
	private void storeStateOperand(final int operand, int stack, int stackPtr, final long ip, int map)
	{
		switch (operand)
		{
			case 0x2e : // "iaload"
			case 0x2f : // "laload"
			case 0x30 : // "faload"
			case 0x31 : // "daload"
			case 0x32 : // "aaload"
			case 0x33 : // "baload"
			case 0x34 : // "caload"
			case 0x35 : // "saload"
			case 0x4f : // "iastore"
			case 0x50 : // "lastore"
			case 0x51 : // "fastore"
			case 0x52 : // "dastore"
			case 0x53 : // "aastore"
			case 0x54 : // "bastore"
			case 0x55 : // "castore"
			case 0x56 : // "sastore"
				S3ApplicationMode.messages.printS3Message(6);
				break;
			case 0xac : // "ireturn"
			case 0xad : // "lreturn"
			case 0xae : // "freturn"
			case 0xaf : // "dreturn"
			case 0xb0 : // "areturn"
			case 0xb1 : // "return"
			case 0xc2 : // "monitorenter"
				// Each opcode keeps its map in its own operand word. The offsets differ per opcode
				// and must match where the interpreter reads them.
				Memories.intMemory[(int)ip+4>>2] = map;
				break;
			case 0xb2 : // "getstatic"
			case 0x102 :
			case 0x107 :
				Memories.intMemory[(int)ip+16>>2] = map;
				break;
			case 0xb3 : // "putstatic"
			case 0x103 :
			case 0x113 :
				Memories.intMemory[(int)ip+36>>2] = map;
				break;
			case 0xb4 : // "getfield"
			case 0x104 :
			case 0x106 :
				S3ApplicationMode.messages.printS3Message(6);
				break;
			case 0xb5 : // "putfield"
			case 0x105 :
			case 0x112 :
				S3ApplicationMode.messages.printS3Message(6);
				break;
			case 0xb6 : // "invokevirtual"
			case 0xb7 : // "invokespecial"
			case 0xb8 : // "invokestatic"
			case 0xb9 : // "invokeinterface" 
			{
				// Invoke opcodes keep the map at ip+12.
				Memories.intMemory[(int)ip+16-4>>2] = map;
				break;
			}				
			case 0xbb : // "new"
			case 0xbc : // "newarray"
			case 0xbd : // "anewarray"
			{
				Memories.intMemory[(int)ip+8>>2] = map;
				break;
			}				
			case 0xc5 : // "multianewarray"
			{
				Memories.intMemory[(int)ip+12>>2] = map;
				break;
			}
			case 0xca : // "breakpoint"
			{
				final Breakpoint breakpoint = S3.INSTANCE.breakpointStepsOrNormalAt(ip, currentInterpretor);
				if (breakpoint == null) { NativeInterface.fatalError(IceteaStringSupport.internString("Cannot proceed ==> virtual machine exits.")); }
				final int nestedOperand = breakpoint.operandAtIp(ip);
				storeStateOperand(nestedOperand, stack, stackPtr, ip, map);
				break;
			}
			case 0xe3 :
			case 0xe4 :
			case 0xe5 :
			case 0xe6 :
			case 0xe7 :
			case 0xe8 :
			case 0xe9 :
			case 0xea :
			case 0xeb :
			case 0xec :
			case 0xed :
			case 0x10c :
			case 0x10d :
			case 0x10e :
			case 0x10f :
			case 0x110 :
			case 0x111 :
			{
				Memories.intMemory[(int)ip+8>>2] = map;
				break;
			}
			default :
				S3ApplicationMode.messages.printS3Message(6);
				break;
		}
	}
///////////////////////////////////////////////////////////////////////////
	public Object i2j_nativesInstance()
	{
		// Created on first use and shared by later calls; analyseSafe always goes through this
		// instance.
		if (i2j_nativesInstance==null) i2j_nativesInstance = new ReferencesMapI2jNatives(this);
		return i2j_nativesInstance;
	}
//////////////////////////////////////////////////////////////////////////
}
