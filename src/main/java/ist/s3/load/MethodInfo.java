/*
 * Describes one method of a loaded class. The constructor parses its class-file method_info: it
 * counts argument slots, builds a bitmap of reference arguments and locates the Code attribute.
 * prepare then predicts the method's internal code size and allocates the runtime area with a
 * 40-byte header. It fills that header and records the area in a static registry, so that at can
 * map an area address back to its MethodInfo. The externalIPs and internalIPs tables built during
 * the prediction pair bytecode offsets with internal offsets, which indexOfOperandAtIp and
 * sourcePosition use to map an execution address to a source line.
 */
package ist.s3.load;

import iceTea.lang.Array;
import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

import ist.s3.proc.OpcodesConstantes;
import ist.s3.symbols.InternalSymbols;
import ist.tools.IntToObjectTable;
import ist.tools.Search;

public class MethodInfo extends iceTea.lang.Object {
    /** Method area address -> MethodInfo. */
    private static IntToObjectTable Registry;
    /** Address of the runtime area (MethodInfoSP): +0 flags, +4 max locals, +8 max stack, +16 handlers, +20 type id,
     *  +24..+39 local reference maps, +0x34 native id, +0x38 natives pool index, code from +40. */
    public long addr;
    public int areaSize;
    public long argumentsReferenceMap;
    /** Base address of the class-file bytes; codeStart..codeEnd (last code byte) are positions in it. */
    public int code;
    public int codeEnd;
    public int codeStart;
    public int descriptor;
    /** Host int array: bytecode offset of each instruction (a wide-prefixed one at its wide byte), plus code length. */
    public int externalIPs;
    /** Host long array: offset from addr+40 of each instruction's internal form, plus the internal code size. */
    public int internalIPs;
    public int maxLocals;
    public int maxStack;
    public int name;
    public int nbArguments;
    public int referenceness;
    public int splitLocals;
    public Type type;
    public boolean invalidState;
    public int vtableOffset;
    /** 0 void, 1 one word, 2 two words, 3 reference. */
    public int returness;
    public int accessFlags;
    /** Set once TransfertByteCodeHelper.transferBytecodesFrom has run on this method. */
    public boolean transferred;

    private MethodInfo() {
    }

    public MethodInfo(Type type, int pos, int codeSymbol) {
        this.type = type;
        Classfile cf = type.classfile;
        accessFlags = cf.u2(pos);
        name = cf.getUtf8PointedBy(pos, 2, type.loader.symbols);
        descriptor = cf.getUtf8PointedBy(pos, 4, type.loader.symbols);
        // A CONSTANT_Utf8 entry has a tag byte and a 2-byte length before its text, so +3 is '('
        // and +4 is the first argument character.
        int d = Type.cpEntry(cf, cf.u2(pos + 4)) + 4; // after '('
        int slot = isStatic() ? 0 : 1;
        // An instance method's slot 0 holds this, a reference, so bit 0 of the map is set.
        long map = isStatic() ? 0 : 1;
        for (int c; (c = cf.u1(d)) != ')'; d++) {
            // long and double take two slots and are never references.
            if (c == 'J' || c == 'D') {
                slot += 2;
                continue;
            }
            if (c == 'L' || c == '[') {
                map |= slot < 64 ? 1L << slot : 0;
                // Skips array dimensions and a class name, leaving d on the argument's last
                // character; the loop's d++ moves to the next one.
                while (cf.u1(d) == '[') {
                    d++;
                }
                if (cf.u1(d) == 'L') {
                    while (cf.u1(d) != ';') {
                        d++;
                    }
                }
            }
            slot++;
        }
        nbArguments = slot;
        argumentsReferenceMap = map;
        // d now rests on ')', so d + 1 is the return type's first character.
        int r = cf.u1(d + 1);
        returness = r == 'V' ? 0 : r == 'J' || r == 'D' ? 2 : r == 'L' || r == '[' ? 3 : 1;
        code = cf.rawdata;
        // Without a Code attribute, maxLocals stays the argument slot count and codeEnd stays -1.
        maxLocals = slot;
        codeEnd = -1;
        int a = pos + 8;
        // Each attribute is a 2-byte name index, a 4-byte length and its body, hence the 6 +
        // length step.
        for (int n = cf.u2(pos + 6); --n >= 0; a += 6 + cf.u4_int(a + 2)) {
            if (cf.getUtf8PointedBy(a, 0, type.loader.symbols) == codeSymbol) {
                maxStack = cf.u2(a + 6);
                maxLocals = cf.u2(a + 8);
                // max_stack is at +6, max_locals at +8, code_length at +10 and the code starts at
                // +14, so codeEnd is the position of the last code byte.
                codeStart = a + 14;
                codeEnd = a + 13 + cf.u4_int(a + 10);
            }
        }
    }

    /** A copy of an interface method standing in a class's vtable at the given slot. */
    MethodInfo miranda(int slot) {
        MethodInfo m = new MethodInfo();
        m.type = type;
        m.accessFlags = accessFlags;
        m.name = name;
        m.descriptor = descriptor;
        m.addr = addr;
        m.areaSize = areaSize;
        m.code = code;
        // The copy shares the runtime area address and IP tables of the interface method but has
        // codeEnd -1, so it has no code of its own.
        m.codeEnd = -1;
        m.externalIPs = externalIPs;
        m.internalIPs = internalIPs;
        m.maxLocals = maxLocals;
        m.nbArguments = nbArguments;
        m.argumentsReferenceMap = argumentsReferenceMap;
        m.returness = returness;
        m.vtableOffset = slot;
        return m;
    }

    public static MethodInfo at(int maddr) {
        return Registry == null ? null : (MethodInfo) Registry.at(maddr);
    }

    /** Allocates the runtime area, sized from the predicted internal code (see predictInternalIPs). */
    void prepare() {
        int codeSize = predictInternalIPs();
        // exception_table_length follows the last code byte; each handler adds 28 internal bytes,
        // plus a 4-byte count when there is any.
        int handlers = codeEnd < codeStart ? 0 : classfile().u2(codeEnd + 1);
        int size = 40 + codeSize + (handlers == 0 ? 0 : 4 + 28 * handlers);
        // The 0x3C minimum keeps the slots at +0x34 and +0x38 inside the area. Example: a method
        // without code needs 40 bytes and gets 60.
        if (size < 0x3C) {
            size = 0x3C;
        }
        int a = IceteaRuntimeSupport.allocateArray(size, 1);
        addr = a;
        areaSize = size;
        Memories.intMemory[a >> 2] = accessFlags;
        Memories.intMemory[a + 4 >> 2] = maxLocals;
        Memories.intMemory[a + 8 >> 2] = maxStack;
        Memories.intMemory[a + 20 >> 2] = type.id;
        // The native id and natives pool index slots start at -1.
        Memories.intMemory[a + 0x34 >> 2] = -1;
        Memories.intMemory[a + 0x38 >> 2] = -1;
        if (Registry == null) {
            Registry = new IntToObjectTable();
        }
        Registry.atPut(a, this);
    }

    /**
     * Predicts, instruction by instruction, the byte sizes TransfertByteCodeHelper.transferBytecodesFrom writes (same walk,
     * same local kinds: arguments from argumentsReferenceMap, first use fixes the kind, short forms of the other kind grow;
     * branches to a pc <= their own are backward). A wide prefix has no entry: the instruction it prefixes gets the wide's pc.
     * Fills externalIPs/internalIPs (with the end sentinel) and returns the internal code size.
     */
    private int predictInternalIPs() {
        Classfile cf = classfile();
        // A method without code has codeStart 0 and codeEnd -1, so length 0 and only the end
        // sentinel is recorded.
        int length = codeEnd - codeStart + 1;
        if (length < 0) {
            length = 0;
        }
        icetea.os.Thread thread = icetea.os.Thread.currentThread();
        int mark = IceteaRuntimeSupport.currentAllocaPtr();
        // pcs, ips and kinds are scratch arrays on the thread's alloca area, freed together at
        // freeAllocaObjects(mark); pcs and ips get one extra slot for the sentinel.
        int pcs = thread.allocateArray(length + 1, 4);
        int ips = thread.allocateArray(length + 1, 4);
        int kinds = thread.allocateArray(maxLocals, 4);
        for (int i = 0; i < maxLocals; i++) {
            // Argument locals take 1 or 0 from the reference map, and other locals start at -1
            // until their first use.
            Memories.intMemory[kinds + i * 4 >> 2] = i >= nbArguments ? -1 : (argumentsReferenceMap & (1L << i)) != 0 ? 1 : 0;
        }
        int pc = 0;
        int ip = 0;
        int n = 0;
        boolean wide = false;
        while (pc < length) {
            int index = codeStart + pc;
            int op = cf.u1(index);
            // The instruction after a wide prefix gets no entry of its own: the entry already
            // stored at the wide byte stands for it.
            if (!wide) {
                Memories.intMemory[pcs + n * 4 >> 2] = pc;
                Memories.intMemory[ips + (n++) * 4 >> 2] = ip;
            }
            // The local index is one byte, or two after wide; it is read for every opcode but used
            // only by the local load and store cases.
            int local = wide ? cf.u2(index + 1) : cf.u1(index + 1);
            // After wide, the operands grow by one byte, or by two for iinc (132), whose constant
            // is widened as well.
            int next = index + OpcodesConstantes.externalOperandSize(op) + (wide ? (op == 132 ? 2 : 1) : 0);
            int size = 4;
            switch (op) {
                case 16: case 17: case 18: case 19: case 168: case 172: case 173: case 174: case 175: case 176: case 177:
                case 180: case 192: case 193: case 194:
                case 96: case 100: case 104: case 108: case 112: case 116: case 120: case 122: case 124: case 126: case 128:
                case 130: case 223: case 225:
                    size = 8;
                    break;
                case 20: case 187: case 188: case 189:
                    size = 12;
                    break;
                case 21: case 22: case 23: case 24:
                    kind(kinds, local, 0);
                    size = 8;
                    break;
                case 132:
                    kind(kinds, local, 0);
                    size = 20;
                    break;
                case 25: case 58: case 169:
                    kind(kinds, local, 1);
                    size = 8;
                    break;
                case 54: case 55: case 56: case 57:
                    kind(kinds, local, 0);
                    size = 16;
                    break;
                case 26: case 27: case 28: case 29: case 30: case 31: case 32: case 33:
                case 34: case 35: case 36: case 37: case 38: case 39: case 40: case 41:
                    // Short forms such as iload_n for base types: (op - 26) & 3 is n, and a local
                    // already fixed as a reference costs 8 bytes instead of 4.
                    size = kind(kinds, op - 26 & 3, 0) != 0 ? 8 : 4;
                    break;
                case 42: case 43: case 44: case 45:
                    // aload_n for references: a local already fixed as a base type costs 8 bytes
                    // instead of 4.
                    size = kind(kinds, op - 42, 1) != 1 ? 8 : 4;
                    break;
                case 59: case 60: case 61: case 62: case 63: case 64: case 65: case 66:
                case 67: case 68: case 69: case 70: case 71: case 72: case 73: case 74:
                    // Short-form base-type stores: 12 bytes, or 16 when the local is already a
                    // reference.
                    size = kind(kinds, op - 59 & 3, 0) != 0 ? 16 : 12;
                    break;
                case 75: case 76: case 77: case 78:
                    size = kind(kinds, op - 75, 1) != 1 ? 8 : 4;
                    break;
                case 153: case 154: case 155: case 156: case 157: case 158: case 159: case 160: case 161: case 162:
                case 163: case 164: case 165: case 166: case 167: case 198: case 199:
                    // Conditional branches, goto, ifnull and ifnonnull: a 16-bit offset of 0 or
                    // less (a backward branch) takes 12 bytes and a forward one 8; goto_w below
                    // does the same with 32 bits.
                    size = cf.s2(index + 1) <= 0 ? 12 : 8;
                    break;
                case 200:
                    size = cf.s4(index + 1) <= 0 ? 12 : 8;
                    break;
                case 170: {
                    // p is the 4-byte-aligned default offset, with low at p + 4, high at p + 8 and
                    // the jump table from p + 12. Example: low 0 and high 2 give 3 targets, size
                    // 28 and next at p + 24.
                    int p = index + 4 - (pc & 3);
                    int targets = cf.s4(p + 8) - cf.s4(p + 4) + 1;
                    targets = targets < 0 ? 0 : targets;
                    size = 16 + 4 * targets;
                    next = p + 12 + 4 * targets;
                    break;
                }
                case 171: {
                    // lookupswitch has npairs at p + 4 and 8-byte match/offset pairs from p + 8,
                    // so 3 pairs give size 36.
                    int p = index + 4 - (pc & 3);
                    int pairs = cf.s4(p + 4);
                    pairs = pairs < 0 ? 0 : pairs;
                    size = 12 + 8 * pairs;
                    next = p + 8 + 8 * pairs;
                    break;
                }
                case 178:
                    size = 20;
                    break;
                case 179:
                    size = 40;
                    break;
                case 181:
                    size = 24;
                    break;
                case 182: case 183: case 184: case 185: case 197:
                    size = 16;
                    break;
                case 196:
                    // wide writes nothing itself; the instruction it prefixes carries the widened
                    // operands.
                    size = 0;
                    break;
            }
            ip += size;
            wide = op == 196;
            pc = next - codeStart;
        }
        // The end sentinel pairs the code length with the total internal size, so each table holds
        // one entry per instruction plus one.
        Memories.intMemory[pcs + n * 4 >> 2] = pc;
        Memories.intMemory[ips + (n++) * 4 >> 2] = ip;
        externalIPs = IceteaRuntimeSupport.allocateArray(n, 4);
        Array.copy32Bits(pcs, 0, externalIPs, 0, n);
        // Internal offsets are widened to longs so they can be compared directly with addresses.
        internalIPs = IceteaRuntimeSupport.allocateArray(n, 8);
        for (int i = 0; i < n; i++) {
            Memories.setLong(internalIPs + i * 8, Memories.intMemory[ips + i * 4 >> 2]);
        }
        thread.freeAllocaObjects(mark);
        return ip;
    }

    /** The kind of a local (1 reference, 0 base type), fixed to dflt on first use. */
    private static int kind(int kinds, int local, int dflt) {
        // Locals at or beyond maxLocals (read from the scratch array's length word) are not
        // tracked and just report the default.
        if (local >= Memories.intMemory[kinds - 4 >> 2]) {
            return dflt;
        }
        int a = kinds + local * 4 >> 2;
        // The first use fixes the kind; later uses read the stored kind, which makes the other
        // kind's short forms take their longer size.
        if (Memories.intMemory[a] == -1) {
            Memories.intMemory[a] = dflt;
        }
        return Memories.intMemory[a];
    }

    public Classfile classfile() {
        return type.classfile;
    }

    public boolean isAbstract() {
        return (accessFlags & Classfile.AccAbstract) != 0;
    }

    /** The Upper flag (0x80) is also ACC_VARARGS in standard class files: never set here. */
    public boolean isJavaUpper() {
        return false;
    }

    public boolean isNative() {
        return (accessFlags & Classfile.AccNative) != 0;
    }

    public boolean isStatic() {
        return (accessFlags & Classfile.AccStatic) != 0;
    }

    public boolean isInitializationMethod() {
        return name == InternalSymbols.init;
    }

    public boolean isAccessibleTo(Type from) {
        return Type.isAccessible(accessFlags, type, from);
    }

    /** True for addr itself and every address of the runtime area. */
    public boolean containsIp(long ip) {
        return addr != 0 && ip >= addr && ip < addr + areaSize;
    }

    /** "(File.java:line)" of the instruction at ip, as a JVM stack trace shows it (LineNumberTable, SourceFile). */
    public java.lang.String sourcePosition(long ip) {
        Classfile cf = classfile();
        ist.s3.symbols.SymbolsTable s = type.loader.symbols;
        // pc is the bytecode offset of the instruction at ip, or -1 when ip is not an instruction
        // start; then no entry matches and line stays -1.
        int file = 0, k = indexOfOperandAtIp(ip), pc = k < 0 ? -1 : Memories.intMemory[externalIPs + 4 * k >> 2], line = -1, best = -1;
        // cf.attributes holds the class attribute positions, and SourceFile's name index sits 6
        // bytes in, after its name index and length.
        for (int i = Memories.intMemory[cf.attributes - 4 >> 2]; --i >= 0;) {
            if (cf.getUtf8PointedBy(Memories.intMemory[cf.attributes + 4 * i >> 2], 0, s) == s.intern("SourceFile")) {
                file = cf.getUtf8PointedBy(Memories.intMemory[cf.attributes + 4 * i >> 2], 6, s);
            }
        }
        // The method's attributes follow the exception table: a 2-byte count after the code, 8
        // bytes per entry, then the attributes count at a - 2.
        int a = codeEnd + 5 + 8 * cf.u2(codeEnd + 1);
        for (int n = cf.u2(a - 2); --n >= 0; a += 6 + cf.u4_int(a + 2)) {
            for (int j = cf.getUtf8PointedBy(a, 0, s) == s.intern("LineNumberTable") ? cf.u2(a + 6) : 0; --j >= 0;) {
                int st = cf.u2(a + 8 + 4 * j);
                if (st <= pc && st > best) {
                    best = st;
                    line = cf.u2(a + 10 + 4 * j);
                }
            }
        }
        // Example results: "(Main.java:12)", "(Main.java)" with no line, or "(Unknown Source)"
        // when the class has no SourceFile.
        return file == 0 ? "(Unknown Source)" : "(" + s.string(file) + (line < 0 ? ")" : ":" + line + ")");
    }

    /** Index k such that addr + 40 + internalIPs[k] == ip, else -1. */
    public int indexOfOperandAtIp(long ip) {
        if (internalIPs == 0) {
            return -1;
        }
        // internalIPs is in ascending order by construction, so an ordered search applies; the key
        // is ip's offset from the code start at addr + 40.
        return Search.orderedLongArrayEqual(internalIPs, 0, Memories.intMemory[internalIPs - 4 >> 2] - 1, ip - addr - 40);
    }
}
