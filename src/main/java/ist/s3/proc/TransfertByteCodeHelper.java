/*
 * Translates one method's bytecode into an internal instruction stream of 32-bit words, written
 * into the method's runtime area, and resolves the constant-pool types, fields and methods the
 * instructions name. transferBytecodesFrom makes one pass over the bytecode. For each instruction
 * it writes an opcode word and its operands, and it may swap in an internal opcode number for the
 * plain one. Branch targets are mapped from bytecode offsets to internal addresses through the
 * method's externalIPs and internalIPs tables. A local slot used both as a reference and as a base
 * type is split into extra slots, tracked in alloca arrays that also yield the stored reference
 * maps. The resolve helpers raise Java errors through the Interpretor and return null, and
 * translation stops when an exception is pending.
 */
package ist.s3.proc;

import iceTea.lang.Array;
import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import iceTea.lang.support.IceteaStringSupport;

import ist.s3.FatalError;
import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.load.Classfile;
import ist.s3.load.FieldInfo;
import ist.s3.load.Interface;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.MethodInfoSP;
import ist.s3.load.Type;
import ist.s3.symbols.InternalSymbols;
import ist.s3.symbols.SymbolsTable;
import ist.tools.Search;

/**
 * Its only state is the three collaborators cached at construction; the working arrays of each
 * translation are alloca buffers, taken and released within one call.
 */
public class TransfertByteCodeHelper extends iceTea.lang.Object
    implements OpcodeMnemonics
{
    /**
     * Turns interned name symbols into char arrays for error messages and diagnostics.
     */
    private SymbolsTable symbols;
    /**
     * Passed to throwNew and string creation; type, method and field lookups go through
     * m.type.loader instead.
     */
    private  Loader   loader;
    private Interpretor interpretor;

    /**
     * Fetches the loader and symbol table once, so later interpretor changes to either are not
     * seen by this helper.
     */
    public TransfertByteCodeHelper ( Interpretor interpretor )
    {
        this.interpretor = interpretor;
        loader = interpretor.getLoader();
        symbols = interpretor.symbols();
    }

    /**
     * Nothing is released because the helper owns no buffers between calls.
     */
    @Override
    public void dispose()
    {

    }

    /**
     * Walks the bytes from codeStart to codeEnd inclusive and writes each instruction at
     * methodsPtr, advancing by that instruction's width. The opcode word comes first, and a -1
     * word, or a word left as it was, pads some entries. After the loop it appends the handler
     * table, stores the local count, builds the reference maps and keeps copies of splitLocals and
     * referenceness on the MethodInfo. It returns early, skipping those steps, when an exception
     * is pending after any instruction.
     */
    public void transferBytecodesFrom ( MethodInfo m )
    {
        // Each thread-alloca array taken below, including those taken inside helpers, is released
        // by resetting to this mark on every return path.
        int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        // These kinds of method are not translated; the alloca mark is still restored before
        // leaving.
        if ( m.isAbstract() || m.isNative() || m.isJavaUpper() )
        {
            icetea.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
            return;
        }
        // index is the position of the current opcode; bytes are read at code + index, and branch
        // offsets are taken relative to codeStart.
        int index = m.codeStart;
        int code = m.code;
        int stop = m.codeEnd;
        long maddr = m.addr;
        int maxLocals = m.maxLocals;
        // transferHandlersFrom overwrites this word with the handler table address only when the
        // method declares handlers, so zero stays as the no-handler marker.
        Memories.intMemory[((int) maddr) + (4*4) >> 2]  = 0;    // No exception handlers yet
        Memories.intMemory[((int) maddr) + (2*4) >> 2] = m.maxStack; // Save maxStack into runtime
        // splitLocals[i] is 0 while local i is unsplit, otherwise the first extra slot given to
        // it. splitLocal relies on the zero start. A real split index is never 0, because split
        // slots start at maxLocals and any local index is below it.
        int splitLocals = icetea.os.Thread.currentThread().allocateArray (maxLocals, 4 );
        // Extra slots are appended after the original locals, so this ends as the total slot count
        // written into the method header.
        int nextSplitIndex = maxLocals;
        // One word per original local: 1 means used as a reference, 0 means used as a base type,
        // -1 means not seen yet. The first access to a local fixes its kind, and a later access of
        // the other kind goes to its split slot.
        int referenceness = icetea.os.Thread.currentThread().allocateArray(maxLocals, 4);
        int argi = 0;
        int nbArguments = m.nbArguments;
        long argumentsReferenceMap = m.argumentsReferenceMap;
        // Bit argi of argumentsReferenceMap tells whether argument slot argi holds a reference;
        // for example, a map of 0b101 with three arguments marks slots 0 and 2 as references and
        // slot 1 as a base type.
        for (; argi < nbArguments; argi++)
        {
            if ((argumentsReferenceMap & (1L << argi)) != 0)    Memories.intMemory[(referenceness + (argi * 4)) >> 2]  = 1;
            else                                                Memories.intMemory[(referenceness + (argi * 4)) >> 2]  = 0;
        }
        // Locals past the arguments stay unknown until their first load or store.
        for (; argi < maxLocals; argi++)    Memories.intMemory[(referenceness + (argi * 4)) >> 2]  = -1;
        // The internal code starts 40 bytes (ten words) past the method address; internalBranchIP
        // adds the same 10*4 when it builds branch targets.
        long methodsPtr = maddr + 40L;
        // True while the instruction right after a wide prefix is handled, so its local index is
        // read as two bytes, and an iinc increment as well.
        boolean previousIsWide = false;
        // Reset to -1 for each instruction; each fall-through case of a short load or store form
        // adds one. For example, iload_2 enters at the case for 28 and passes three increments,
        // ending at 2, which is local 2.
        int loadStoreIndex;
        loop:
        while ( index <= stop )
        {
            loadStoreIndex = -1;
            // Masked to 0..255 because byteMemory holds signed bytes and opcodes above 127 would
            // otherwise be negative.
            int opcode = Memories.byteMemory[ (code + (index * 1)) ] & 0xff ;
            long jumpAddr;
            MethodInfo method;
            long mruntimeMethodAddr;
            FieldInfo field;
            long faddr;
            switch ( opcode )
            {
            // The operand byte is stored sign-extended because it is read without masking, so a
            // byte 0xFF becomes -1.
            case 16:    // bipush
                Memories.intMemory[(int) methodsPtr >> 2] = opcode;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = (Memories.byteMemory[ (code + (index +1 * 1))]);
                methodsPtr+=4L;
                break;
            // Stored as a signed 16-bit value, the sipush operand.
            case 17:    // sipush
                Memories.intMemory[(int) methodsPtr >> 2] = opcode;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = (Interpretor.s2(code, index+1));
                methodsPtr+=4L;
                break;
            // addToMethodAreaLdc writes the opcode and the constant at methodsPtr: two words for
            // ldc and ldc_w, and three for ldc2_w, whose value is 64 bits. It returns false only
            // when a string constant cannot be interned, and break loop then ends the pass.
            case 18:    // ldc
            case 19:    // ldc_w
            case 20:    // ldc2_w
                if (!addToMethodAreaLdc ( methodsPtr, m, index ))
                    break loop; // (Thread out of memory)
                methodsPtr+=8L;
                if (opcode == 20) methodsPtr += 4L;
                break;
            // Base-type accesses. An unknown local is taken as a base type. A local already known
            // as a reference is sent to its split slot, which reserves two slots to make room for
            // a long or double.
            case 21:    // iload
            case 22:    // lload
            case 23:    // fload
            case 24:    // dload
            case 132:   // iinc
            {
                Memories.intMemory[(int) methodsPtr >> 2] = opcode;
                methodsPtr+=4L;
                // After wide, the index is an unsigned two-byte value at index+1; otherwise it is
                // the unsigned byte there.
                int localIndex = previousIsWide ? Interpretor.u2(code, 1 + index) : Memories.byteMemory[ (code + (index + 1) * 1) ] & 0xff;
                if (Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)] == -1)    Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)]  = 0; // Default assumption
                if (Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)] != 0) // Reference
                {
                    nextSplitIndex = splitLocal (localIndex,  splitLocals,  nextSplitIndex, true);
                    // splitLocal has just ensured the entry is non-zero, so this slot exists.
                    Memories.intMemory[(int) methodsPtr >> 2] =  Memories.intMemory[((splitLocals + (localIndex*4) ) >> 2)]; // Use splitted local instead
                    methodsPtr+=4L;
                }
                else
                {
                    Memories.intMemory[(int) methodsPtr >> 2] = localIndex;
                    methodsPtr+=4L;
                }
                // iinc takes five words: opcode, slot, increment, a -1 word and one word left as
                // it was. A plain load takes only the first two.
                if (opcode == 132)
                {
                    // Under wide, the increment is a signed two-byte value after the two-byte
                    // index, at index+3; otherwise it is a signed byte at index+2.
                    Memories.intMemory[(int) methodsPtr >> 2] = previousIsWide ? Interpretor.s2(code, 3 + index) : Interpretor.s1(code, 2 + index);
                    methodsPtr+=4L;
                    Memories.intMemory[(int) methodsPtr >> 2] = -1;
                    methodsPtr+=8L;
                }
                break;
            }
            // Mirrors the base-type loads. An unknown local is taken as a reference. A local known
            // as a base type uses a one-slot split, since a reference needs a single slot.
            case 25:    // aload
            {
                Memories.intMemory[(int) methodsPtr >> 2] = opcode;
                methodsPtr+=4L;
                int localIndex = previousIsWide ? Interpretor.u2(code, index + 1) : Memories.byteMemory[ (code + (index + 1) * 1) ] & 0xff;
                if (Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)] == -1)  Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)]  = 1; // Default assumption
                if (Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)] != 1 ) // No Reference
                {
                    nextSplitIndex = splitLocal (localIndex, splitLocals, nextSplitIndex, false);
                    Memories.intMemory[(int) methodsPtr >> 2] = Memories.intMemory[((splitLocals + (localIndex*4) ) >> 2)]; // Use splitted local instead
                    methodsPtr+=4L;
                }
                else
                {
                    Memories.intMemory[(int) methodsPtr >> 2] = localIndex;
                    methodsPtr+=4L;
                }
                break;
            }
            // Short forms fall through, counting the slot number in loadStoreIndex. The four load
            // kinds of each slot share one block.
            case 29:    // iload_3
            case 33:    // lload_3
            case 37:    // fload_3
            case 41:    // dload_3
                loadStoreIndex++;
            case 28:    // iload_2
            case 32:    // lload_2
            case 36:    // fload_2
            case 40:    // dload_2
                loadStoreIndex++;
            case 27:    // iload_1
            case 31:    // lload_1
            case 35:    // fload_1
            case 39:    // dload_1
                loadStoreIndex++;
            case 26:    // iload_0
            case 30:    // lload_0
            case 34:    // fload_0
            case 38:    // dload_0
            {
                loadStoreIndex++;
                int localIndex = loadStoreIndex;
                // When the local stays a base type, only this opcode word is written and the slot
                // remains implied by the opcode.
                Memories.intMemory[(int) methodsPtr >> 2] = opcode;
                methodsPtr+=4L;
                if (Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)] == -1)  Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)]  = 0; // Default assumption
                // A short form has no index operand, so the split case rewrites the opcode to its
                // indexed form and appends the split slot. For example, lload_1 on a local known
                // as a reference becomes 22 followed by splitLocals[1].
                if (Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)] != 0) // Reference
                {
                    // Turn the short form into its indexed form
                    switch (opcode)
                    {
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                            Memories.intMemory[((int) methodsPtr-4) >> 2] =  21;
                            break;
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                            Memories.intMemory[((int) methodsPtr-4) >> 2] =  22;
                            break;
                        case 34:
                        case 35:
                        case 36:
                        case 37:
                            Memories.intMemory[((int) methodsPtr-4) >> 2] =  23;
                            break;
                        case 38:
                        case 39:
                        case 40:
                        case 41:
                            Memories.intMemory[((int) methodsPtr-4) >> 2] =  24;
                            break;
                        default:
                            break;
                    }
                    nextSplitIndex = splitLocal (localIndex, splitLocals, nextSplitIndex, true);
                    Memories.intMemory[(int) methodsPtr >> 2] = Memories.intMemory[((splitLocals + (localIndex*4) ) >> 2)]; // Use splitted local instead
                    methodsPtr+=4L;
                }
                break;
            }
            // When aload_n meets a local already used as a base type, it becomes aload (25) on the
            // split slot; otherwise the single opcode word is kept.
            case 45:    // aload_3
                loadStoreIndex++;
            case 44:    // aload_2
                loadStoreIndex++;
            case 43:    // aload_1
                loadStoreIndex++;
            case 42:    // aload_0
            {
                loadStoreIndex++;
                int localIndex = loadStoreIndex;
                Memories.intMemory[(int) methodsPtr >> 2] = opcode;
                methodsPtr+=4L;
                if (Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)] == -1)
                Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)]  = 1; // Default assumption
                if (Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)] != 1 ) // No Reference
                {
                    Memories.intMemory[((int) methodsPtr-4) >> 2] =  25; // Keep it as an aload instruction
                    nextSplitIndex = splitLocal (localIndex, splitLocals, nextSplitIndex, false);
                    Memories.intMemory[(int) methodsPtr >> 2] = Memories.intMemory[((splitLocals + (localIndex*4) ) >> 2)]; // Use splitted local instead
                    methodsPtr+=4L;
                }
                break;
            }
            // Array element loads and stores carry no bytecode operands, so each becomes one
            // opcode word.
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
                Memories.intMemory[(int) methodsPtr >> 2] = opcode;
                methodsPtr+=4L;
                break;
            // Laid out like the indexed loads, followed by a -1 word and one word left as it was,
            // so each store takes four words.
            case 54:    // istore
            case 55:    // lstore
            case 56:    // fstore
            case 57:    // dstore
            {
                Memories.intMemory[(int) methodsPtr >> 2] = opcode;
                methodsPtr+=4L;
                int localIndex = previousIsWide ? Interpretor.u2(code, index + 1) : Memories.byteMemory[ (code + (index + 1) * 1) ] & 0xff;
                if (Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)] == -1)  Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)]  = 0; // Default assumption
                if (Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)] != 0) // Reference
                {
                    nextSplitIndex = splitLocal (localIndex, splitLocals, nextSplitIndex, true);
                    Memories.intMemory[(int) methodsPtr >> 2] = Memories.intMemory[((splitLocals + (localIndex*4) ) >> 2)]; // Use splitted local instead
                    methodsPtr+=4L;
                }
                else
                {
                    Memories.intMemory[(int) methodsPtr >> 2] = localIndex;
                    methodsPtr+=4L;
                }
                Memories.intMemory[(int) methodsPtr >> 2] = -1;
                methodsPtr+=8L;
                break;
            }
            // ret shares the astore path, so its local is taken as a reference when first seen and
            // gets a one-slot split if it was already used as a base type.
            case 58:    // astore
            case 169:   // ret
            {
                Memories.intMemory[(int ) methodsPtr >> 2] = opcode;
                methodsPtr+=4L;
                int localIndex = previousIsWide ? Interpretor.u2(code, index + 1) : Memories.byteMemory[ (code + (index + 1) * 1) ] & 0xff;
                if (Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)] == -1)  Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)]  = 1; // Default assumption
                if (Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)] != 1) // No Reference
                {
                    nextSplitIndex = splitLocal (localIndex, splitLocals, nextSplitIndex, false);
                    Memories.intMemory[(int ) methodsPtr >> 2] = Memories.intMemory[((splitLocals + (localIndex*4) ) >> 2)]; // Use splitted local instead
                    methodsPtr+=4L;
                }
                else
                {
                    Memories.intMemory[(int ) methodsPtr >> 2] = localIndex;
                    methodsPtr+=4L;
                }
                break;
            }
            // The base path writes the opcode alone and the reference path rewrites it to
            // istore..dstore (54..57) plus the split slot. Both end with the -1 word and one word
            // left as it was.
            case 62:    // istore_3
            case 66:    // lstore_3
            case 70:    // fstore_3
            case 74:    // dstore_3
                loadStoreIndex++;
            case 61:    // istore_2
            case 65:    // lstore_2
            case 69:    // fstore_2
            case 73:    // dstore_2
                loadStoreIndex++;
            case 60:    // istore_1
            case 64:    // lstore_1
            case 68:    // fstore_1
            case 72:    // dstore_1
                loadStoreIndex++;
            case 59:    // istore_0
            case 63:    // lstore_0
            case 67:    // fstore_0
            case 71:    // dstore_0
            {
                loadStoreIndex++;
                int localIndex = loadStoreIndex;
                Memories.intMemory[(int) methodsPtr >> 2] = opcode;
                methodsPtr+=4L;
                if (Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)] == -1) Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)]  = 0; // Default assumption
                if (Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)] != 0) // Reference
                {
                    // Turn the short form into its indexed form
                    switch (opcode)
                    {
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                        Memories.intMemory[((int) methodsPtr-4) >> 2] =  54;
                        break;
                    case 63:
                    case 64:
                    case 65:
                    case 66:
                        Memories.intMemory[((int) methodsPtr-4) >> 2] =  55;
                        break;
                    case 67:
                    case 68:
                    case 69:
                    case 70:
                        Memories.intMemory[((int) methodsPtr-4) >> 2] =  56;
                        break;
                    case 71:
                    case 72:
                    case 73:
                    case 74:
                        Memories.intMemory[((int) methodsPtr-4) >> 2] =  57;
                        break;
                    default:
                        break;
                    }
                    nextSplitIndex = splitLocal (localIndex, splitLocals, nextSplitIndex, true);
                    Memories.intMemory[(int) methodsPtr >> 2] = Memories.intMemory[((splitLocals + (localIndex*4) ) >> 2)]; // Use splitted local instead
                    methodsPtr+=4L;
                }
                Memories.intMemory[(int) methodsPtr >> 2] = -1;
                methodsPtr+=8L;
                break;
            }
            // When an astore_n meets a base-type local it becomes astore (58) on the split slot;
            // otherwise one opcode word is written.
            case 78:    // astore_3
                loadStoreIndex++;
            case 77:    // astore_2
                loadStoreIndex++;
            case 76:    // astore_1
                loadStoreIndex++;
            case 75:    // astore_0
            {
                loadStoreIndex++;
                int localIndex = loadStoreIndex;
                Memories.intMemory[(int ) methodsPtr >> 2] = opcode;
                methodsPtr+=4L;
                if (Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)] == -1)  Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)]  = 1; // Default assumption
                if (Memories.intMemory[((referenceness + (localIndex*4) ) >> 2)] != 1) // No Reference
                {
                    nextSplitIndex = splitLocal (localIndex, splitLocals, nextSplitIndex, false);
                    Memories.intMemory[(int ) methodsPtr-4 >> 2] = 58; // Keep it as an astore instruction
                    Memories.intMemory[(int) methodsPtr >> 2] = Memories.intMemory[((splitLocals + (localIndex*4) ) >> 2)]; // Use splitted local instead
                    methodsPtr+=4L;
                }
                break;
            }
            // These opcodes get one extra word, set to zero, after the opcode.
            case 96:
            case 100:
            case 104:
            case 108:
            case 112:
            case 116:
            case 120:
            case 122:
            case 124:
            case 126:
            case 128:
            case 130:
            case 223:
            case 225:
                Memories.intMemory[(int) methodsPtr >> 2] = opcode;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = 0;
                methodsPtr+=4L;
                break;
            // Offsets are signed 16-bit values relative to the branch opcode. A target at or
            // before the current write position counts as backward and gets the substitute from
            // threadRelatedOpcodeFor plus a trailing -1 word. For example, a goto at offset 20
            // with operand -10 targets offset 10, which was already written, so 237, the target
            // and -1 are emitted.
            case 153:
            case 154:
            case 155:
            case 156:
            case 157:
            case 158:
            case 159:
            case 160:
            case 161:
            case 162:
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
            case 198:
            case 199:
                jumpAddr = internalBranch( m, index, Interpretor.s2(code, 1 + index) );
                if (jumpAddr <= methodsPtr) // For backward jump, check the thread event
                {
                    Memories.intMemory[(int) methodsPtr >> 2] = threadRelatedOpcodeFor( opcode );
                    methodsPtr+=4L;
                    Memories.intMemory[(int) methodsPtr >> 2] = (int) jumpAddr;
                    methodsPtr+=4L;
                    Memories.intMemory[(int) methodsPtr >> 2] = -1;
                    methodsPtr+=4L;
                }
                else
                {
                    Memories.intMemory[(int) methodsPtr >> 2] = opcode;
                    methodsPtr+=4L;
                    Memories.intMemory[(int) methodsPtr >> 2] = (int) jumpAddr;
                    methodsPtr+=4L;
                }
                break;
            // jsr keeps its own opcode in both directions and does not take the backward-branch
            // substitute.
            case 168:   // jsr
                Memories.intMemory[(int) methodsPtr >> 2] = opcode;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = (int) internalBranch( m, index, Interpretor.s2(code, 1 + index) );
                methodsPtr+=4L;
                break;
            // tableswitch writes 170, the default target, low, high and then high-low+1 targets.
            // Each target is mapped relative to the opcode position startIndex.
            case 170:   // tableswitch
            {
                int startIndex = index;
                // Operands begin at the next multiple of four relative to codeStart. For example,
                // an opcode at relative offset 5 gives padding 2, and the default starts at
                // index+3, which is relative offset 8.
                int padding = 3 - (index - m.codeStart) % 4;
                Memories.intMemory[(int) methodsPtr >> 2] = 170;
                methodsPtr+=4L;
                index += padding + 1;
                Memories.intMemory[(int) methodsPtr >> 2] = (int) internalBranch( m, startIndex, Interpretor.s4(code, index) ); // default
                methodsPtr+=4L;
                index += 4;
                int low;
                Memories.intMemory[(int) methodsPtr >> 2] = low = Interpretor.s4(code, index);
                methodsPtr+=4L;
                index += 4;
                int high;
                Memories.intMemory[(int) methodsPtr >> 2] = high = Interpretor.s4(code, index);
                methodsPtr+=4L;
                // With low 1 and high 3, three targets are written. When high is below low, none
                // are.
                for (int nb = high - low + 1; nb > 0; nb--)
                {
                    index += 4;
                    Memories.intMemory[(int) methodsPtr >> 2] = (int) internalBranch( m, startIndex, Interpretor.s4(code, index) );
                    methodsPtr+=4L;
                }
                // Moves past the last target. Because this case advances index itself, it is
                // excluded from the shared advance after the switch.
                index += 4;
                break;
            }
            // The bytecode stores (key, offset) pairs, but the output groups all npairs keys
            // first, then all targets.
            case 171:   // lookupswitch
            {
                int startIndex = index;
                int padding = 3 - (index - m.codeStart) % 4;
                Memories.intMemory[(int) methodsPtr >> 2] = 171;
                methodsPtr+=4L;
                index += padding + 1;
                Memories.intMemory[(int) methodsPtr >> 2] = (int) internalBranch( m, startIndex, Interpretor.s4(code, index) ); // default
                methodsPtr+=4L;
                index += 4;
                int nb;
                Memories.intMemory[(int) methodsPtr >> 2] = nb = Interpretor.s4(code, index);
                methodsPtr+=4L;
                index += 4;
                // All the match keys first, then all the targets
                int i = nb;
                int keyIndex = index;
                // Keys sit at the start of each 8-byte pair.
                for (; i > 0; i--)
                {
                    Memories.intMemory[(int) methodsPtr >> 2] = Interpretor.s4(code, keyIndex);
                    methodsPtr+=4L;
                    keyIndex += 8;
                }
                i = nb;
                // Backing up by four lets each += 8 land on an offset word. With pairs starting at
                // p, the targets are read at p+4 and p+12.
                index -= 4;
                for (; i > 0; i--)
                {
                    index += 8;
                    Memories.intMemory[(int) methodsPtr >> 2] = (int) internalBranch( m, startIndex, Interpretor.s4(code, index) );
                    methodsPtr+=4L;
                }
                // Leaves index just past the last pair (p+16 for two pairs, or p for none). The
                // shared advance is skipped for this opcode.
                index += 4;
                break;
            }
            // Return opcodes and 194 are written with a trailing -1 word.
            case 172:
            case 173:
            case 174:
            case 175:
            case 176:
            case 177:
            case 194:
                Memories.intMemory[(int) methodsPtr >> 2] = opcode;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = -1;
                methodsPtr+=4L;
                break;
            // Resolution errors, and a non-static field, stop the pass. A category-2 field uses
            // 258, a reference uses 263, and other fields keep 178.
            case 178:   // getstatic
                field = resolveField ( m, index );
                if ( field == null ) break loop; // interpretor.exceptionCheck() == true
                if ( ! field.isStatic () )
                {
                    interpretor.throwNew ( loader, IceteaStringSupport.internString ( "java/lang/IncompatibleClassChangeError" ), 0 );
                    break loop;
                }
                faddr = field.addr;
                if ( field.category == 2 )
                {
                    Memories.intMemory[(int) methodsPtr >> 2] = 258;
                    methodsPtr+=4L;
                }
                else if ( field.isReference )
                {
                    Memories.intMemory[(int) methodsPtr >> 2] = 263;
                    methodsPtr+=4L;
                }
                else
                {
                    Memories.intMemory[(int) methodsPtr >> 2] = 178;
                    methodsPtr+=4L;
                }
                // Each getstatic takes five words: opcode, declaring type id, field address,
                // endianness flag and -1.
                Memories.intMemory[(int) methodsPtr >> 2] = field.type.id;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = (int) faddr;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = field.isBigEndian() ? 1 : 0;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = -1;
                methodsPtr+=4L;
                break;
            case 179:   // putstatic
                field = resolveField ( m, index );
                if ( field == null ) break loop; // interpretor.exceptionCheck() == true
                if ( ! field.isStatic () )
                {
                    interpretor.throwNew ( loader, IceteaStringSupport.internString ( "java/lang/IncompatibleClassChangeError" ), 0 );
                    break loop;
                }
                // A final field may be stored only by methods of its declaring type; any other
                // caller gets IllegalAccessError.
                if ( field.isFinal () && field.type != m.type )
                {
                    interpretor.throwNew ( loader, IceteaStringSupport.internString ( "java/lang/IllegalAccessError" ), 0 );
                    break loop;
                }
                faddr = field.addr;
                // A first range word of 1 requests a bounds check, with the minimum and maximum as
                // 64-bit values at offsets 8 and 16.
                if ( Memories.getLong(field.range_ + 0) == 1L ) // Stored value has a range to check
                {
                    // Category-2 fields keep the full 64-bit bounds. Both putstatic paths take ten
                    // words with the closing -1: opcode, id, address, endianness, flag, then
                    // either two 64-bit bounds or min, max and two untouched words.
                    if ( field.category == 2 )
                    {
                        Memories.intMemory[(int) methodsPtr >> 2] = 259;
                        methodsPtr+=4L;
                        Memories.intMemory[(int) methodsPtr >> 2] = field.type.id;
                        methodsPtr+=4L;
                        Memories.intMemory[(int) methodsPtr >> 2] = (int) faddr;
                        methodsPtr+=4L;
                        Memories.intMemory[(int) methodsPtr >> 2] = field.isBigEndian() ? 1 : 0;
                        methodsPtr+=4L;
                        Memories.intMemory[(int) methodsPtr >> 2] = (int) Memories.getLong(field.range_ + 0);
                        methodsPtr+=4L;
                        Memories.setLong((int) methodsPtr, Memories.getLong(field.range_ + 8));
                        methodsPtr+=8L;
                        Memories.setLong((int) methodsPtr, Memories.getLong(field.range_ + 16));
                        methodsPtr+=8L;
                    }
                    else
                    {
                        int internOpcode;
                        if ( field.isReference ) internOpcode = 275;
                        else                     internOpcode = 179;
                        Memories.intMemory[(int) methodsPtr >> 2] = internOpcode;
                        methodsPtr+=4L;
                        Memories.intMemory[(int) methodsPtr >> 2] = field.type.id;
                        methodsPtr+=4L;
                        Memories.intMemory[(int) methodsPtr >> 2] = (int) faddr;
                        methodsPtr+=4L;
                        Memories.intMemory[(int) methodsPtr >> 2] = field.isBigEndian() ? 1 : 0;
                        methodsPtr+=4L;
                        // For one-word fields the bounds are cut to int before being stored.
                        int min = (int) Memories.getLong(field.range_ + 8);
                        int max = (int) Memories.getLong(field.range_ + 16);
                        Memories.intMemory[(int) methodsPtr >> 2] = (int) Memories.getLong(field.range_ + 0);
                        methodsPtr+=4L;
                        Memories.intMemory[(int) methodsPtr >> 2] = min;
                        methodsPtr+=4L;
                        Memories.intMemory[(int) methodsPtr >> 2] = max;
                        methodsPtr+=12L;
                    }
                }
                else
                {
                    // Without a range the flag word is still stored; the += 20 covers it plus four
                    // untouched words, so this layout is also ten words long.
                    int internOpcode;
                    if ( field.category == 2 )   internOpcode = 259;
                    else if ( field.isReference ) internOpcode = 275;
                    else                          internOpcode = 179;
                    Memories.intMemory[(int) methodsPtr >> 2] = internOpcode;
                    methodsPtr+=4L;
                    Memories.intMemory[(int) methodsPtr >> 2] = field.type.id;
                    methodsPtr+=4L;
                    Memories.intMemory[(int) methodsPtr >> 2] = (int) faddr;
                    methodsPtr+=4L;
                    Memories.intMemory[(int) methodsPtr >> 2] = field.isBigEndian() ? 1 : 0;
                    methodsPtr+=4L;
                    Memories.intMemory[(int) methodsPtr >> 2] = (int) Memories.getLong(field.range_ + 0);
                    methodsPtr+=20L;
                }
                Memories.intMemory[(int) methodsPtr >> 2] = -1;
                methodsPtr+=4L;
                break;
            case 180:   // getfield
                field = resolveField ( m, index );
                if ( field == null ) break loop; // interpretor.exceptionCheck() == true
                if ( field.isStatic () )
                {
                    interpretor.throwNew ( loader, IceteaStringSupport.internString ( "java/lang/IncompatibleClassChangeError" ), 0 );
                    break loop;
                }
                faddr = field.addr;
                // getfield takes two words: the opcode (260 for category 2, 262 for references,
                // else 180) and the field address.
                if ( field.category == 2 )
                {
                    Memories.intMemory[(int) methodsPtr >> 2] = 260;
                    methodsPtr+=4L;
                }
                else
                {
                    if ( field.isReference ) Memories.intMemory[(int) methodsPtr >> 2] = 262;
                    else                     Memories.intMemory[(int) methodsPtr >> 2] = 180;
                    methodsPtr+=4L;
                }
                Memories.intMemory[(int) methodsPtr >> 2] = (int) faddr;
                methodsPtr+=4L;
                break;
            // Each putfield takes six words on every path: the range forms hold two 64-bit bounds,
            // or an int min and max plus two untouched words, and the plain form leaves five words
            // after the opcode.
            case 181:   // putfield
            {
                field = resolveField ( m, index );
                if ( field == null ) break loop; // interpretor.exceptionCheck() == true
                if ( field.isStatic () )
                {
                    interpretor.throwNew ( loader, IceteaStringSupport.internString ( "java/lang/IncompatibleClassChangeError" ), 0 );
                    break loop;
                }
                if ( field.isFinal () && field.type != m.type )
                {
                    interpretor.throwNew ( loader, IceteaStringSupport.internString ( "java/lang/IllegalAccessError" ), 0 );
                    break loop;
                }
                faddr = field.addr;
                if ( Memories.getLong(field.range_ + 0) == 1L ) // Stored value has a range to check
                {
                    if ( field.category == 2 )
                    {
                        Memories.intMemory[(int) methodsPtr >> 2] = 257;
                        methodsPtr+=4L;
                        Memories.intMemory[(int) methodsPtr >> 2] = (int) faddr;
                        methodsPtr+=4L;
                        Memories.setLong((int) methodsPtr, Memories.getLong(field.range_ + 8));
                        methodsPtr+=8L;
                        Memories.setLong((int) methodsPtr, Memories.getLong(field.range_ + 16));
                        methodsPtr+=8L;
                        // Ends the switch case, skipping the unranged encoding below.
                        break;
                    }
                    Memories.intMemory[(int) methodsPtr >> 2] = 256;
                    methodsPtr+=4L;
                    Memories.intMemory[(int) methodsPtr >> 2] = (int) faddr;
                    methodsPtr+=4L;
                    int min = (int) Memories.getLong(field.range_ + 8);
                    int max = (int) Memories.getLong(field.range_ + 16);
                    Memories.intMemory[(int) methodsPtr >> 2] = min;
                    methodsPtr+=4L;
                    Memories.intMemory[(int) methodsPtr >> 2] = max;
                    methodsPtr+=12L;
                    break;
                }
                if ( field.category == 2 )
                {
                    Memories.intMemory[(int) methodsPtr >> 2] = 261;
                    methodsPtr+=4L;
                }
                else
                {
                    int internOpcode;
                    if ( field.isReference ) internOpcode = 274;
                    else                     internOpcode = 181;
                    Memories.intMemory[(int) methodsPtr >> 2] = internOpcode;
                    methodsPtr+=4L;
                }
                Memories.intMemory[(int) methodsPtr >> 2] = (int) faddr;
                methodsPtr+=20L;
                break;
            }
            // A method with invalidState gets a call to the interpreter's error method instead,
            // through manageNotLinkedMethod.
            case 182:   // invokevirtual
            {
                method = resolveMethod ( m, index, false);
                if ( method == null ) break loop; // interpretor.exceptionCheck() == true
                if ( method.invalidState )
                {
                    methodsPtr = manageNotLinkedMethod ( methodsPtr );
                    break;
                }
                if ( method.isStatic ()  )
                {
                    interpretor.throwNew ( loader, IceteaStringSupport.internString ( "java/lang/IncompatibleClassChangeError" ), 0 );
                    break loop;
                }
                // Create MethodInfo param
                int vTableOffset = method.vtableOffset;
                // Packed word: vtable offset in bits 21-31, the constant 2047 in bits 10-20 and
                // the argument count in bits 0-9. With offset 5 and two arguments this gives
                // (5<<21)|(2047<<10)|2 = 12581890. The masks keep each field in its width.
                int counterPartVTableOffset = 2047;
                vTableOffset &= 0x7ff;
                counterPartVTableOffset &= 0x7ff;
                // Reuses nbArguments, which the referenceness setup no longer needs.
                nbArguments = method.nbArguments & 0x3ff;
                Memories.intMemory[(int) methodsPtr >> 2] = 182;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = (int) ( m.type.loader.runtimeMethodAddr ( method ) );
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = ( vTableOffset << 21 ) | ( counterPartVTableOffset << 10 ) | nbArguments;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = -1;
                methodsPtr+=4L;
                break;
            }
            // resolveMethod with special true also rejects an initialization method resolved from
            // a type other than its own. A non-abstract target is written as four words with a
            // zero third word.
            case 183:   // invokespecial
                method = resolveMethod ( m, index, true);
                if ( method == null ) break loop; // interpretor.exceptionCheck() == true
                if ( method.invalidState )
                {
                    methodsPtr = manageNotLinkedMethod ( methodsPtr );
                    break;
                }
                if ( method.isStatic ()  )
                {
                    interpretor.throwNew ( loader, IceteaStringSupport.internString ( "java/lang/IncompatibleClassChangeError" ), 0 );
                    break loop;
                }
                if ( ! method.isAbstract () )
                {
                    mruntimeMethodAddr = m.type.loader.runtimeMethodAddr ( method );
                    // Create MethodInfo param
                    Memories.intMemory[(int) methodsPtr >> 2] = 183;
                    methodsPtr+=4L;
                    Memories.intMemory[(int) methodsPtr >> 2] = (int) mruntimeMethodAddr;
                    methodsPtr+=4L;
                    Memories.intMemory[(int) methodsPtr >> 2] = 0;
                    methodsPtr+=4L;
                    Memories.intMemory[(int) methodsPtr >> 2] = -1;
                    methodsPtr+=4L;
                }
                else
                {
                    // An abstract target raises AbstractMethodError at translation time. The
                    // message is the raw type name, '.', the method name and the descriptor; for
                    // example, "a/B", "m" and "()V" give the 8 chars "a/B.m()V".
                    int typeLength = symbols.charsLength(method.type.name);
                    int mtdLength = symbols.charsLength(method.name);
                    int descLength = symbols.charsLength(method.descriptor);
                    int typeChars = icetea.os.Thread.currentThread().allocateArrayNoInit(typeLength, 2);
                    int methodChars = icetea.os.Thread.currentThread().allocateArrayNoInit(mtdLength, 2);
                    int descChars = icetea.os.Thread.currentThread().allocateArrayNoInit(descLength, 2);
                    symbols.chars__I_3C(method.type.name, typeChars);
                    symbols.chars__I_3C(method.name, methodChars);
                    symbols.chars__I_3C(method.descriptor, descChars);
                    int msg = icetea.os.Thread.currentThread().allocateArrayNoInit(typeLength + mtdLength + descLength + 1, 2);
                    Array.copy16Bits(typeChars, 0, msg, 0, typeLength);
                    // typeLength then serves as the write position for the name and the
                    // descriptor.
                    Memories.setChar( msg + (2 * (typeLength++)), '.' ); // append '.'
                    Array.copy16Bits(methodChars, 0, msg, typeLength, mtdLength);
                    typeLength+=mtdLength;
                    Array.copy16Bits(descChars, 0, msg, typeLength, descLength);
                    int    msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C(loader, msg );
                    interpretor.throwNew ( loader, IceteaStringSupport.internString ( "java/lang/AbstractMethodError" ), msgPtr );
                    break loop; // interpretor.exceptionCheck() == true
                }
                break;
            // Four words: 184, the runtime method address, the declaring type id and -1.
            case 184:   // invokestatic
            {
                method = resolveMethod ( m, index, false);
                if ( method == null ) break loop; // interpretor.exceptionCheck() == true
                if ( method.invalidState )
                {
                    methodsPtr = manageNotLinkedMethod ( methodsPtr );
                    break;
                }
                if ( ! method.isStatic ()  )
                {
                    interpretor.throwNew (loader, IceteaStringSupport.internString ( "java/lang/IncompatibleClassChangeError" ), 0 );
                    break loop;  // interpretor.exceptionCheck() == true
                }
                int    mtypeId    = method.type.id;
                mruntimeMethodAddr = m.type.loader.runtimeMethodAddr ( method );
                // Create MethodInfo param
                Memories.intMemory[(int) methodsPtr >> 2] = 184;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = (int) mruntimeMethodAddr;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = mtypeId;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = -1;
                methodsPtr+=4L;
                break;
            }
            // Written like invokestatic but with a zero third word.
            case 185:   // invokeinterface
                method = resolveInterfaceMethod ( m, index );
                if ( method == null ) break loop; // interpretor.exceptionCheck() == true
                if ( method.invalidState )
                {
                    methodsPtr = manageNotLinkedMethod ( methodsPtr );
                    break;
                }
                mruntimeMethodAddr = m.type.loader.runtimeMethodAddr ( method );
                // Create MethodInfo param
                Memories.intMemory[(int) methodsPtr >> 2] = 185;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = (int) mruntimeMethodAddr;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = 0;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = -1;
                methodsPtr+=4L;
                break;
            case 187:   // new
            {
                Classfile cl = m.classfile();
                // cpEntryToRawdata maps a pool index to the raw offset of its tag byte; +1 points
                // at the Class entry's name index, where resolveType reads.
                int rawIndex = Memories.intMemory[(cl.cpEntryToRawdata + (cl.u2(index + 1) * 4)) >> 2] + 1;
                Type type = resolveType ( m, rawIndex );
                if ( type == null ) break loop; // interpretor.exceptionCheck() == true
                int typeId = type.id;
                // Interfaces and abstract classes are rejected here, before any instance can be
                // created.
                if ( type.isInterface() || type.isAbstract() )
                {
                    interpretor.throwNew (loader, IceteaStringSupport.internString ( "java/lang/InstantiationError" ), 0 );
                    break loop; // interpretor.exceptionCheck() == true
                }
                // Create MethodInfo param
                Memories.intMemory[(int) methodsPtr >> 2] = 187;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = typeId;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = -1;
                methodsPtr+=4L;
                break;
            }
            case 188:   // newarray
            {
                Memories.intMemory[(int) methodsPtr >> 2] = 188;
                methodsPtr+=4L;
                int typeId;
                // The JVM atype codes 4..11 become negative type ids. Code 10 falls to the default
                // branch and gets -10 like any other code.
                switch (Memories.byteMemory[ (code + ((index+1) * 1)) ])
                {
                case 4:
                    typeId = -4;
                    break;
                case 5:
                    typeId = -5;
                    break;
                case 6:
                    typeId = -6;
                    break;
                case 7:
                    typeId = -7;
                    break;
                case 8:
                    typeId = -8;
                    break;
                case 9:
                    typeId = -9;
                    break;
                case 11:
                    typeId = -11;
                    break;
                default:
                    typeId = -10;
                    break;
                }
                Memories.intMemory[(int) methodsPtr >> 2] = typeId;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = -1;
                methodsPtr+=4L;
                break;
            }
            // Same constant-pool lookup as new, with no instantiability check.
            case 189:   // anewarray
            {
                Classfile cl = m.classfile();
                int rawIndex = Memories.intMemory[(cl.cpEntryToRawdata + (cl.u2(index + 1) * 4)) >> 2] + 1;
                Type type = resolveType (  m, rawIndex );
                if ( type == null ) break loop;  // interpretor.exceptionCheck() == true
                int typeId = type.id;
                // Create MethodInfo param
                Memories.intMemory[(int) methodsPtr >> 2] = 189;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = typeId;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = -1;
                methodsPtr+=4L;
                break;
            }
            // If resolution fails the helper writes nothing, but methodsPtr still advances two
            // words and the exception check after the switch ends the pass.
            case 192:   // checkcast
            case 193:   // instanceof
                addToMethodAreaInstanceof( methodsPtr, m, index, opcode );
                methodsPtr+=8L;
                break;
            // Writes no words; setting previousIsWide makes the next instruction read widened
            // operands.
            case 196:   // wide: handled with the next instruction
                break;
            case 197:   // multianewarray
            {
                Classfile cl = m.classfile();
                int rawIndex = Memories.intMemory[(cl.cpEntryToRawdata + (cl.u2(index + 1) * 4)) >> 2] + 1;
                Type type = resolveType (  m, rawIndex  );
                if ( type == null ) break loop;  // interpretor.exceptionCheck() == true
                int typeId = type.id;
                // Create MethodInfo param
                Memories.intMemory[(int) methodsPtr >> 2] = 197;
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = typeId;
                methodsPtr+=4L;
                // Dimension count is the unsigned byte after the two-byte pool index.
                Memories.intMemory[(int) methodsPtr >> 2] = cl.u1(index + 3); // dimensions
                methodsPtr+=4L;
                Memories.intMemory[(int) methodsPtr >> 2] = -1;
                methodsPtr+=4L;
                break;
            }
            // Same as the 16-bit branches but with a signed 32-bit offset. The forward form is
            // written as a plain goto (167).
            case 200:   // goto_w
                jumpAddr = internalBranch( m, index, Interpretor.s4(code, 1 + index) );
                if ( jumpAddr <= methodsPtr ) // For backward jump, check the thread event
                {
                    Memories.intMemory[(int) methodsPtr >> 2] = threadRelatedOpcodeFor( opcode );
                    methodsPtr+=4L;
                    Memories.intMemory[(int) methodsPtr >> 2] = (int) jumpAddr;
                    methodsPtr+=4L;
                    Memories.intMemory[(int) methodsPtr >> 2] = -1;
                    methodsPtr+=4L;
                }
                else
                {
                    Memories.intMemory[(int) methodsPtr >> 2] = 167;
                    methodsPtr+=4L;
                    Memories.intMemory[(int) methodsPtr >> 2] = (int) jumpAddr;
                    methodsPtr+=4L;
                }
                break;
            // Any opcode not listed becomes one opcode word with no operands.
            default:
                Memories.intMemory[(int) methodsPtr >> 2] = opcode;
                methodsPtr+=4L;
                break;
            }
            // Switch instructions already left index past their variable-length operands.
            if ((opcode != 170) && (opcode != 171))
            {
                index += OpcodesConstantes.externalOperandSize(opcode);
                // wide adds one byte to the local index, and two more bytes to an iinc increment.
                if (previousIsWide)
                {
                    if (opcode == 132)  index += 2;
                    else                index += 1;
                }
            }
            // Set from the current opcode, so it holds for exactly one following instruction.
            previousIsWide = opcode == 196;
            // A pending exception from resolution or throwNew abandons the method without writing
            // the handlers, local count or maps.
            if ( interpretor.exceptionCheck() )
            {
                icetea.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
                return;
            }
        }
        // The handler table is written directly after the last emitted instruction.
        transferHandlersFrom ( methodsPtr, m );
        // The header word at offset 4 counts original and split slots; for example, 4 locals with
        // one reference split give 6.
        Memories.intMemory[(int) maddr + (4*1) >> 2]  = nextSplitIndex; // Number of locals, split ones included
        // 128 matches the two 64-bit reference-map words built by setInternalReferenceness.
        if (nextSplitIndex > 128)
            NativeInterface.internalLimitsReached(IceteaStringSupport.internString ( "Too many locals (max 128)" ));
        setInternalReferenceness ( m, referenceness, splitLocals,  nextSplitIndex);
        // The word just before an array's data holds its element count, here maxLocals. The copies
        // live in runtime storage, so they outlive the alloca reset below.
        m.splitLocals = IceteaRuntimeSupport.allocateArray(Memories.intMemory[splitLocals -4 >> 2], 4);
        // Sized for all slots, but only the original locals' referenceness is copied in, including
        // any -1 left on locals never accessed.
        int storedReferenceness = m.referenceness = IceteaRuntimeSupport.allocateArray(nextSplitIndex, 4);
        Array.copy32Bits(splitLocals, 0, m.splitLocals, 0, Memories.intMemory[splitLocals -4 >> 2]); // Keep the split indexes
        Array.copy32Bits(referenceness, 0, storedReferenceness, 0, Memories.intMemory[referenceness -4 >> 2]); // Keep initial referenceness
        // Marks each local's first split slot with the kind opposite to the local: 0 for a
        // reference local and 1 for a base-type local.
        int i = Memories.intMemory[splitLocals -4 >> 2];
        while (--i >= 0)
        {
            int newLocal = Memories.intMemory[ ((splitLocals + (i*4) ) >> 2)];
            if (newLocal != 0)  Memories.intMemory[ ((storedReferenceness + (newLocal*4) ) >> 2)] = (Memories.intMemory[((referenceness + (i*4) ) >> 2)] == 0 ? 1 : 0); // The split slot holds the opposite kind of the original local
            }
        // Later users of maxLocals see the split slots too.
        m.maxLocals = nextSplitIndex; // Include the split locals
        icetea.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }

    /**
     * Gives a local its split slot at most once and returns the next free slot index; later calls
     * reuse the existing split. For example, with maxLocals 4, splitting reference local 1 to base
     * type records 4 and returns 6, and then splitting base local 2 records 6 and returns 7.
     */
    private int splitLocal ( int localIndex, int splitLocals , int  nextSplitIndex, boolean splitFromReferenceToBasetype )
    {
        if ( Memories.intMemory[ ((splitLocals + (localIndex*4) ) >> 2)] == 0 )
        {
            Memories.intMemory[ ((splitLocals + (localIndex*4) ) >> 2)] = nextSplitIndex;
            if ( splitFromReferenceToBasetype )      {  return ( nextSplitIndex + 2 );  } // Two slots reserved
            return ( nextSplitIndex + 1  );
        }
        return nextSplitIndex;
    }

    /**
     * Writes the ldc opcode word at mi and the constant after it; a Class or String constant
     * replaces the opcode with an internal one. Returns false only when interning a string fails
     * and OutOfMemoryError has been thrown; a failed type resolution still returns true and leaves
     * the exception pending.
     */
    public boolean addToMethodAreaLdc (long mi, MethodInfo m, int index )
    {
        int  poolIndex;
        Classfile cl = m.classfile();
        int bytes = cl.rawdata;
        int opcode = Memories.byteMemory[ (bytes + (index * 1)) ] & 0xff ;
        Memories.intMemory[(int) mi >> 2] = opcode;
        // ldc has a one-byte pool index; ldc_w and ldc2_w have two bytes.
        if ( opcode == 18 )  poolIndex = Interpretor.u1(bytes, index + 1 );
        else                 poolIndex = Interpretor.u2(bytes, index + 1);
        int rawIndex = Memories.intMemory[(cl.cpEntryToRawdata + (poolIndex * 4)) >> 2];
        int tag = cl.u1 ( rawIndex );
        switch ( tag )
        {
        case Classfile.CONSTANT_Integer:
        case Classfile.CONSTANT_Float:
            // The raw 32-bit pattern is copied, so a float keeps its bits unchanged.
            Memories.intMemory[(int) mi + 4 >> 2] = Interpretor.s4(bytes, rawIndex + 1);
            break;
        case Classfile.CONSTANT_Long:
        case Classfile.CONSTANT_Double:
            // Masking the low half stops its sign from spreading into the upper bits; a high word
            // of 1 and a low word of -1 give 0x00000001FFFFFFFF.
            Memories.setLong((int) (mi + 4),
                             ( (long)Interpretor.s4(bytes, rawIndex + 1) << 32 ) |  ( Interpretor.s4(bytes, rawIndex + 5) & 0xffffffffL ) );
            break;
        case Classfile.CONSTANT_Class:
            // +1 skips the tag byte to the Class entry's name index.
            Type type = resolveType ( m, rawIndex + 1 );
            if ( type == null ) break;         // interpretor.exceptionCheck() == true
            if ( opcode == 18 )  Memories.intMemory[(int) mi >> 2] = 276;
            else                 Memories.intMemory[(int) mi >> 2] = 277;
            Memories.intMemory[(int) mi + 4 >> 2] = type.reifiedJavaTypePtr();
            break;
        case Classfile.CONSTANT_String:
            int stringIndex = Interpretor.u2( bytes, 1 + rawIndex );
            // The word before cpEntryToRawdata bounds valid pool indexes. An out-of-range index or
            // a non-Utf8 target leaves only the opcode word written.
            if ( stringIndex >= Memories.intMemory[(cl.cpEntryToRawdata-(1*4)) >> 2] )    break;
            rawIndex = Memories.intMemory[(cl.cpEntryToRawdata + (stringIndex * 4)) >> 2];
            tag = cl.u1 ( rawIndex );
            if ( tag != Classfile.CONSTANT_Utf8 )  break;
            // A Utf8 entry holds a tag, a two-byte length and then the bytes, so the text starts
            // at rawIndex + 3.
            int length     = Interpretor.u2( bytes, 1 + rawIndex );
            rawIndex += 3;
            int addr = m.type.loader.internedString___3BII ( cl.rawdata, rawIndex, length );
            if (addr == 0)
            {
                if (S3OptionsManager.verbose(1))    S3ApplicationMode.messages.printS3Message(8);
                interpretor.throwOutOfMemoryError();
                return false;
            }
            if ( opcode == 18 )  Memories.intMemory[(int) mi >> 2] = 266;
            else                 Memories.intMemory[(int) mi >> 2] = 267;
            Memories.intMemory[(int) mi + 4 >> 2] = addr;
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Maps the conditional branches, goto and goto_w to the opcodes used for backward jumps; goto
     * and goto_w share 237. Any other opcode is returned unchanged.
     */
    private int threadRelatedOpcodeFor(int opcode)
    {
        switch ( opcode )
        {
        case 153 : return 269;
        case 154 : return 271;
        case 155 : return 272;
        case 156 : return 273;
        case 157 : return 227;
        case 158 : return 228;
        case 159 : return 230;
        case 160 : return 232;
        case 161 : return 233;
        case 162 : return 234;
        case 163 : return 235;
        case 164 : return 236;
        case 165 : return 229;
        case 166 : return 231;
        case 167 :
        case 200 : return 237; // For GOTO instructions, test thread event
        case 198 : return 268;
        case 199 : return 270;
        }
        return opcode; // DEFAULT - For those who dont need a switch
    }

    /**
     * Converts a branch operand relative to its instruction into an offset from the method's first
     * byte. For example, codeStart 100, an instruction at 130 and offset -10 give 20, which
     * internalBranchIP then maps.
     */
    private long internalBranch(MethodInfo m, int index, int offset )
    {
        int address = index - m.codeStart + offset;  // Offset relative to the beginning of the method in Java bytecode.
        return internalBranchIP ( m, address  );
    }

    /**
     * Reads the exception table that follows the bytecode: a two-byte count, then 8-byte entries
     * of start, end, handler and catch type. Writes the count and then one 28-byte record per
     * entry: three 64-bit internal addresses and a type id. With no entries nothing is written and
     * the header word stays zero.
     */
    private void transferHandlersFrom ( long mi, MethodInfo m )
    {
        int index;
        int handlersLength;
        int code = m.code;
        Classfile cl = m.classfile();
        index = m.codeEnd + 1;
        handlersLength = Interpretor.u2( code, index );
        if (handlersLength != 0)
        {
            Memories.intMemory[(int) mi >> 2] = handlersLength;
            // The header word at offset 16 lets the runtime find this table.
            Memories.intMemory[(int) m.addr + (4*4) >> 2] = (int) ( mi ); // Exception handlers address
            mi+=4L;
            index+=2;
            // Each entry has four two-byte fields; three handlers span 24 bytes after the count.
            int end = handlersLength * ( 2 + 2 + 2 + 2 ) + index;
            int handlerSP;
            int rawIndex;
            for ( int i = index; i<end; i+= 8 )
            {
                long address;
                handlerSP = (int)mi ;
                address = internalBranchIP ( m, Interpretor.u2( code, i ) );
                Memories.setLong(  (handlerSP  + 0),   address    ); // offsetStart
                address = internalBranchIP ( m, Interpretor.u2( code, i + 2 ) );
                Memories.setLong(  (handlerSP + 8), address   ); // offsetEnd
                address = internalBranchIP ( m, Interpretor.u2( code, i + 4 ) );
                Memories.setLong(  (handlerSP + 16),   address    ); // branchTo
                rawIndex = Memories.intMemory[(cl.cpEntryToRawdata + (Interpretor.u2(code, i + 6) * 4)) >> 2];
                // A raw offset of 0 is treated as catching everything and stored with the loader's
                // Throwable id. A failed resolution leaves the id word unwritten while the
                // exception stays pending.
                if ( rawIndex != 0 )
                {
                    Type type = resolveType (  m, rawIndex + 1  );
                    if (type!=null)  Memories.intMemory[(handlerSP + 24) >> 2] = type.id;
                }
                else
                {
                    Memories.intMemory[(handlerSP + 24) >> 2] = m.type.loader.getLangThrowableId();
                }
                mi += ( ( 3 * 8 ) + 4 );
            }
        }
    }

    /**
     * Searches the ordered array of bytecode offsets, whose count sits in the word before it, for
     * the target's position. That position selects a 64-bit offset in internalIPs, which is added
     * to the method address plus the 40-byte header. For example, position 3 with an entry of 48
     * gives m.addr + 88.
     */
    private long internalBranchIP(MethodInfo m, int operandIP)
    {
        int numberOp = Search.orderedIntArrayEqual ( m.externalIPs,0,Memories.intMemory[m.externalIPs-4 >> 2]-1, operandIP);
        return m.addr + (Memories.getLong(m.internalIPs+numberOp*8)) + (10*4);
    }

    /**
     * Emits a four-word invokestatic of the interpreter's error method in place of a call to an
     * unlinked method. If that method cannot be obtained, the FatalError is ignored, nothing is
     * written and methodsPtr is returned unchanged.
     */
    private long manageNotLinkedMethod (long methodsPtr)
    {
        MethodInfo errorMethod = null;
        try {
        errorMethod = Interpretor.GetErrorMethod( loader );
        }
        catch(FatalError fe ) {}
        if ( errorMethod != null )
        {
            Memories.intMemory[(int) methodsPtr >> 2] = 184;
            methodsPtr+=4L;
            // Uses the error method's own address rather than a loader runtimeMethodAddr.
            Memories.intMemory[(int) methodsPtr >> 2] = (int) ( errorMethod.addr );
            methodsPtr+=4L;
            Memories.intMemory[(int) methodsPtr >> 2] = errorMethod.type.id;
            methodsPtr+=4L;
            Memories.intMemory[(int) methodsPtr >> 2] = -1;
            methodsPtr+=4L;
        }
        return methodsPtr;
    }

    /**
     * Resolves a Methodref at the instruction's pool index: the class index is at +1 and the
     * NameAndType index at +3. The method is looked up in the class, then in the entries of
     * type.interfaces from last to first. On failure it raises one Java error and returns null.
     */
    public MethodInfo resolveMethod ( MethodInfo m, int index, boolean special )
    {
        int poolIndex = Interpretor.u2(m.code, index + 1);
        Classfile cl = m.classfile();
        int rawEntry = Memories.intMemory[(cl.cpEntryToRawdata + (poolIndex * 4)) >> 2];
        Type type = resolveType ( m, Memories.intMemory[(cl.cpEntryToRawdata + (Interpretor.u2( m.code, rawEntry + 1 ) * 4)) >> 2] + 1 );
        if ( interpretor.exceptionCheck() )
            return null;
        // An interface named by a non-interface call raises IncompatibleClassChangeError with the
        // dotted type name.
        if ( type.isInterface ( ) )
        {
            int msgPtr = computeDisplayableDescription ( type );
            interpretor.throwNew ( loader, IceteaStringSupport.internString ( "java/lang/IncompatibleClassChangeError" ), msgPtr );
            return null;
        }
        int name_and_type_index = cl.u2 ( rawEntry + 3 );
        // Offsets 1 and 3 select the name and the descriptor indexes inside the NameAndType entry.
        int methodName = cl.getUtf8PointedBy ( Memories.intMemory[(cl.cpEntryToRawdata + (name_and_type_index * 4)) >> 2], 1, symbols );
        int descriptor = cl.getUtf8PointedBy ( Memories.intMemory[(cl.cpEntryToRawdata + (name_and_type_index * 4)) >> 2], 3, symbols );
        MethodInfo method = type.lookForMethod ( methodName, descriptor  );
        if ( method == null )
        {
            Interface [] interfaces;
            interfaces = type.interfaces;
            // -1 keeps the loop from running when the type has no interface array.
            int length = -1;
            if (interfaces!=null) length = interfaces.length;
            for ( int i = length; --i>=0; )
            {
                method = interfaces[i].lookForMethod ( methodName, descriptor );
                if ( method != null )  break;
            }
        }
        boolean specialError = false, abstractError = false;
        // Short-circuit order matters: specialError and abstractError are assigned only when the
        // earlier tests fail. A missing method or a special-call mismatch gives NoSuchMethodError,
        // an abstract method on a concrete type gives AbstractMethodError, and an inaccessible one
        // gives IllegalAccessError.
        if (   ( method == null ) ||  ( specialError = ( special && method.isInitializationMethod() && type != method.type ) )
               ||  ( abstractError = ( method.isAbstract()  && ! type.isAbstract ()  ) ) || ( ! method.isAccessibleTo(m.type) ) )
        {
            // withSep false yields names like "a.B.m()V", with no separator before the descriptor.
            int msgPtr = computeDisplayableDescription( methodName, descriptor, type, false );
            if ( (method!=null) && ! specialError)
            {
                if (abstractError)  interpretor.throwNew ( loader, IceteaStringSupport.internString ( "java/lang/AbstractMethodError" ), msgPtr );
                else                interpretor.throwNew ( loader, IceteaStringSupport.internString ( "java/lang/IllegalAccessError" ), msgPtr );
            }
            else
            {
                interpretor.throwNew ( loader, IceteaStringSupport.internString ( "java/lang/NoSuchMethodError" ), msgPtr );
                if (method == null)
                {
                    // The unresolved name is printed only at verbose level 4 or above.
                    if ( S3OptionsManager.verbose(4) )
                    {
                        S3Messages.printInternName ( type.name() );
                        S3Messages.print     ( IceteaStringSupport.internString ( "::" ) );
                        S3Messages.printInternName ( methodName );
                        S3Messages.printInternName ( descriptor );
                        S3Messages.println   ( IceteaStringSupport.internString ( " could not get linked." ) );
                    }
                }
            }
            return null;
        }
        return method;
    }

    /**
     * Interface counterpart of resolveMethod: the named type must not be a class, and only that
     * type is searched. No abstract or access check is made here. Each return goes through
     * i2j_return with the alloca mark taken on entry.
     */
    public MethodInfo resolveInterfaceMethod ( MethodInfo m, int index )
    {
        int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        int poolIndex = Interpretor.u2(m.code, index + 1);
        Classfile cl = m.classfile();
        int rawEntry = Memories.intMemory[(cl.cpEntryToRawdata + (poolIndex * 4)) >> 2];
        Type type = resolveType ( m, Memories.intMemory[(cl.cpEntryToRawdata + (Interpretor.u2( m.code, rawEntry + 1 ) * 4)) >> 2] + 1 );
        if ( interpretor.exceptionCheck() )
            return (MethodInfo) IceteaRuntimeSupport.i2j_return (allocaPtr);
        if ( type.isClass ( ) )
        {
            // The type name goes into the message in its raw slash form, unlike in resolveMethod.
            int typeLength = symbols.charsLength(type.name());
            int typeName = icetea.os.Thread.currentThread().allocateArrayNoInit(typeLength, 2);
            symbols.chars__I_3C(type.name(), typeName);
            interpretor.throwNew ( loader, IceteaStringSupport.internString ( "java/lang/IncompatibleClassChangeError" ),
                NativeInterface.newString__List_s3_load_Loader_2_3C ( loader, typeName ) );
            return (MethodInfo) IceteaRuntimeSupport.i2j_return (allocaPtr);
        }
        int name_and_type_index = cl.u2(rawEntry + 3);
        int methodName = cl.getUtf8PointedBy ( Memories.intMemory[(cl.cpEntryToRawdata + (name_and_type_index * 4)) >> 2],  1, symbols );
        int descriptor = cl.getUtf8PointedBy ( Memories.intMemory[(cl.cpEntryToRawdata + (name_and_type_index * 4)) >> 2],  3, symbols );
        MethodInfo method = type.lookForMethod ( methodName, descriptor  );
        if ( method == null  )
        {
            int msgPtr = computeDisplayableDescription( methodName, descriptor, type, false );
            interpretor.throwNew ( loader, IceteaStringSupport.internString ( "java/lang/NoSuchMethodError" ), msgPtr );
            if ( S3OptionsManager.verbose ( 4 ) )
            {
                S3Messages.printMethod(m);
                S3Messages.println   ( IceteaStringSupport.internString ( " could not get linked." ) );
            }
            return (MethodInfo) IceteaRuntimeSupport.i2j_return (allocaPtr);
        }
        return ((MethodInfo) IceteaRuntimeSupport.i2j_return (method, allocaPtr));
    }

    /**
     * Resolves the Utf8 name that rawEntry points to and returns null after raising an error. If
     * the loader already raised its own error, that one is kept. Otherwise an unknown name gives
     * ClassNotFoundException with the raw name.
     */
    public Type resolveType ( MethodInfo m, int rawEntry )
    {
        int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        Classfile cl = m.classfile();
        int className = cl.getUtf8PointedBy(rawEntry, 0, symbols);
        Type result = m.type.loader.lookForAnyTypeNamed(className, true );
        if (result==null)
        {
            if (interpretor.exceptionCheck()) return (Type) IceteaRuntimeSupport.i2j_return (allocaPtr); // the Loader's own error
            int classChars = icetea.os.Thread.currentThread().allocateArrayNoInit(symbols.charsLength(className), 2);
            symbols.chars__I_3C(className, classChars);
            interpretor.throwNew (loader, IceteaStringSupport.internString ( "java/lang/ClassNotFoundException" ),  NativeInterface.newString__List_s3_load_Loader_2_3C ( loader, classChars ) );
            return (Type) IceteaRuntimeSupport.i2j_return (allocaPtr);
        }
        // Interned package names are compared by identity, so a non-public class is reachable only
        // from a caller in the same package; any other caller gets IllegalAccessError with a
        // dotted name.
        if ((result.accessFlag() & Classfile.AccPublic) == 0)    // Non-public class: only reachable from the same package
        {
            if ( m.type.packageName() != result.packageName() )
            {
                int msgLength = symbols.charsLength(className);
                int msg = icetea.os.Thread.currentThread().allocateArrayNoInit(msgLength, 2);
                symbols.chars__I_3C(className, msg);
                for ( int i = msgLength; --i >=0; )
                    if ( Memories.getChar( (msg + (i * 2)) ) == '/' )  Memories.setChar( (msg + (i * 2)), '.' );
                interpretor.throwNew ( loader, IceteaStringSupport.internString ( "java/lang/IllegalAccessError" ),
                    NativeInterface.newString__List_s3_load_Loader_2_3C ( loader, msg ) );
                return (Type) IceteaRuntimeSupport.i2j_return (allocaPtr);
            }
        }
        return (Type) IceteaRuntimeSupport.i2j_return (result, allocaPtr);
    }

    /**
     * Resolves a Fieldref like resolveMethod resolves a Methodref, but searches only the named
     * type. It raises NoSuchFieldError when no field matches, IllegalAccessError when the caller
     * may not access it, and returns null in both cases.
     */
    public FieldInfo resolveField ( MethodInfo m, int index )
    {
        int poolIndex = Interpretor.u2(m.code, index + 1);
        Classfile cl = m.classfile();
        int rawEntry = Memories.intMemory[(cl.cpEntryToRawdata + (poolIndex * 4)) >> 2];
        Type type = resolveType ( m, Memories.intMemory[(cl.cpEntryToRawdata + (Interpretor.u2( m.code, rawEntry + 1 ) * 4)) >> 2] + 1 );
        if ( interpretor.exceptionCheck() )
            return null;
        int name_and_type_index = cl.u2(rawEntry + 3);
        int fieldName = cl.getUtf8PointedBy ( Memories.intMemory[(cl.cpEntryToRawdata + (name_and_type_index * 4)) >> 2], 1, symbols );
        int descriptor = cl.getUtf8PointedBy ( Memories.intMemory[(cl.cpEntryToRawdata + (name_and_type_index * 4)) >> 2], 3, symbols );
        FieldInfo field = type.lookForField ( fieldName, descriptor );
        if ( ( field == null ) || ! ( field.isAccessibleTo ( m.type ) ) )
        {
            int msgPtr;
            // Accessing TYPE on one of the eight wrapper classes gets a dedicated message. It
            // names the calling method, not the field, as prefix + "caller.type.name" + descriptor
            // + "'".
            if (   (fieldName == InternalSymbols.TYPE ) &&
                   ((type.name() == InternalSymbols.JAVALANGBOOLEAN) || (type.name() == InternalSymbols.JAVALANGBYTE ) || (type.name() == InternalSymbols.JAVALANGCHARACTER) || (type.name() == InternalSymbols.JAVALANGSHORT ) ||
                    (type.name() == InternalSymbols.JAVALANGINTEGER) || (type.name() == InternalSymbols.JAVALANGLONG) || (type.name() == InternalSymbols.JAVALANGFLOAT) || (type.name() == InternalSymbols.JAVALANGDOUBLE ) ))
            {
                msgPtr = computeDisplayableDescription (IceteaStringSupport.internString(  "Unsupported access to the Class instance of a primitive type in method '"  ),
                    m.name, m.descriptor, m.type, false, IceteaStringSupport.internString(  "'" ) );
            }
            else  msgPtr = computeDisplayableDescription ( fieldName, descriptor, type, true );
            if ( field == null )  interpretor.throwNew ( this.loader, IceteaStringSupport.internString ( "java/lang/NoSuchFieldError" ), msgPtr );
            else                 interpretor.throwNew ( this.loader, IceteaStringSupport.internString ( "java/lang/IllegalAccessError" ), msgPtr );
            return null;
        }
        return field;
    }

    /**
     * Builds a Java string of the type name with '/' replaced by '.', then frees the char buffer.
     */
    private int computeDisplayableDescription ( Type type )
    {
        int typeLength = symbols.charsLength(type.name());
        int typeChars = IceteaRuntimeSupport.allocateArrayNoInit(typeLength, 2);
        symbols.chars__I_3C(type.name(), typeChars);
        for ( int i = (typeLength); --i >= 0; )
            if ( Memories.getChar(  (typeChars + (i * 2))  ) == '/' )  Memories.setChar(  (typeChars + (i * 2)) , '.'  );
        int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C ( loader, typeChars );
        IceteaRuntimeSupport.free ( typeChars );
        return msgPtr;
    }

    /**
     * Passes 0 for prefix and suffix, which the builder reads as absent.
     */
    private int computeDisplayableDescription ( int name, int descriptor, Type type, boolean withSep )
    {
        return computeDisplayableDescription___3CIIList_s3_load_Type_2Z_3C (  0, name, descriptor, type, withSep, 0 );
    }

    /**
     * Turns the optional prefix and suffix into char arrays, with 0 standing for null. The finally
     * block frees them even if building the message fails.
     */
    private int computeDisplayableDescription(iceTea.lang.String prefix, int name, int descriptor, Type type, boolean withSep, iceTea.lang.String suffix)
    {
        int prefixChar;
        if (prefix == null)
        {
            prefixChar = 0;
        }
        else
        {
            int byteArray = prefix.toByteArray();
            prefixChar = S3.fromByteArrayToCharArray ( byteArray );
            IceteaRuntimeSupport.free ( byteArray );
        }
        int suffixChar;
        if (suffix == null)
        {
            suffixChar = 0;
        }
        else
        {
            int byteArray = suffix.toByteArray();
            suffixChar = S3.fromByteArrayToCharArray ( byteArray );
            IceteaRuntimeSupport.free ( byteArray );
        }
        try
        {
            return computeDisplayableDescription___3CIIList_s3_load_Type_2Z_3C ( (prefixChar), name, descriptor, (type), withSep, (suffixChar)  );
        }
        finally
        {
            if (prefixChar != 0) IceteaRuntimeSupport.free ( prefixChar );
            if (suffixChar != 0) IceteaRuntimeSupport.free ( suffixChar );
        }

    }

    /**
     * Lays out prefix, dotted type name, '.', name, an optional ':', the descriptor and the
     * suffix. The size is each part's length plus one for the dot, plus one more with withSep. For
     * example, type "a/B", name "f" and descriptor "I" with withSep give 7 chars, "a.B.f:I".
     */
    private int computeDisplayableDescription___3CIIList_s3_load_Type_2Z_3C ( int prefix, int name, int descriptor, Type type, boolean withSep, int suffix)
    {
        int nameLength = symbols.charsLength(name);
        int descLength = symbols.charsLength(descriptor);
        int typeLength = symbols.charsLength(type.name());
        int   size = (prefix==0?0:Memories.intMemory[ (prefix-4) >> 2]) + typeLength + nameLength + descLength + 1 + (suffix==0?0:Memories.intMemory[ (suffix-4) >> 2]);
        if (withSep)  size++;
        int  msg  = IceteaRuntimeSupport.allocateArrayNoInit(size, 2);
        int ptr = 0;
        if (prefix != 0)
        {
            Array.copy16Bits ( prefix, 0, msg, ptr, Memories.intMemory[ (prefix-4) >> 2] );
            ptr+=(Memories.intMemory[ (prefix-4) >> 2]);
        }
        int typeChars = IceteaRuntimeSupport.allocateArrayNoInit(typeLength, 2);
        symbols.chars__I_3C(type.name(), typeChars);
        for ( int i = (typeLength); --i>=0; )
            if ( Memories.getChar( (typeChars + (i * 2)) ) == '/' )  Memories.setChar( (typeChars + (i * 2)), '.' );
        Array.copy16Bits(typeChars,0,msg, ptr, typeLength );
        ptr += typeLength;
        IceteaRuntimeSupport.free ( typeChars );
        Memories.setChar( (msg + (2* (ptr++))), '.' );
        int nameChars = IceteaRuntimeSupport.allocateArrayNoInit(nameLength, 2);
        symbols.chars__I_3C(name, nameChars);
        Array.copy16Bits(nameChars,0,msg, ptr, nameLength );
        IceteaRuntimeSupport.free ( nameChars );
        ptr += nameLength;
        if (withSep) Memories.setChar( (msg + (2* (ptr++))), ':' );
        int descChars = IceteaRuntimeSupport.allocateArrayNoInit(descLength, 2);
        symbols.chars__I_3C(descriptor, descChars);
        Array.copy16Bits(descChars,0,msg, ptr, descLength );
        IceteaRuntimeSupport.free ( descChars );
        ptr += descLength;
        if (suffix != 0)
        {
            Array.copy16Bits ( suffix, 0, msg, ptr, Memories.intMemory[ (suffix-4) >> 2] );
            ptr+=(Memories.intMemory[ (suffix-4) >> 2]);
        }
        int msgPtr = NativeInterface.newString__List_s3_load_Loader_2_3C ( loader, msg );
        IceteaRuntimeSupport.free ( msg );
        return msgPtr;
    }

    /**
     * Writes the opcode and resolved type id as two words. On failure it writes nothing and leaves
     * the exception for the caller's check.
     */
    private void addToMethodAreaInstanceof (long mi, MethodInfo m, int index, int opcode )
    {
        Classfile cl = m.classfile();
        int rawIndex = Memories.intMemory[(cl.cpEntryToRawdata + (cl.u2( 1 + index ) * 4)) >> 2] + 1;
        Type type = resolveType ( m, rawIndex );
        if ( type == null )  return;
        Memories.intMemory[(int) mi >> 2] = opcode;
        Memories.intMemory[(int) mi + 4 >> 2] = type.id;
    }

    /**
     * Builds one byte per slot (1 for a reference) and packs them into 64-bit maps: bit n of word
     * n/64 marks slot n. Only the original locals carry a split entry. A reference local's two
     * split slots are marked base type, and a base-type local's split slot is marked reference.
     */
    private void setInternalReferenceness ( MethodInfo m, int referenceness , int splittedLocals, int maxLength )
    {
        int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
        int mref = icetea.os.Thread.currentThread().allocateArray(maxLength, 1);
        int length = Memories.intMemory[referenceness-4>>2];
        for ( int i = -1; ++i < length; )
        {
            // Only a recorded 1 counts as a reference; unknown (-1) locals map to 0.
            Memories.byteMemory[  ( mref + (i *1) )] = ((Memories.intMemory[ ((referenceness + (i*4) ) >> 2)]==1)?(byte)1:(byte)0);
            if ( Memories.intMemory[ ((splittedLocals + (i*4) ) >> 2)] != 0 )
            {
                int place = Memories.intMemory[ ((splittedLocals + (i*4) ) >> 2)];
                if ( Memories.byteMemory[  ( mref + (i *1) )] != 0 )
                {
                    // Reference local: its two split slots hold base types
                    Memories.byteMemory[  ( mref + (place *1) )] = (byte)0;
                    Memories.byteMemory[  ( mref + ((place+1) *1) )] = (byte)0;
                }
                else
                {
                    // Base type local: its split slot holds a reference
                    Memories.byteMemory[  ( mref + (place *1) )] = (byte)1;
                }
            }
        }
        // Two 64-bit words cover the 128-slot limit.
        int localReferenceMaps = icetea.os.Thread.currentThread().allocateArray(2, 8);
        int referenceMapIndex   = 0;
        int remainingReferenceInMap = 64;
        long referenceMap  = 0L;
        for ( int i1 = 0; i1<maxLength; i1++ )
        {
            if ( remainingReferenceInMap == 0 )   // 64 bits map
            {
                Memories.setLong( (int)(localReferenceMaps + (referenceMapIndex++ * 8L)) ,  referenceMap);
                referenceMap = 0L;
                remainingReferenceInMap = 64;
            }
            // Java masks long shift counts to six bits, so slot 65 sets bit 1 of the second word
            // without any explicit modulo.
            if (Memories.byteMemory[mref + i1]  != 0)   referenceMap |= 1L << i1;
            remainingReferenceInMap--;
        }
        // The last, possibly partial map is always stored, so a method with no slots still gets
        // one zero word.
        Memories.setLong( (int)(localReferenceMaps + (referenceMapIndex++ * 8L)) ,  referenceMap);
        MethodInfoSP.setLocalReferenceMap ( (int) m.addr, localReferenceMaps );
        icetea.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
    }

}
