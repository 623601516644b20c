/*
 * Runs a two-half copying heap. Objects are bump-allocated in the current to-space, and when a
 * request does not fit, flip swaps the halves. It then copies objects reachable from the roots
 * (statics, monitors, pinned handles, thread stacks, loaders, features, debugger handles and
 * resource buffers) into the new to-space, and scans the copied region from its start until it
 * catches up with free. Allocation runs allocateObject/allocateArray → allocate → allocateNotSafe
 * → ensureCapacity → tryEnsureCapacity → flip, with simulated-memory accounting and per-module
 * limits applied on top. Weak and soft references met during the scan are pooled, then updated,
 * cleared or enqueued once copying ends. Threads coordinate through isWaitingForGC flags and the
 * allocation, scheduler and GC monitors.
 */
package ist.s3.allocator;

import iceTea.lang.Array;
import iceTea.lang.Memories;
import iceTea.lang.SystemOut;
import iceTea.lang.support.IceteaRuntimeSupport;
import iceTea.lang.support.IceteaStringSupport;

import icetea.os.Monitor;
import icetea.os.OSSupport;

import ist.s3.S3;
import ist.s3.S3ApplicationMode;
import ist.s3.S3Memories;
import ist.s3.S3Messages;
import ist.s3.S3OptionsManager;
import ist.s3.bon.ResourceBufferSP;
import ist.s3.heapDump.HeapDumper;
import ist.s3.kf.Feature;
import ist.s3.kf.Kernel;
import ist.s3.kf.Module;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.load.ArrayS3;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfoSP;
import ist.s3.load.Type;
import ist.s3.microjvm.MemorySimulation;
import ist.s3.monitoring.logs.EventLogger;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3InterpretedThread;
import ist.s3.threads.S3Monitor;
import ist.s3.threads.S3Scheduler;
import ist.s3.threads.S3Thread;
import ist.s3.tool.ObjectInspector;

public class Allocator extends iceTea.lang.Object {

	/**
	 * Incremented before each dump in printObjectInspector and printed as the root number; it is
	 * never reset here.
	 */
	int counter = 0;
	/**
	 * Created on the first printObjectInspector call, then reused with a new root for later calls.
	 */
	ObjectInspector inspector;

	// soft references
	private boolean clearAllSoftReferences;
	/**
	 * Set by isAReferenceToClear when a soft reference with a live referent is kept.
	 * softRefReclaimMemory uses it to decide whether a second flip that clears all soft references
	 * can free anything. clearAllSoftReferences is set by softRefReclaimMemory and reset by
	 * softRefGCEnd, so it affects at most the next flip.
	 */
	private boolean aliveSoftReferences;
	/**
	 * Budget of unused milliseconds a soft reference may keep per KB of free memory; see
	 * getSoftRefMaxAllowedUnusedTime.
	 */
	private long softRefLRUMsPerFreeKb;

	/**
	 * Area codes passed as allocationArea. In this class only HEAP_AREA triggers
	 * checkKFAllocation, and IMMORTAL_AREA is used when immortal space runs out.
	 */
	public static final int IMMUTABLE_AREA = 3;
	public static final int IMMORTAL_AREA = 2;
	public static final int HEAP_AREA = 1;
	public static final int NOJAVA_AREA = 0;

	/**
	 * Serialises immortal marking and UID assignment. setImmortal re-enters it through
	 * getImmortalUID while its callers already hold it.
	 */
	private Monitor immortalUIDMonitor;

	// pool of weak reference
	private static final int DEFAULT_POOL_INCR = 10;
	/**
	 * Index of the last used slot in the pool; -1 means empty.
	 */
	private int poolOfWeakReferencesPtr;
	/**
	 * Address of a native array of 32-bit object addresses, whose length word sits at address - 4.
	 * It is 0 once disposed.
	 */
	private int poolOfWeakReferences;

	/**
	 * Together with the inspectHeap option, makes flip dump the heap after tracing; reset by
	 * i2j_clinitCall.
	 */
	public static boolean gcFromNative;

	/**
	 * True from when flip holds the allocation monitor until just before waiters on the GC monitor
	 * are notified.
	 */
	public static volatile boolean gcIsRunning;

	/**
	 * allocated and nbObjects only grow while doesStatistics is set, and count rounded sizes;
	 * nothing in this class resets them.
	 */
	public int allocated;
	public int nbObjects;
	public boolean doesStatistics;

	public DebugHandles debuggerHandles;
	public Handles immortalHandles;
	public Handles handles;
	public S3 vm;
	/**
	 * fromSpaceStart and fromSpaceEnd bound the half being evacuated; copy relocates only pointers
	 * in [fromSpaceStart, fromSpaceEnd).
	 */
	public int fromSpaceEnd;
	public int fromSpaceStart;
	/**
	 * free is the bump pointer into toSpace, and end (toSpace + HeapSize) is its limit; both are
	 * reset by each flip.
	 */
	public int free;
	public int end;
	public int toSpace;
	public int fromSpace;

	/**
	 * Allocation starts in HeapToSpace, with HeapFromSpace as the idle half; each half spans
	 * HeapSize.
	 */
	public Allocator(S3 vm) {
		super();
		this.vm = vm;
		this.fromSpace = S3Memories.HeapFromSpace;
		this.toSpace = S3Memories.HeapToSpace;
		this.end = S3Memories.HeapToSpace + S3Memories.HeapSize;
		this.free = S3Memories.HeapToSpace;
		this.doesStatistics = true;
		this.fromSpaceStart = S3Memories.HeapFromSpace;
		this.fromSpaceEnd = S3Memories.HeapFromSpace + S3Memories.HeapSize;
		this.handles = new Handles(MaxHandles);
		this.immortalHandles = new Handles(MaxHandles);
		this.debuggerHandles = new DebugHandles(MaxDebugHandles);
		this.immortalUIDMonitor = new Monitor();
		this.softRefLRUMsPerFreeKb = DefaultSoftRefLRUMsPerFreeKb;
	}

	/**
	 * Each handle table is disposed once and nulled, so a repeated call skips it.
	 */
	public void dispose() {
		if (this.handles != null) {
			this.handles.dispose();
			this.handles = null;
		}
		if (this.immortalHandles != null) {
			this.immortalHandles.dispose();
			this.immortalHandles = null;
		}
		if (this.debuggerHandles != null) {
			this.debuggerHandles.dispose();
			this.debuggerHandles = null;
		}
		this.immortalUIDMonitor.i2j_free();
	}

	/**
	 * The first attempt may already flip. If it still fails and the last flip kept soft references
	 * alive, reclaimMemory sets clearAllSoftReferences, and the retry flips again clearing every
	 * soft reference. On final failure an OutOfMemoryError is raised on the current interpreted
	 * thread, if there is one, and false is returned.
	 */
	public boolean ensureCapacity(int size) {
		boolean success = tryEnsureCapacity(size);
		if (!success && reclaimMemory()) {
			success = tryEnsureCapacity(size);
		}
		if (!success) {
			if (S3OptionsManager.verbose(9)) {
				S3Messages.println(IceteaStringSupport.internString("<panic>OUT OF MEMORY<panic>"));
			}
			Interpretor currentThread = S3Scheduler.currentThread();
			if (currentThread != null) {
				currentThread.throwOutOfMemoryError();
			}
			return false;
		}
		return true;
	}

	private boolean tryEnsureCapacity(int size) {
		// Sizes are rounded up to a multiple of 4 (13 → 16). The comparison is done on longs from
		// securePtr, and a negative result counts as not fitting.
		int newFree = this.free + ((size + 3) & (~3));
		long newFreeLong = S3Memories.securePtr(newFree);
		long endLong = S3Memories.securePtr(this.end);
		if (newFreeLong < 0 || newFreeLong > endLong) {
			if (S3OptionsManager.verbose(9)) {
				S3Messages.print(IceteaStringSupport.internString("\nReclaiming memory .... "));
			}
			flip();
			if (S3OptionsManager.verbose(9)) {
				S3Messages.print((endLong - this.free) * 4);
				S3Messages.println(IceteaStringSupport.internString(" bytes reclaimed"));
			}
			// flip moved free to just past the survivors, so the fit is recomputed from the new
			// free.
			newFreeLong = S3Memories.securePtr(this.free) + ((size + 3) & (~3));
			if (newFreeLong > S3Memories.securePtr(end) || newFreeLong < 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Dereferences the current interpreted thread without a null check, so it must be called on
	 * such a thread. overflow is set before the error is raised.
	 */
	public static void throwOutOfMemoryError(int allocationArea) {
		Interpretor currentThread = S3Scheduler.currentThread();
		currentThread.overflow = true;
		currentThread.throwOutOfMemoryError();
	}

	/**
	 * Shorthand for a heap array with simulated accounting.
	 */
	public int allocateArray(int arrayId, int eltId, int length) {
		return allocateArray(arrayId, eltId, length, HEAP_AREA);
	}

	public int allocateArray(int arrayId, int eltId, int length, int allocationArea) {
		return allocateArray(arrayId, eltId, length, allocationArea, true);
	}

	public int allocateArray(int arrayId, int eltId, int length, int allocationArea, boolean simulatedMemory) {
		// The real size is the packed element payload plus 76 bytes; clone reads the length word
		// at offset 72, just past the header. A negative total, as from an int overflow on a huge
		// length, raises OutOfMemoryError.
		int size = NativeInterface.compactedLength(eltId, length) + 76;

		if (size < 0) {
			S3Scheduler.currentThread().throwOutOfMemoryError();
			return 0;
		}

		// With simulatedMemory false, simulatedSize stays 0, so checkKFAllocation charges the
		// owning module nothing for this array.
		int simulatedSize = 0;
		if (simulatedMemory) {

			simulatedSize = MemorySimulation.allocateArray(arrayId, eltId, length, allocationArea);
			if (simulatedSize < 0) {
				throwOutOfMemoryError(allocationArea);
				return 0;
			}
		}
		// allocate may run a flip, so no pointers held before this call are still valid after it.
		int object = allocate(size, arrayId);
		if (object == 0) {
			return 0;
		}
		// Stored in the header so checkKFAllocation and later accounting can read back the
		// simulated cost.
		Memories.intMemory[(object + ObjectSP.OFFSET_simulatedSize) >> 2] = simulatedSize;
		if (allocationArea == HEAP_AREA) {
			object = checkKFAllocation(object);
		}
		if (EventLogger.NeedAllocationInfo) {
			EventLogger.allocateArray(S3Scheduler.currentThread(),
					arrayId, eltId, length);
		}
		return object;
	}

	/**
	 * Charges a heap object's simulated size to its owning module. Kernel-owned objects are
	 * charged with no checks. For any other owner, which must be a Feature, the object passes if
	 * the feature stays within its limit and the kernel's reservation is either already covered or
	 * coverable from free memory. Otherwise one flip is run and the checks repeat; a second
	 * failure returns 0 after raising OutOfMemoryError. Example: kernel reserved 1000, allocated
	 * 600, free 300: 900 < 1000 triggers a flip.
	 */
	private static int checkKFAllocation(int object) {
		final Module owner = ObjectSP.getOwner(object);
		final int objectSize = Memories.intMemory[(object + ObjectSP.OFFSET_simulatedSize) >> 2];
		int result;
		if (owner != Kernel.getInstance()) {
			boolean gcDone = false;
			while (true) {
				if (owner.getAllocatedMemory() + objectSize > ((Feature) owner)
						.getMemoryLimit()) {
					if (gcDone) {
						result = 0;
						break;
					}
				} else {
					long kernelAllocatedMemory = Kernel.getInstance()
							.getAllocatedMemory();
					long kernelReservedMemory = Kernel.getInstance()
							.getReservedMemory();
					if (kernelAllocatedMemory >= kernelReservedMemory) {
						result = object;
						break;

					} else {
						long freeMemory = MemorySimulation.getFreeMemory();
						if (kernelAllocatedMemory + freeMemory >= kernelReservedMemory) {
							result = object;
							break;
						} else {
							if (gcDone) {
								result = 0;
								break;
							}
						}
					}
				}
				// The new object is pinned across the flip so its moved address can be recovered;
				// getPinnedObjectAndRelease returns that address and drops the pin.
				final int pinned = NativeInterface.pin__List_s3_allocator_ObjectSP_2(object);
				S3.INSTANCE.allocator.flip();
				object = NativeInterface.getPinnedObjectAndRelease(pinned);
				owner.incrementAllocatedMemory(-objectSize);
				gcDone = true;
			}

			if (result == 0) {
				Allocator.throwOutOfMemoryError(HEAP_AREA);
				return 0;
			}
		} else {
			result = object;
		}
		// Reached only on success; both kernel and feature owners are charged here.
		owner.incrementAllocatedMemory(objectSize);
		return result;
	}

	/**
	 * Shorthand for a heap object.
	 */
	public int allocateObject(int size, int clazz) {
		return allocateObject(size, clazz, HEAP_AREA);
	}

	public int allocateObject(int size, int clazz, int allocationArea) {
		// Simulated accounting runs first, so a negative result raises OutOfMemoryError before any
		// real heap space is taken.
		final int simulatedSize = MemorySimulation.allocateObject(clazz, allocationArea);
		if (simulatedSize < 0) {
			throwOutOfMemoryError(allocationArea);
			return 0;
		}
		int object = allocate(size, clazz);
		if (object == 0) {
			return 0;
		}
		Memories.intMemory[(object + ObjectSP.OFFSET_simulatedSize) >> 2] = simulatedSize;
		if (allocationArea == HEAP_AREA) {
			object = checkKFAllocation(object);
		}
		if (EventLogger.NeedAllocationInfo) {
			EventLogger.allocateObject(S3Scheduler.currentThread(), clazz);
		}
		return object;
	}

	/**
	 * pinnedObject must be a pin handle for object. allocateArray or allocateObject can flip and
	 * move the source, so it is reloaded from the pin before copying. Arrays are rebuilt from
	 * their class id, element type and the length at offset 72. Other objects are rebuilt from
	 * their recorded size. Returns 0 if allocation failed.
	 */
	public int clone(int object, int pinnedObject) {
		Type objectType = NativeInterface
				.getTypeFromId(
						Memories
								.intMemory[(object + ObjectSP.OFFSET_clazz) >> 2]);
		int clone;
		if (objectType.isArray()) {
			ArrayS3 arrayType = (ArrayS3) objectType;
			clone = allocateArray(
					Memories.intMemory[(object + ObjectSP.OFFSET_clazz) >> 2],
					arrayType.elementsTypeId,
					Memories.intMemory[(object + 72) >> 2]);
		} else {
			clone = allocateObject(
					Memories.intMemory[(object + ObjectSP.OFFSET_size) >> 2],
					Memories.intMemory[(object + ObjectSP.OFFSET_clazz) >> 2]);
		}
		if (clone != 0) {
			// the allocation may have moved the object: reload it from its pin
			object = NativeInterface.pinnedObject(pinnedObject);
			// don't copy the header of the object
			copyData(object, clone, false);
		}		
		return clone;
	}

	/**
	 * Copies the content of the object source into the object target. The
	 * 72-byte header is skipped unless includingHeader is set.
	 * 
	 * @param source
	 * @param target
	 * @param includingHeader
	 */
	
	public static void copyData(int source, int target, boolean includingHeader) {
		int sourceAddress, targetAddress, size;

		sourceAddress = source;
		targetAddress = target;
		// The size word counts the whole object, header included, so subtracting the header size
		// leaves the payload length.
		size = Memories.intMemory[(source + ObjectSP.OFFSET_size) >> 2];
		if (!includingHeader) {
			sourceAddress = sourceAddress + ObjectSP.STRUCT_sizeOf;
			targetAddress = targetAddress + ObjectSP.STRUCT_sizeOf;
			size = size - ObjectSP.STRUCT_sizeOf;
		}
		// Copies the unrounded size; the padding bytes of the target keep whatever allocateNotSafe
		// cleared them to.
		Memories.memcpy(S3Memories.Heap, sourceAddress, S3Memories.Heap, targetAddress, size);
	}

	/**
	 * isWaitingForGC is set before blocking, so a flip running on another thread counts this
	 * thread as parked in waitAllThreadsReadyForGC; the flag is cleared once the monitor is held.
	 */
	private int allocate(int size, int clazz) {
		Interpretor currentThread = S3Scheduler.currentThread();

		currentThread.isWaitingForGC = true;
		Monitor allocationMonitor = S3Scheduler.monitorAllocation;
		allocationMonitor.enter();
		try {
			currentThread.isWaitingForGC = false;
			return allocateNotSafe(size, clazz);
		} finally {
			allocationMonitor.exit();
		}
	}

	/**
	 * The caller must hold the allocation monitor; allocate does so. Both exits return through
	 * i2j_return with the alloca pointer saved on entry, which covers the temporary char buffers
	 * used by verbose printing.
	 */
	public int allocateNotSafe(int size, int clazz) {
		int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr(); 

		if (S3OptionsManager.verbose(9)) {
			SystemOut.print(new iceTea.lang.StringBuilder().append(IceteaStringSupport.internString("Allocate "))
					.append(size).append(IceteaStringSupport.internString(" bytes for type ")).toStringAndFree());
			// Arrays are printed by their descriptor and other types by their name, copied into a
			// thread-local char buffer and printed one char at a time.
			Type t = NativeInterface.getTypeFromId(clazz);
			if (t.isArray()) {
				ArrayS3 array = (ArrayS3) t;
				int length = vm.symbols.charsLength(array.descriptor());
				int bytes = icetea.os.Thread.currentThread().allocateArray(
						length, 2);
				vm.symbols.chars__I_3C(array.descriptor(), bytes);
				for (int i = 0; i < length; i++) {
					SystemOut.print(Memories.getChar(bytes + i * 2));
				}
				SystemOut.println();
			} else {
				int length = vm.symbols.charsLength(t.name);
				int bytes = icetea.os.Thread.currentThread().allocateArray(
						length, 2);
				vm.symbols.chars__I_3C(t.name, bytes);
				for (int i = 0; i < length; i++) {
					SystemOut.print(Memories.getChar(bytes + i * 2));
				}
				SystemOut.println();
			}
			

		}

		if (!ensureCapacity(size)) {
			return IceteaRuntimeSupport.i2j_return(0,allocaPtr);
		}
		// Read only after ensureCapacity, because a flip inside it resets free to the new
		// to-space.
		final int newFree = this.free + ((size + 3) & (~3));
		final int addr = this.free;
		// The header is zeroed before ObjectSP.init fills it in, so no stale words from earlier
		// contents survive.
		resetObjectHeader(addr);
		ObjectSP.init(addr, size, clazz);
		this.free = newFree;

		long addrLong = S3Memories.securePtr(addr);
		long freeLong = S3Memories.securePtr(this.free);
		long start = addrLong + ObjectSP.STRUCT_sizeOf;
		// Clears from the end of the header to the rounded end. For size 13 the object takes 16
		// bytes and all bytes after the header are zeroed, padding included.
		Memories.memclear(this.toSpace, (int) start, (int) (freeLong - start));

		if (doesStatistics) {
			this.nbObjects++;
			int statSize = ((size + 3) & (~3));
			this.allocated += statSize;
		}

		return IceteaRuntimeSupport.i2j_return((int) addrLong,allocaPtr);
	}

	/**
	 * Only soft references are considered; true means another flip may free memory.
	 */
	public boolean reclaimMemory() {
		return softRefReclaimMemory();
	}

	public static void resetObjectHeader(int objPtr) {
		
		Memories.memclear(Memories.ram(), objPtr, ObjectSP.STRUCT_sizeOf);
	}

	/**
	 * Evacuates one pointer. Zero stays zero. Pointers outside from-space are returned unchanged.
	 * Already forwarded objects return their forwarding address. Otherwise the object is copied to
	 * free, free grows by the rounded size, and a forwarding address is left behind. The size word
	 * is read before setForwardingAddress zeroes it, and that order must be kept.
	 */
	public int copy(int ptr) {
		if (ptr == 0) {
			return 0;
		} else {
			long ptrLong = S3Memories.securePtr(ptr);
			int object = (int) ptrLong;
			long fromSpaceStartLong = S3Memories.securePtr(this.fromSpaceStart);
			long fromSpaceEndLong = S3Memories.securePtr(this.fromSpaceEnd);
			if (ptrLong >= fromSpaceStartLong && ptrLong < fromSpaceEndLong) {
				// check if the object has not already been copied
				if (forwarded((int) ptrLong)) {
					return forwardingAddress((int) ptrLong);
				} else {
					// copy the data and put a forward adress
					MemorySimulation.copy(object);
					int addr = this.free;
					move((int) ptrLong, addr);
					this.free = this.free
							+ (((Memories.intMemory[object + ObjectSP.OFFSET_size >> 2] + 3) & (~3)));
					setForwardingAddress((int) ptrLong, addr);
					return addr;
				}
			} else {
				return (int) ptrLong;
			}
		}
	}

	/**
	 * Spins with no sleep until, in one pass, every thread is in state 2, 3 or 6, is on a blocking
	 * operation, or is flagged waiting for GC. Each pass reads the thread table under the
	 * scheduler monitor, from index allThreadsPtr down to 0.
	 */
	private void waitAllThreadsReadyForGC() {
		Interpretor[] threads = S3Scheduler.allThreads;
		boolean threadsAreNotWaiting = true;
		for (;;) {
			if (!threadsAreNotWaiting) {
				break;
			}
			boolean oneThreadIsNotWaiting = false;
			Monitor schedulerMonitor = S3Scheduler.monitorScheduler;
			schedulerMonitor.enter();
			try {
				int i = S3Scheduler.allThreadsPtr + 1;
				while (--i >= 0) {
					Interpretor t = threads[i];
					int state = t.getState();
					if (state != 2
							&& state != 3
							&& state != 6
							&& !t.isOnBlockingOp && !t.isWaitingForGC) {
						oneThreadIsNotWaiting = true;
						break;
					}
				}
			} finally {
				schedulerMonitor.exit();
			}
			threadsAreNotWaiting = oneThreadIsNotWaiting;
		}
	}

	/**
	 * Sleeps 1 ms per pass. While any thread is still flagged waiting for GC and is not in state
	 * 4, it notifies every waiter on the GC monitor and checks again; it returns after a pass that
	 * finds no such thread.
	 */
	private void ensureAllThreadsReadyAfterGC() {
		Interpretor[] threads = S3Scheduler.allThreads;
		boolean threadsAreWaiting = true;
		for (;;) {
			if (!threadsAreWaiting) {
				break;
			}
			icetea.os.Thread.sleep(1L);
			threadsAreWaiting = false;
			int i = S3Scheduler.allThreadsPtr + 1;
			while (--i >= 0) {
				Interpretor t = threads[i];
				if (!t.isWaitingForGC || t.getState() == 4) {
					continue;
				}
				threadsAreWaiting = true;
				Monitor gcMonitor = S3Scheduler.monitorGC;
				gcMonitor.enter();
				try {
					S3Scheduler.monitorGC.i2j_notifyAll();
				} finally {
					gcMonitor.exit();
				}
				break;
			}
		}
	}

	/**
	 * Every 4-byte word from Statics through staticsBottomPtr, both ends included, is passed
	 * through copy and rewritten. Words that do not point into from-space come back unchanged.
	 */
	private void scanStatics() {
		int staticsIndex = S3Memories.Statics;
		int staticsEnd = this.vm.staticsBottomPtr;
		long staticsIndexLong = S3Memories.securePtr(staticsIndex);
		long staticsEndLong = S3Memories.securePtr(staticsEnd);
		while (staticsIndexLong <= staticsEndLong) {
			int staticAddr = (int) staticsIndexLong;
			int ptr = Memories.intMemory[staticAddr >> 2];
			Memories.intMemory[staticAddr >> 2] = copy(ptr);
			staticsIndexLong = staticsIndexLong + 4;
		}
		// copy java objects in kernel statics
		if (S3.INSTANCE.isKfEnabled) {
			S3.INSTANCE.kernel.gcScan(this);
		}
	}

	/**
	 * Each loader relocates its out-of-memory error object itself.
	 */
	private void scanOutOfMemoryError() {
		Loader[] allLoaders = this.vm.allLoaders;
		int i = allLoaders.length;
		while (--i >= 0) {
			allLoaders[i].copyOutOfMemoryError();
		}
	}

	/**
	 * Empty slots in the monitor table are skipped; each monitor's appMonitor pointer is
	 * relocated.
	 */
	private void scanMonitors() {
		S3Monitor[] monitors = S3Scheduler.AllMonitors;
		int i = monitors.length;
		while (--i >= 0) {
			S3Monitor monitor = monitors[i];
			if (monitor != null) {
				monitor.appMonitor = copy(monitor.appMonitor);
			}
		}
	}

	/**
	 * Relocates thread objects and their pending exception pointers, then walks the stacks of live
	 * threads. The thread object's new address is written into the word at offset 72 of the object
	 * itself. The stack visitor is alloca-allocated and released with freeAllocaObjects at the
	 * end.
	 */
	private void scanJavaThread() {
		int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
		Interpretor[] all = S3Scheduler.allThreads;
		int threadsPtr = S3Scheduler.allThreadsPtr + 1;
		int i = threadsPtr;
		while (--i >= 0) {
			Interpretor gt = all[i];
			int applicationThread = gt.applicationThread;
			// the thread may be not really started,( applicationThread == 0)
			if (applicationThread != 0) {
				gt.applicationThread = copy(applicationThread);
				Memories.intMemory[(gt.applicationThread + 72) >>
						2] = gt.applicationThread;
				// the pending exception may have been moved too
				gt.exceptionObject = copy(gt.exceptionObject);
				// the same with father exception
				gt.externalException = copy(gt.externalException);
			}
		}
		WalkStackAction walkStackAction = (WalkStackActionCopy) icetea.os.Thread
				.currentThread().alloca(
						new WalkStackActionCopy(this));
		int i1 = threadsPtr;
		while (--i1 >= 0) {
			if (all[i1].isAlive()) {
				walkStack(all[i1], walkStackAction);
			}
		}
		icetea.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	/**
	 * Each loader relocates the pointers it holds through this allocator; a null table is skipped.
	 */
	private void scanLoaders() {
		Loader[] loaders = S3.INSTANCE.allLoaders;
		if (loaders != null) {
			int i = loaders.length;
			while (--i >= 0) {
				loaders[i].gcScan(this);
			}
		}
	}

	/**
	 * Same as scanLoaders, for features.
	 */
	private void scanFeatures() {
		Feature[] features = S3.INSTANCE.features;
		if (features != null) {
			int i = features.length;
			while (--i >= 0) {
				features[i].gcScan(this);
			}
		}
	}

	/**
	 * A 10-slot pool is allocated only if at least one reference type is loaded. Otherwise
	 * isAReferenceToClear never reports a reference, so the pool is never touched. The index is
	 * reset to empty either way.
	 */
	private void newPoolOfWeakReference(Type javaLangRefWeakReference,
			Type javaLangRefSoftReference) {
		if (javaLangRefWeakReference != null || javaLangRefSoftReference != null) {
			poolOfWeakReferences = IceteaRuntimeSupport.allocateArrayNoInit(DEFAULT_POOL_INCR, 4);
		}
		poolOfWeakReferencesPtr = -1;
	}
	
	/**
	 * Grows by DEFAULT_POOL_INCR when full. With length 10 and index 9, a 20-slot array is
	 * allocated, the 10 entries are copied, the old array is freed and the new entry goes into
	 * slot 10.
	 */
	private void addToPoolOfWeakReference(int wRef) {
		if (poolOfWeakReferencesPtr == Memories.intMemory[(poolOfWeakReferences - 4)
				>> 2] - 1) {
			int size = Memories.intMemory[(poolOfWeakReferences - 4)
					>> 2];
			int newPool = IceteaRuntimeSupport.allocateArrayNoInit(size + DEFAULT_POOL_INCR, 4);
			Array.copy32Bits(poolOfWeakReferences, 0, newPool, 0, size);
			IceteaRuntimeSupport.free(poolOfWeakReferences);
			poolOfWeakReferences = newPool;
		}
		Memories
				.setInt(poolOfWeakReferences + (++poolOfWeakReferencesPtr) * 4,
						wRef);
	}

	/**
	 * Zeroing the address makes a second call do nothing.
	 */
	private void disposePoolOfWeakReference() {
		if (poolOfWeakReferences != 0) {
			IceteaRuntimeSupport.free(poolOfWeakReferences);
			poolOfWeakReferences = 0;
		}
	}

	/**
	 * Scans objects from firstToSpace while free keeps growing as copy evacuates children, so the
	 * loop ends only when all reachable objects have been copied and scanned. Both AOP stub fields
	 * are relocated for every object. For class instances, the byte map at referenceness marks
	 * which words are references, with its length at referenceness - 4. For arrays of references,
	 * the element words from offset 76 up to the end are relocated; arrays of base types are
	 * skipped.
	 */
	private void scanGreyObject(int firstToSpace,
			Type javaLangRefWeakReference, Type javaLangRefSoftReference) {

		long scanLong = S3Memories.securePtr(firstToSpace);

		while (scanLong < S3Memories.securePtr(this.free)) {
			int scanned = (int) scanLong;
			final int objSize = Memories.intMemory[(scanned + ObjectSP.OFFSET_size) >>
					2];
			Type type = NativeInterface
					.getTypeFromId(Memories
							.intMemory[(scanned + ObjectSP.OFFSET_clazz) >>
									2]);
			Memories
					.intMemory[(scanned + ObjectSP.OFFSET_aopStub) >>
							2] = copy(Memories.intMemory[(scanned + ObjectSP.OFFSET_aopStub) >>
									2]);
			Memories
					.intMemory[(scanned + ObjectSP.OFFSET_nextAOPStub) >>
							2] = copy(Memories.intMemory[(scanned + ObjectSP.OFFSET_nextAOPStub) >>
									2]);
			if (type.isClass()) {
				int referenceness = ((ist.s3.load.Class) type).referenceness;

				boolean isAReferenceToClear = isAReferenceToClear(scanned, type,
						javaLangRefWeakReference, javaLangRefSoftReference);
				if (isAReferenceToClear) {
					// The referent lives at offset 72, which is word 18. Zeroing map byte 18 stops
					// the loop below from evacuating it, so it survives only if reached some other
					// way. The byte is restored afterwards because the map is shared by the whole
					// class.
					Memories.byteMemory[referenceness + 18] = 0;
					// referent not null
					if (Memories.getInt(scanned + 72) != 0) {
						// adding to poolOfWeakReferences
						addToPoolOfWeakReference(scanned);
					}
				}

				int i = Memories.intMemory[referenceness - 4 >> 2];

				while (--i >= 0) {
					if (Memories.byteMemory[referenceness + i] != 0) {
						int ptr = Memories.intMemory[((int) scanLong + i * 4) >> 2];
						Memories.intMemory[((int) scanLong + i * 4) >> 2] = copy(ptr);
					}
				}

				if (isAReferenceToClear) {
					Memories.byteMemory[referenceness + 18] = 1;
				}
			} else if (!type.isArrayOfBaseType()) {
				// array of references: scan its elements
				int i = objSize - 4;
				while (i >= 76) {
					int ptr = Memories.intMemory[((int) scanLong + i) >> 2];
					Memories.intMemory[((int) scanLong + i) >> 2] = copy(ptr);
					i = i - 4;
				}
			}
			// Objects sit back to back at rounded sizes, so this steps to the next header.
			scanLong += (objSize + 3) & (~3);
		}
	}

	/**
	 * Weak references are always cleared. A soft reference is cleared when clearAllSoftReferences
	 * is set, or when the time since the stamp at offset 92 exceeds the budget. A soft reference
	 * with a null referent is kept but not counted as alive. A kept one sets aliveSoftReferences.
	 */
	private boolean isAReferenceToClear(int obj, Type objType,
			Type javaLangRefWeakReference, Type javaLangRefSoftReference) {
		boolean isWeakReference = javaLangRefWeakReference != null
				&& objType.checkcast(javaLangRefWeakReference);
		if (isWeakReference) {
			return true;
		}
		boolean isSoftReference = javaLangRefSoftReference != null
				&& objType.checkcast(javaLangRefSoftReference);
		if (isSoftReference) {
			if (clearAllSoftReferences) { // means no free memory is left
				return true;
			}
			int softRef = obj;
			if (Memories.getInt(softRef + 72) == 0) {
				return false;
			}
			long currentTime = OSSupport.currentTime();
			long unusedTime = currentTime
					- Memories.getLong(softRef + 92);
			if (unusedTime > getSoftRefMaxAllowedUnusedTime()) {
				return true;
			}
			aliveSoftReferences = true; // means there are still volatile objects (soft references)
		}
		return false;
	}

	/**
	 * freeMem is in bytes, so dividing by 1024 gives KB. With 2,097,152 free bytes and the default
	 * 1000 ms per KB, the budget is 2,048,000 ms.
	 */
	private long getSoftRefMaxAllowedUnusedTime() {
		long freeMem = MemorySimulation.getFreeMemoryAfterLastGC();
		long maxAllowedUnusedTime = freeMem * softRefLRUMsPerFreeKb / 1024;
		return maxAllowedUnusedTime;
	}

	private void softRefGCStart() {
		aliveSoftReferences = false;
	}

	private void softRefGCEnd() {
		clearAllSoftReferences = false;
	}

	/**
	 * Arms a flip that clears every soft reference, but only if the last flip kept some alive.
	 */
	private boolean softRefReclaimMemory() {
		if (aliveSoftReferences) {
			clearAllSoftReferences = true;
			return true;
		}
		return false;
	}

	/**
	 * Must run after scanGreyObject: only then is every survivor forwarded, so an unforwarded
	 * referent is one no path reached. Entries are processed from last to first. Non-enqueued
	 * entries are zeroed, so only enqueued ones are left for updateReferenceQueue.
	 */
	private void updateEnqueuedWeakReference() {
		Type ejSniAutoCloseWeakRef = this.vm.kernelLoader
				.typeNamedNoLoad(JavaSymbols.ejSniAutoCloseWeakRef);

		// poolOfWeakReferences contains references to be cleared or not. If the
		// reference is to be cleared, reference value is set to null and
		// enqueued if it has a reference queue; enqueued references stay in
		// the pool. If the reference isn't to be cleared, but the referred
		// object has been moved, reference value is updated with the forwardObj
		int i = poolOfWeakReferencesPtr + 1;
		while (--i >= 0) {
			int wRef = Memories.getInt(poolOfWeakReferences + i * 4);

			int ref = Memories.getInt(wRef + 72);
			if (ObjectSP.isInternString__List_s3_allocator_ObjectSP_2(ref)) {
				// intern strings are never cleared
			} else if (forwarded__List_s3_allocator_ObjectSP_2(ref)) {
				// referred object survived => update the reference
				Memories.setInt(wRef + 72,
						forwardingAddress__List_s3_allocator_ObjectSP_2(ref));
			} else {
				// clear ref
				Memories.setInt(wRef + 72, 0);

				// enqueue if needed
				int queue = Memories.getInt(wRef
						+ 80);

				if (queue != 0) {
					int previousHead = Memories
							.getInt(queue + 72);
					// Pushes the reference onto the queue's list. The head is at queue offset 72
					// and the previous head is linked at reference offset 84.
					Memories.setInt(queue + 72, wRef);
					Memories.setInt(wRef + 84,
							previousHead);
					// The word at offset 88 is set to 1 on enqueue.
					Memories.intMemory[(wRef + 88) >> 2] = 1;
					continue;
				} else {
					updateSniAutoCloseRefOnClear(ejSniAutoCloseWeakRef, wRef);
				}
			}
			Memories.setInt(poolOfWeakReferences + i * 4, 0);
		}
	}

	/**
	 * Only called for cleared references without a queue. The resource handle at offset 92 is
	 * zeroed after closing, so a later clear finds 0 and does nothing.
	 */
	public void updateSniAutoCloseRefOnClear(Type ejSniAutoCloseWeakRef,
			int weakReference) {
		// if this is instance of EjSniAutoCloseWeakRef, close native resource
		Type objType = NativeInterface
				.getTypeFromId(Memories
						.intMemory[(weakReference + ObjectSP.OFFSET_clazz) >>
								2]);

		boolean isAutoCloseWeakRef = ejSniAutoCloseWeakRef != null
				&& objType.checkcast(ejSniAutoCloseWeakRef);
		if (isAutoCloseWeakRef) {
			int autocloseRef = weakReference;
			int nativeResource = Memories.getInt(autocloseRef
					+ 92);
			if (nativeResource != 0) {
				S3.INSTANCE.nativeResourceManager
						.closeAndUnregisterNativeResource(nativeResource);
				Memories.setInt(
						autocloseRef + 92, 0);
			}
		}
	}

	/**
	 * For each enqueued reference, detaches it from its queue and notifies waiters on the queue's
	 * monitor object at offset 76. Later pool entries with the same queue are detached and zeroed,
	 * so each queue is notified once per flip. Frees the pool at the end.
	 */
	private void updateReferenceQueue(S3InterpretedThread currentThread) {
		int i = poolOfWeakReferencesPtr + 1;
		while (--i >= 0) {
			int eWRef = Memories.getInt(poolOfWeakReferences + i * 4);
			if (eWRef != 0) {

				int referenceQueue = Memories.getInt(eWRef
						+ 80);
				// detach the reference from its queue
				Memories.setInt(eWRef + 80, 0);

				// notify waiting threads - queue monitor
				int monitor = Memories.getInt(referenceQueue
						+ 76);
				currentThread.monitorenter__List_s3_allocator_ObjectSP_2(monitor);
				currentThread.notifyObject(monitor, false);
				currentThread.monitorexit__List_s3_allocator_ObjectSP_2(monitor);

				Memories.setInt(poolOfWeakReferences + i * 4, 0);
				// this code is mandatory if other weak references share the
				// same reference queue
				int j = i;
				while (--j >= 0) {
					int elt = Memories.getInt(poolOfWeakReferences + j * 4);
					if (elt != 0) {
						if (Memories.getInt(elt
								+ 80) == referenceQueue) {
							Memories.setInt(elt
									+ 80, 0);
							Memories.setInt(poolOfWeakReferences + j * 4, 0);
						}

					}
				}
			}

		}
		disposePoolOfWeakReference();
	}

	public void flip() {
		// Looked up without loading; a null type disables reference handling for that kind.
		Type javaLangRefWeakReference = this.vm.kernelLoader
				.typeNamedNoLoad(JavaSymbols.JavaLangRefWeakReference);
		Type javaLangRefSoftReference = this.vm.kernelLoader
				.typeNamedNoLoad(JavaSymbols.JavaLangRefSoftReference);
		S3Thread currentThread = S3Scheduler.currentInterpretedOrNativeThread();
		// if the thread has just terminated it is no longuer referenced on any
		// thread that can be used to scan
		S3Scheduler.removePotentialTerminatedThread(currentThread);
		// Same parking protocol as allocate, so a concurrent flip can proceed while this thread
		// waits for the monitor.
		currentThread.isWaitingForGC = true;
		Monitor allocationMonitor = S3Scheduler.monitorAllocation;
		allocationMonitor.enter();
		try {
			currentThread.isWaitingForGC = false;
			gcIsRunning = true;
			// aliveSoftReferences is reset so it reflects only this flip's scan.
			softRefGCStart();
			waitAllThreadsReadyForGC();
			newPoolOfWeakReference(javaLangRefWeakReference,
					javaLangRefSoftReference);
			MemorySimulation.gcStarts();
			Monitor gcMonitor = S3Scheduler.monitorGC;
			gcMonitor.enter();
			try {
				// swap fromSpace and toSpace
				int tmp = this.fromSpace;
				this.fromSpace = this.toSpace;
				this.toSpace = tmp;
				// Allocation restarts at the bottom of the new to-space. scan keeps that start so
				// scanGreyObject visits every object copied by the root scans below.
				this.end = this.toSpace + S3Memories.HeapSize;
				// new fromSpace values
				this.fromSpaceStart = this.fromSpace;
				this.fromSpaceEnd = this.fromSpace + S3Memories.HeapSize;
				int scan = this.free = this.toSpace;

				// transitive closure
				scanStatics();
				scanOutOfMemoryError();
				scanMonitors();
				this.handles.flipPinnedObjects(this);
				this.immortalHandles.flipPinnedObjects(this);
				scanJavaThread();
				scanLoaders();
				scanFeatures();
				this.debuggerHandles.gcScan(this);
				ResourceBufferSP.gcScan(this);
				scanGreyObject(scan, javaLangRefWeakReference,
						javaLangRefSoftReference);
				updateEnqueuedWeakReference();

				if (S3ApplicationMode.optionsManager.inspectHeap
						&& gcFromNative) {
					HeapDumper.dump();
				}

				// Receives the bounds of the half just evacuated.
				this.debuggerHandles.gcIsDone(this.fromSpaceStart,
						this.fromSpaceEnd);
				gcIsRunning = false;
				// Notifies waiters while still holding the GC monitor, after gcIsRunning is
				// cleared.
				S3Scheduler.monitorGC.i2j_notifyAll();
				
				if (EventLogger.LogSystem) {
					EventLogger.gcEnds(false);
				}

			} finally {
				gcMonitor.exit();
			}
			// Resets clearAllSoftReferences, so only one flip clears all soft references per
			// reclaimMemory call.
			softRefGCEnd();
			MemorySimulation.gcEnds();
			// Queue notification enters object monitors through an interpreted thread, so a native
			// thread only frees the pool and notifies no queue.
			if (currentThread instanceof S3InterpretedThread) {
				updateReferenceQueue((S3InterpretedThread) currentThread);
			} else {
				disposePoolOfWeakReference();
			}
				
			// Runs before the allocation monitor is released.
			ensureAllThreadsReadyAfterGC();
		} finally {
			allocationMonitor.exit();
		}
	}

	/**
	 * Holds the allocation monitor so no flip can move ptr while it is inspected and printed. A
	 * reused inspector gets the new root, the loader of ptr's class and freshly computed frames.
	 */
	public void printObjectInspector(int ptr) {
		Monitor monitor = S3Scheduler.monitorAllocation;
		monitor.enter();
		try {
			if (ptr != 0) {
				if (inspector == null) {
					int depth = 10;
					if (depth <= 0) {
						inspector = new ObjectInspector(ptr);
					} else {
						inspector = new ObjectInspector(ptr, depth);
					}
				} else {
					inspector.root = ptr;
					inspector.loader = NativeInterface
							.getLoaderFromId(Memories
									.intMemory[(ptr
											+ ObjectSP.OFFSET_clazz) >> 2]);
					inspector.computeFrames();
				}
				int lastVisitedPtr = inspector.previous.at(ptr);
				S3Messages.printlnFree(
						new iceTea.lang.StringBuilder()
						.append(IceteaStringSupport.internString("\n=============== Root #"))
						.append(++counter)
						.append(IceteaStringSupport.internString(": Object #"))
						.append(lastVisitedPtr)
						.append(IceteaStringSupport.internString(" ==============="))
						.toStringAndFree());
				S3Messages.printlnFree(inspector.toStringPtr(ptr));
			}

		} finally {
			monitor.exit();
		}

	}

	/**
	 * A zero size word marks a from-space object that has already been evacuated.
	 */
	public boolean forwarded(int ptr) {
		return forwarded__List_s3_allocator_ObjectSP_2(ptr);
	}

	public boolean forwarded__List_s3_allocator_ObjectSP_2(
			int obj) {
		return Memories.intMemory[(obj + ObjectSP.OFFSET_size) >> 2] == 0;
	}

	public int forwardingAddress(int ptr) {
		return forwardingAddress__List_s3_allocator_ObjectSP_2(ptr);
	}

	/**
	 * Valid only when forwarded is true; the new address sits in the word at offset 4.
	 */
	public int forwardingAddress__List_s3_allocator_ObjectSP_2(
			int obj) {
		return Memories
				.intMemory[(obj + 4) >> 2];
	}

	/**
	 * Copies the unrounded size recorded in the source header.
	 */
	public void move(int addr1, int addr2) {
		Memories.memcpy(this.fromSpace, addr1, this.fromSpace, addr2,
				Memories.intMemory[(addr1 + ObjectSP.OFFSET_size) >>
						2]);
	}

	/**
	 * The size is zeroed first so forwarded sees the mark. Debugger handles are told of the move
	 * so they can follow it.
	 */
	public void setForwardingAddress(int ptr, int addr) {
		Memories.intMemory[(ptr + ObjectSP.OFFSET_size) >> 2] = 0;
		Memories.intMemory[(ptr + 4) >>
				2] = addr;
		debuggerHandles.setForwardingAddress(ptr, addr);
	}

	public String toString() {
		return IceteaStringSupport.toStringAndFree(i2j_toString());
	}

	/**
	 * free_space is the distance from free to the end of to-space.
	 */
	public iceTea.lang.String i2j_toString() {
		
		iceTea.lang.StringBuilder stream = new iceTea.lang.StringBuilder();
		stream.append(IceteaStringSupport.internString("\ntoSpace size : ["));
		stream.append(this.toSpace);
		stream.append(IceteaStringSupport.internString("..."));
		stream.append(this.toSpace + S3Memories.HeapSize);
		stream.append(IceteaStringSupport.internString("] size="));
		stream.append(S3Memories.HeapSize);
		stream.append(IceteaStringSupport.internString("\nfromSpace size : ["));
		stream.append(this.fromSpace);
		stream.append(IceteaStringSupport.internString("..."));
		stream.append(this.fromSpace + S3Memories.HeapSize);
		stream.append(IceteaStringSupport.internString("] size="));
		stream.append(S3Memories.HeapSize);
		stream.append(IceteaStringSupport.internString("\nfree_space="));
		stream.append(this.toSpace + S3Memories.HeapSize - this.free);
		stream.append(IceteaStringSupport.internString(" (free="));
		stream.append(this.free);
		stream.append(IceteaStringSupport.internString(")"));
		return stream.i2j_toString();
	}

	/**
	 * Walks frames from the thread's current bp through saved frame links until bp is 0. For each
	 * frame it offers the frame itself, its alloca chain (head at frame offset 32), the operand
	 * stack slots from bp + 44 up to sp, and the locals below bp. Any action returning false stops
	 * the walk. Every exit frees the alloca buffer.
	 */
	public void walkStack(Interpretor thread, WalkStackAction action) {
		int allocaPtr = IceteaRuntimeSupport.currentAllocaPtr();
		
		long currentSp = thread.sp;
		long currentBp = thread.bp;
		long currentIp = thread.ip;
		
		thread.lastGcIp = currentIp; 
		long referenceness = 0;
		if (currentBp != 0) {
			// A negative bp is negated before use, both here and for caller frames.
			if (currentBp < 0) {
				currentBp = -currentBp;
			}
			referenceness= thread.referencenessAtOpcode(currentIp,currentBp);
		}
		int referenceMaps = icetea.os.Thread.currentThread().allocateArrayNoInit(
				2, 8);
		for (;;) {
			if (currentBp == 0) {
				break;
			}
			int currentConventionCallSP = (int) currentBp;
			if (!action.browseFrame(currentConventionCallSP)) {
				icetea.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
				return;
			}
			int allocaObj = Memories
					.intMemory[(currentConventionCallSP + 32) >>
							2];
			while (allocaObj != 0) {
				if (!action.browseAllocaReference(allocaObj)) {
					icetea.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
					return;
				}
				allocaObj = Memories
						.intMemory[(allocaObj + ObjectSP.OFFSET_allocaNext) >> 2];
			}
			// Browse referenceness
			int shift = 1;
			long ptr = currentBp + 44L;
			// Bit k of referenceness marks the slot at bp + 44 + 4k; with 0b101, the slots at bp +
			// 44 and bp + 52 are offered.
			while (ptr <= currentSp) {
				if ((referenceness & shift) != 0
						&& !action.browseReference((int) ptr)) {
					icetea.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
					return;
				}
				shift <<= 1;
				ptr += 4;
			}
			long maddr = Memories
					.getLong(currentConventionCallSP + 24);
			int methodInfoSP = (int) maddr;
			MethodInfoSP.getLocalReferenceMap(methodInfoSP,
					referenceMaps);
			// Browse local references
			int currentMaxLocals = Memories
					.intMemory[(methodInfoSP + 4) >>
							2];
			// Locals run upward from bp - maxLocals*4. With bp 1000 and maxLocals 3 they are at
			// 988, 992 and 996, and bit 0 of the first 64-bit map covers 988.
			ptr = currentBp - currentMaxLocals * 4;
			int remainingReferenceInMap = 0;
			int referenceMapIndex = 0;
			int i = currentMaxLocals;
			while (--i >= 0) {
				if (remainingReferenceInMap == 0) {
					referenceness = Memories.getLong(referenceMaps
							+ (referenceMapIndex++) * 8);
					remainingReferenceInMap = 64;
				}
				if (((referenceness & 1) != 0)
						&& !action.browseReference((int) ptr)) {
					icetea.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
					return;
				}
				referenceness >>= 1;
				remainingReferenceInMap--;
				ptr = ptr + 4;
			}
			// With bp 1000 and maxLocals 3, the caller's sp becomes 984. The caller's ip and bp
			// are read from frame offsets 12 and 4.
			currentSp = currentBp - currentMaxLocals * 4 - 4;
			currentIp = Memories
					.getLong(currentConventionCallSP + 12);
			currentBp = Memories
					.getLong(currentConventionCallSP + 4);
			if (currentBp != 0) {
				if (currentBp < 0) {
					currentBp = -currentBp;
				}				
				referenceness= thread.referencenessAtOpcode(currentIp,currentBp);
			}
		}
		icetea.os.Thread.currentThread().freeAllocaObjects(allocaPtr);
	}

	/**
	 * Walks every object from toSpace to free, resolving each class id. Nothing is returned or
	 * changed, so its only effect is whatever getTypeFromId does for each id.
	 */
	public static void checkHeap() {
		Monitor monitor = S3Scheduler.monitorAllocation;
		monitor.enter();
		try {
			Allocator allocator = S3.INSTANCE.allocator;
			int ptr = allocator.toSpace;
			int end = allocator.free;
			long ptrLong = S3Memories.securePtr(ptr);
			while (ptrLong < S3Memories.securePtr(end)) {
				int scanned = (int) ptrLong;
				final int objSize = Memories.intMemory[scanned + ObjectSP.OFFSET_size >> 2];
				NativeInterface
						.getTypeFromId(Memories.intMemory[scanned + ObjectSP.OFFSET_clazz >> 2]);
				ptrLong = ptrLong + ((objSize + 3) & (~3));
			}
		} finally {
			monitor.exit();
		}
	}

	/** mark obj as immortal; returns false if it already was **/
	public boolean markImmortal(int obj) {
		Monitor monitor = this.immortalUIDMonitor;
		monitor.enter();
		try {
			if (ObjectSP.isImmortal(obj)) {
				// if already immortal do nothing
				return false;
			}
			setImmortal(obj);
			return true;
		} finally {
			monitor.exit();
		}
	}

	/**
	 * The UID is assigned right away, while the caller still holds immortalUIDMonitor.
	 */
	private void setImmortal(int obj) {
		ObjectSP.setImmortal(obj);
		getImmortalUID(obj);
	}

	/**
	 * Unlike markImmortal, this checks the simulated immortal space first; for arrays the length
	 * at offset 72 gives the instance size. OutOfMemoryError is raised only on the first overflow,
	 * and the flag then stays set. On success the size moves from heap usage to immortal usage.
	 */
	public boolean markImmortalIfEnoughSize(Type type, int objPtr) {

		int instanceSize;
		if (type.isArray()) {
			instanceSize = ((ArrayS3) type)
					.getInstanceSize(Memories
							.intMemory[(objPtr + 72) >>
									2]);
		} else {
			instanceSize = type.getInstanceSize();
		}

		Monitor monitor = this.immortalUIDMonitor;
		monitor.enter();
		try {
			if (ObjectSP.isImmortal(objPtr)) {
				// if already immortal do nothing
				return false;
			}
			if (!MemorySimulation.checkEnoughImmortalSize(instanceSize)) {
				if (!MemorySimulation.ImmortalsOverflow) {
					// throw OutOfMemory one single time
					throwOutOfMemoryError(IMMORTAL_AREA);
					MemorySimulation.ImmortalsOverflow = true;
				}
				return false;
			}
			MemorySimulation.SimulatedHeapUsage -= instanceSize;
			MemorySimulation.ImmortalsAllocation += instanceSize;
			setImmortal(objPtr);
			return true;
		} finally {
			monitor.exit();
		}
	}

	/**
	 * While the field still holds MARKED_IMMORTAL, it is replaced by a pin handle, so the UID is
	 * that handle. getImmortal resolves it through pinnedObject, which gives the current address
	 * after any flips.
	 */
	public int getImmortalUID(int obj) {
		Monitor monitor = this.immortalUIDMonitor;
		monitor.enter();
		try {
			if (Memories.intMemory[(obj + ObjectSP.OFFSET_immortalUID) >> 2] == ObjectSP.MARKED_IMMORTAL) {
				Memories.intMemory[(obj + ObjectSP.OFFSET_immortalUID) >> 2] = NativeInterface.pin__List_s3_allocator_ObjectSP_2(obj);
			}
			return Memories.intMemory[(obj + ObjectSP.OFFSET_immortalUID) >> 2];
		} finally {
			monitor.exit();
		}
	}

	public int getImmortal(int immortalUID) {
		return NativeInterface.pinnedObject(immortalUID);
	}

	/**
	 * Marks each to-space object whose class id resolves to a type; objects with no type are
	 * skipped. It stops after the first immortal overflow.
	 */
	public void tagRemainingObjectsAsImmortals() {
		long scanLong = S3Memories.securePtr(toSpace);
		long endLong = S3Memories.securePtr(this.free);

		while (scanLong < endLong) {
			if (MemorySimulation.ImmortalsOverflow)
				break;
			int scanned = (int) scanLong;
			final int objSize = Memories.intMemory[scanned + ObjectSP.OFFSET_size >> 2];
			int clazz = Memories.intMemory[scanned + ObjectSP.OFFSET_clazz >> 2];
			Type type = NativeInterface.getTypeFromIdOrNull(clazz);
			if (type != null) {
				markImmortalIfEnoughSize(type, (int) scanLong);
			}
			scanLong += (objSize + 3) & (~3);
		}
	}
	
	/**
	 * Immutable and immortal objects are excluded. Others count if they lie in [toSpace, end),
	 * which includes the unused range between free and end.
	 */
	public boolean isAnAliveGCManagedObject(int object) {
		if (ObjectSP.isImmutable__List_s3_allocator_ObjectSP_2(object)
				|| ObjectSP.isImmortal(object)) {
			return false;
		}

		return (object >= toSpace && object < end);
		
	}
	
	/**
	 * Resets both static flags.
	 */
	public static void i2j_clinitCall() {
		 gcIsRunning = false;
		 gcFromNative = false;
	}

	/**
	 * Default for softRefLRUMsPerFreeKb, in milliseconds per KB of free memory.
	 */
	public static final int DefaultSoftRefLRUMsPerFreeKb = 1000;

	/**
	 * Capacity of the debugger handle table.
	 */
	public static final int MaxDebugHandles = 4096;

	/**
	 * Capacity of each of handles and immortalHandles.
	 */
	public static final int MaxHandles = 256;

}
