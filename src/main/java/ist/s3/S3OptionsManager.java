/*
 * Splits the command line into options, the main class and its arguments. -D pairs and the class
 * path are stored as interned symbols in a private S3Properties that getProperty reads back. Other
 * options set fields here or static state elsewhere: the verbose level, the MemorySimulation heap
 * and immortal sizes, and the event log.
 */
package ist.s3;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;

import ist.s3.microjvm.MemorySimulation;
import ist.s3.symbols.SymbolsTable;

/** The command-line options (README): parsed once at start, read through S3ApplicationMode.optionsManager. */
public class S3OptionsManager extends iceTea.lang.Object {
    public static final java.lang.String CLASSPATH = "s3.classpath";
    public static final java.lang.String USAGE = "Usage: java -jar s3.jar [-cp <class path>] [-D<name>=<value>]... [-verbose <n>] [-resources <a,b>] [-types <a,b>]"
            + " [-heap <bytes>] [-immortal <bytes>] [-inspectHeap] [-eventLog <file>] [-features <a,b>] <MainClass> [args...]";
    /**
     * Static so that verbose() needs no instance; the last -verbose wins, and the default is 0.
     */
    public static int VerboseLevel;
    public int resources;
    public int requiredTypes;
    public boolean inspectHeap;
    public java.lang.String mainClass;
    /** Class paths of the static features (Kernel & Features is on when set, even empty). */
    public java.lang.String[] features;
    public java.lang.String[] arguments;
    private final S3Properties properties = new S3Properties();

    public S3OptionsManager() {
    }

    /** Parses args (options, then the main class and its arguments); throws IllegalArgumentException on a bad command line. */
    public S3OptionsManager(java.lang.String[] args, SymbolsTable symbols) {
        int i = 0;
        // Options end at the first argument not starting with "-"; any later dashed arguments
        // belong to the program.
        for (; i < args.length && args[i].startsWith("-"); i++) {
            java.lang.String a = args[i];
            // Needs a non-empty name: "-Da=b=c" gives name a and value b=c, while "-D=x" falls
            // through and fails as a value-taking option.
            if (a.startsWith("-D") && a.indexOf('=') > 2) {
                properties.addProperty(symbols.intern(a.substring(2, a.indexOf('='))), symbols.intern(a.substring(a.indexOf('=') + 1)));
                continue;
            }
            if (a.equals("-inspectHeap")) {
                inspectHeap = true;
                continue;
            }
            // Every other option consumes the next argument; advancing i here lets the loop's i++
            // skip past that value.
            if (++i >= args.length) throw new IllegalArgumentException("missing value after " + a);
            java.lang.String v = args[i];
            // A non-numeric -verbose, -heap or -immortal value throws NumberFormatException, which
            // is a subclass of IllegalArgumentException. An empty -features value yields an empty
            // array, not [""].
            if (a.equals("-cp") || a.equals("-classpath")) properties.addProperty(symbols.intern(CLASSPATH), symbols.intern(v));
            else if (a.equals("-verbose")) VerboseLevel = Integer.parseInt(v);
            else if (a.equals("-resources")) resources = hostList(v);
            else if (a.equals("-types")) requiredTypes = hostList(v);
            else if (a.equals("-heap")) MemorySimulation.MaxHeap = Long.parseLong(v);
            else if (a.equals("-immortal")) MemorySimulation.MaxImmortal = Long.parseLong(v);
            else if (a.equals("-features")) features = v.isEmpty() ? new java.lang.String[0] : v.split(",");
            else if (a.equals("-eventLog")) ist.s3.monitoring.logs.EventLogger.open(v);
            else throw new IllegalArgumentException("unknown option " + a);
        }
        if (i >= args.length) throw new IllegalArgumentException("no main class");
        mainClass = args[i];
        arguments = java.util.Arrays.copyOfRange(args, i + 1, args.length);
    }

    /** A host int array of host byte arrays, one per comma-separated item. */
    private static int hostList(java.lang.String list) {
        // split drops trailing empty items: "a,b," gives two entries, while "" gives one empty
        // entry.
        java.lang.String[] items = list.split(",");
        int array = IceteaRuntimeSupport.allocateArray(items.length, 4);
        for (int i = 0; i < items.length; i++) {
            // Element i sits at byte address array + i * 4, and >> 2 turns that into an intMemory
            // index.
            Memories.intMemory[array + i * 4 >> 2] = IceteaRuntimeSupport.allocateArray(items[i].getBytes());
        }
        return array;
    }

    public static boolean verbose(int level) {
        return level <= VerboseLevel;
    }

    public int getProperty(int name) {
        return properties.getProperty(name);
    }
}
