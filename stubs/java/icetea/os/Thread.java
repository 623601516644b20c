// Stand-in for the iceTea runtime's host thread and its alloca list (the real runtime is IS2T's and can't be had).
package icetea.os;

import java.util.ArrayList;
import iceTea.lang.support.IceteaRuntimeSupport;

/** One instance per host thread; keeps the stack-scoped ("alloca") allocations of that thread. */
public class Thread {
    private static final ThreadLocal<Thread> current = ThreadLocal.withInitial(Thread::new);
    private final ArrayList<Object> allocas = new ArrayList<>();

    private record HostArray(int p) {
    }

    private Thread() {
    }

    public static Thread currentThread() {
        return current.get();
    }

    public static void sleep(long ms) {
        try {
            java.lang.Thread.sleep(ms);
        } catch (InterruptedException e) {
            java.lang.Thread.currentThread().interrupt();
        }
    }

    /** The mark that IceteaRuntimeSupport.currentAllocaPtr() returns: the size of the alloca list. */
    public int allocaMark() {
        return allocas.size();
    }

    public int allocateArray(int n, int eltSize) {
        int p = IceteaRuntimeSupport.allocateArray(n, eltSize);
        allocas.add(new HostArray(p));
        return p;
    }

    public int allocateArrayNoInit(int n, int eltSize) {
        int p = IceteaRuntimeSupport.allocateArrayNoInit(n, eltSize);
        allocas.add(new HostArray(p));
        return p;
    }

    public Object alloca(Object o) {
        allocas.add(o);
        return o;
    }

    public Object[] allocaArray(Object[] a) {
        return a;
    }

    /** Frees (host arrays) or disposes (iceTea objects) everything recorded after mark, last first. */
    public void freeAllocaObjects(int mark) {
        for (int i = allocas.size() - 1; i >= mark; i--) {
            Object o = allocas.remove(i);
            if (o instanceof HostArray h) IceteaRuntimeSupport.free(h.p());
            else if (o instanceof iceTea.lang.Object io) io.dispose();
        }
    }
}
