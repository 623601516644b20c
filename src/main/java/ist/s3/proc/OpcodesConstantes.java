package ist.s3.proc;

public class OpcodesConstantes extends iceTea.lang.Object {
    /** Lengths of the JVM instructions 0..201 (opcode byte included); 1 for wide and the switches (their callers size them). */
    private static final byte[] LENGTHS = {
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 3, 2, 3, //   0.. 19: nop .. ldc2_w
        3, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, //  20.. 39: ldc2_w, iload..aload, *load_n
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, //  40.. 59: *aload, istore..astore
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, //  60.. 79
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, //  80.. 99
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, // 100..119
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 1, 1, 1, 1, 1, 1, 1, // 120..139: iinc = 132
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3, 3, 3, // 140..159: if<cond> from 153
        3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 3, 3, // 160..179: goto, jsr, ret, switches, returns, get/putstatic
        3, 3, 3, 3, 3, 5, 5, 3, 2, 3, 1, 1, 3, 3, 1, 1, 1, 4, 3, 3, // 180..199: invoke*, new, newarray, anewarray, ..., multianewarray, ifnull
        5, 5                                                          // 200..201: goto_w, jsr_w
    };

    public static int externalOperandSize(int opcode) {
        return opcode >= 0 && opcode < LENGTHS.length ? LENGTHS[opcode] : 1;
    }
}
