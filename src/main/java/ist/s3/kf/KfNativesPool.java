/*
 * Binds the natives of the kernel natives class and the dynamic loader natives class to negative
 * native addresses, and runs them on the interpreter's operand stack. addr maps a method's
 * declaring type and name symbols to an address, and invokeNative switches on that address to a
 * static handler, so both must list the same codes. Each handler pops its arguments in reverse
 * parameter order, works on features through S3.INSTANCE and on raw object words through Memories,
 * then pushes a result. Many handlers return early when S3.INSTANCE.isKfEnabled is false, either
 * pushing a neutral value or throwing. kill and getNextStoppedFeatureToUpdate both lock
 * S3.INSTANCE.featuresMonitor, and kill's notifyAll can wake a thread waiting there for a stopped
 * feature.
 */
package ist.s3.kf;

import iceTea.lang.Memories;
import iceTea.lang.support.IceteaRuntimeSupport;
import iceTea.lang.support.IceteaStringSupport;

import icetea.os.Monitor;

import ist.s3.S3;
import ist.s3.S3Messages;
import ist.s3.allocator.ObjectSP;
import ist.s3.lang.java.JavaNativesPool;
import ist.s3.lang.java.JavaNativesPoolConstants;
import ist.s3.lang.java.JavaSymbols;
import ist.s3.load.FieldInfo;
import ist.s3.load.Interface;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.microjvm.MemorySimulation;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;

/**
 * Adds its own native codes on top of JavaNativesPool, and hands any method it does not match to
 * unknown(m).
 */
public class KfNativesPool extends JavaNativesPool implements JavaNativesPoolConstants {

	/* JVM native methods */
	
	@Override
	public int addr(MethodInfo m) {
		// Symbols are compared as int identifiers with ==, so a method matches only when both its
		// name and its declaring type's name equal the listed JavaSymbols constants.
		final int name = m.name;
		final int typeName = m.type.name();
		// Each code returned here needs a matching case in invokeNative, or the call reaches the
		// default branch and raises UnsatisfiedLinkError. Example: getData declared on the kernel
		// natives type yields -337, and case -337 runs ComIs2tKfKernelNatives_getData.
		if (typeName == JavaSymbols.ComIs2tKfKernelNatives) {
			if (name == JavaSymbols.initialize) return -336;
			if (name == JavaSymbols.getData) return -337;
			if (name == JavaSymbols.getMaxNbInstalledFeatures) return -338;
			if (name == JavaSymbols.getInstalledFeatureDescriptor) return -339;
			if (name == JavaSymbols.getEntryPointClass) return -341;
			if (name == JavaSymbols.setOwner) return -342;
			if (name == JavaSymbols.getOwner) return -343;
			if (name == JavaSymbols.getContextOwner) return -344;
			if (name == JavaSymbols.enter) return -345;
			if (name == JavaSymbols.exit) return -346;
			if (name == JavaSymbols.execClinitWrapper) return -347;
			if (name == JavaSymbols.linkToNative) return -348;
			if (name == JavaSymbols.unlinkToNative) return -353;
			if (name == JavaSymbols.loadFeatureByIndex) return -349;
			if (name == JavaSymbols.loadStaticFeatureByName) return -340;
			if (name == JavaSymbols.canLoadDynamicFeature) return -350;
			if (name == JavaSymbols.checkKernelSignature) return -351;
			if (name == JavaSymbols.kill) return -352;
			if (name == JavaSymbols.getNextStoppedFeatureToUpdate) return -354;
			if (name == JavaSymbols.clone) return -355;
			if (name == JavaSymbols.areEquivalentSharedInterfaces) return -356;
			if (name == JavaSymbols.isSharedInterface) return -357;
			if (name == JavaSymbols.isAPI) return -358;
			if (name == JavaSymbols.getImplementedSharedInterface) return -359;
			if (name == JavaSymbols.getTargetSharedInterface) return -360;
			if (name == JavaSymbols.newAnonymousProxy) return -361;
			if (name == JavaSymbols.setStarted) return -395;
			if (name == JavaSymbols.getState) return -396;
			if (name == JavaSymbols.getCriticality) return -397;
			if (name == JavaSymbols.setCriticality) return -398;
			if (name == JavaSymbols.getAllocatedMemory) return -441;
			if (name == JavaSymbols.getResourceAsStream) return -442;
			if (name == JavaSymbols.setMemoryLimit) return -443;
			if (name == JavaSymbols.getMemoryLimit) return -444;
			if (name == JavaSymbols.setReservedMemory) return -445;
			if (name == JavaSymbols.getReservedMemory) return -446;
		}
		if (typeName == JavaSymbols.ComIs2tKfDynamicLoaderNatives) {
			if (name == JavaSymbols.openDynamicFeatureTransfer ) return -429;
			if (name == JavaSymbols.closeDynamicFeatureTransfer) return -430;
			if (name == JavaSymbols.transferDynamicFeature ) return -431;
			if (name == JavaSymbols.unloadDynamicFeature ) return -432;
		}
		// A method of any other type, or an unlisted name on these two types, falls through to the
		// inherited resolution.
		return unknown(m);
	}

	@Override
	public void invokeNative(int addr, Interpretor interpretor) {
		switch (addr) {
			case -446: ComIs2tKfKernelNatives_getReservedMemory(interpretor); break;
			case -445: ComIs2tKfKernelNatives_setReservedMemory(interpretor); break;
			case -444: ComIs2tKfKernelNatives_getMemoryLimit(interpretor); break;
			case -443: ComIs2tKfKernelNatives_setMemoryLimit(interpretor); break;
			case -442: ComIs2tKfKernelNatives_getResourceAsStream(interpretor); break;
			case -441: ComIs2tKfKernelNatives_getAllocatedMemory(interpretor); break;
			case -432: ComIs2tKfDynamicLoaderNatives_unloadDynamicFeature(interpretor); break;
			case -431: ComIs2tKfDynamicLoaderNatives_transferDynamicFeature(interpretor); break;
			case -430: ComIs2tKfDynamicLoaderNatives_closeDynamicFeatureTransfer(interpretor); break;
			case -429: ComIs2tKfDynamicLoaderNatives_openDynamicFeatureTransfer(interpretor); break;
			case -398: ComIs2tKfKernelNatives_setCriticality(interpretor); break;
			case -397: ComIs2tKfKernelNatives_getCriticality(interpretor); break;
			case -396: ComIs2tKfKernelNatives_getState(interpretor); break;
			case -395: ComIs2tKfKernelNatives_setStarted(interpretor); break;
			case -361: ComIs2tKfKernelNatives_newAnonymousProxy(interpretor); break;
			case -360: ComIs2tKfKernelNatives_getTargetSharedInterface(interpretor); break;
			case -359: ComIs2tKfKernelNatives_getImplementedSharedInterface(interpretor); break;
			case -358: ComIs2tKfKernelNatives_isAPI(interpretor); break;
			case -357: ComIs2tKfKernelNatives_isSharedInterface(interpretor); break;
			case -356: ComIs2tKfKernelNatives_areEquivalentSharedInterfaces(interpretor); break;
			case -355: ComIs2tKfKernelNatives_clone(interpretor); break;
			case -354: ComIs2tKfKernelNatives_getNextStoppedFeatureToUpdate(interpretor); break;
			case -353: ComIs2tKfKernelNatives_unlinkToNative(interpretor); break;
			case -352: ComIs2tKfKernelNatives_kill(interpretor); break;
			case -351: ComIs2tKfKernelNatives_checkKernelSignature(interpretor); break;
			case -350: ComIs2tKfKernelNatives_canLoadDynamicFeature(interpretor); break;
			case -349: ComIs2tKfKernelNatives_loadFeatureByIndex(interpretor); break;
			case -348: ComIs2tKfKernelNatives_linkToNative(interpretor); break;
			case -347: ComIs2tKfKernelNatives_execClinitWrapper(interpretor); break;
			case -346: ComIs2tKfKernelNatives_exit(interpretor); break;
			case -345: ComIs2tKfKernelNatives_enter(interpretor); break;
			case -344: ComIs2tKfKernelNatives_getContextOwner(interpretor); break;
			case -343: ComIs2tKfKernelNatives_getOwner(interpretor); break;
			case -342: ComIs2tKfKernelNatives_setOwner(interpretor); break;
			case -341: ComIs2tKfKernelNatives_getEntryPointClass(interpretor); break;
			case -340: ComIs2tKfKernelNatives_loadStaticFeatureByName(interpretor); break;
			case -339: ComIs2tKfKernelNatives_getInstalledFeatureDescriptor(interpretor); break;
			case -338: ComIs2tKfKernelNatives_getMaxNbInstalledFeatures(interpretor); break;
			case -337: ComIs2tKfKernelNatives_getData(interpretor); break;
			case -336: ComIs2tKfKernelNatives_initialize(interpretor); break;
			// Reached for any address that addr in this class never hands out.
			default: interpretor.throwNew(interpretor.getLoader(), IceteaStringSupport.internString("java/lang/UnsatisfiedLinkError"), 0);
		}
	}

	public static void ComIs2tKfKernelNatives_initialize(Interpretor interpretor) {
		// Pushes 1 whether or not isKfEnabled is set.
		interpretor.push(1); // Initialized
	}

	/**
	 * Builds a ModuleData object for the module at the given index; the long index is truncated to
	 * int, so 5L becomes 5. The result stays pinned for the whole method because four more
	 * allocations (name, version, uid, principal data) happen before its fields are written.
	 */
	public static void ComIs2tKfKernelNatives_getData(Interpretor interpretor) {
		// ModuleData getData(long i)
		final int i = (int) interpretor.popLong();
		// locals
		int result = NativeInterface.newObject(JavaSymbols.ComIs2tKfModuleData, interpretor.getLoader());
		// pin object
		int result_h = NativeInterface.pin(result);
		
		// module data
		Module module = S3.INSTANCE.getModuleByIndex(i);
		// After each allocation the object's address is read again from the pin handle, so every
		// write below uses the address current at that moment, not the one taken before the
		// allocation.
		int name = NativeInterface.newCharArray__List_s3_load_Loader_2_3C(interpretor.getLoader(), module.getName());
		result = NativeInterface.pinnedObject(result_h);
		// The shift turns a byte address into an index into intMemory. For an object at 1000, its
		// word at offset 72 is slot (1000 + 72) >> 2 = 268.
		Memories.intMemory[(result + 72) >> 2] = name;
		int version = NativeInterface.newCharArray__List_s3_load_Loader_2_3C(interpretor.getLoader(), module.getVersion());
		result = NativeInterface.pinnedObject(result_h);
		Memories.intMemory[(result + 76) >> 2] = version;
		int uid = NativeInterface.newByteArray(interpretor.getLoader(), module.uid);
		result = NativeInterface.pinnedObject(result_h);
		Memories.intMemory[(result + 84) >> 2] = uid;
		// principal data
		int principalData = getPrincipalData(interpretor, interpretor.getLoader(), module);
		result = NativeInterface.pinnedObject(result_h);
		// The principal data goes in the word at offset 80, between the version and uid words.
		Memories.setInt(result + 80, principalData);

		// unpin object
		NativeInterface.releasePin(result_h);
		// result
		interpretor.pushObject(result);
	}

	/**
	 * Reads six int values from the record FakePrincipal.build returns and passes each one to
	 * newCharArray. It stores the six results in a new six-slot array, then wraps that array in a
	 * PrincipalData object at offset 72. The array stays pinned across the seven allocations made
	 * after it.
	 */
	private static int getPrincipalData(Interpretor interpretor, Loader loader, Module module) {
		int fields = FakePrincipal.build(module).data;
		Type charArrayClass = loader.lookForArrayClass(-5);
		int array = NativeInterface.newArray(loader, charArrayClass.id, 6, 0);
		// pin array
		int array_h = NativeInterface.pin(array);
		
		for (int i = 0; i < 6; i++) {
			// Entries are read four bytes apart: i = 2 reads fields + 8.
			int chars = NativeInterface.newCharArray__List_s3_load_Loader_2_3C(loader, Memories.getInt(fields + (i << 2)));
			array = NativeInterface.pinnedObject(array_h);
			NativeInterface.putIntValueIntoArrayAtIndex(array, i, charArrayClass.id, chars);
		}
		
		// principalData itself is not pinned, because no allocation happens between creating it
		// and returning it.
		int principalData = NativeInterface.newObject(JavaSymbols.ComIs2tKfPrincipalData, loader);
		array = NativeInterface.pinnedObject(array_h);
		Memories.intMemory[(principalData + 72) >> 2] = array;

		// unpin array
		NativeInterface.releasePin(array_h);

		return principalData;
	}

	public static void ComIs2tKfKernelNatives_getMaxNbInstalledFeatures(Interpretor interpretor) {
		// The count is 0 when features are disabled; otherwise it is the length of the VM's
		// features array.
		if (! S3.INSTANCE.isKfEnabled) {
			interpretor.push(0);
			return;
		}
		interpretor.push(interpretor.getLoader().vm.features.length);
	}

	public static void ComIs2tKfKernelNatives_getInstalledFeatureDescriptor(Interpretor interpretor) {
		// long getInstalledFeatureDescriptor(int i)
		final int i = interpretor.pop();
		if (! S3.INSTANCE.isKfEnabled) {
			interpretor.push(-1L);
			return;
		}
		// The descriptor is just the index widened to long, so 3 becomes 3L; -1L marks the
		// disabled case.
		interpretor.push((long) i);
	}

	public static void ComIs2tKfKernelNatives_getEntryPointClass(Interpretor interpretor) {
		// Class<?> getEntryPointClass(Module feature)
		final int javaFeature = interpretor.popObject();
		if (! S3.INSTANCE.isKfEnabled) { interpretor.throwNewAndThrow(S3.INSTANCE.kernelLoader, IceteaStringSupport.internString("java/lang/RuntimeException"), 0); return; }
		// locals
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		if (feature != null) {
			// The entry point is looked up through the feature's own loader, then initialized if
			// needed before its Class object is pushed.
			Type type = NativeInterface.findClass(feature.loader, feature.entryPointName);
			// A missing entry point class is reported on the error stream and yields null instead
			// of an exception.
			if (type == null) {
				S3Messages.errFree(IceteaStringSupport.internString("Cannot find feature entry point class "));
				S3Messages.errlnFree(interpretor.symbols().toString(feature.entryPointName));
				interpretor.push(0);
				return;
			}
			// otherwise
			if (type.needsInitialization()) { interpretor.classInitialize(type); }
			// result
			interpretor.push(type.reifiedJavaType());
		} else {
			// A Java object that matches no native feature yields null.
			interpretor.push(0);
		}
	}

	public static void ComIs2tKfKernelNatives_setOwner(Interpretor interpretor) {
		// void setOwner(Object object, Module feature)
		final int javaFeature = interpretor.popObject();
		final int obj = interpretor.popObject();
		// locals
		if (! S3.INSTANCE.isKfEnabled) { interpretor.throwNewAndThrow(S3.INSTANCE.kernelLoader, IceteaStringSupport.internString("java/lang/RuntimeException"), 0); return; }
		Module owner;
		// A null feature makes the kernel the owner. A non-null one that matches no feature raises
		// IllegalStateException and leaves ownership unchanged.
		if (javaFeature != 0) {
			owner = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
			if (owner == null) {
				interpretor.throwNew(interpretor.getLoader(), IceteaStringSupport.internString("java/lang/IllegalStateException"), 0);
				return;
			}
		} else {
			owner = Kernel.getInstance();
		}
		ObjectSP.setOwner(obj, owner);
	}

	public static void ComIs2tKfKernelNatives_getOwner(Interpretor interpretor) {
		// Module getOwner(Object object)
		final int object = interpretor.pop();
		// local
		Module owner = ObjectSP.getOwner(object);
		// Maps the object's owning module to that module's Java-side object.
		interpretor.pushObject(owner.getJavaModule());
	}

	public static void ComIs2tKfKernelNatives_getContextOwner(Interpretor interpretor) {
		// Module getContextOwner()
		Module owner = interpretor.getCurrentContextOwner();
		// The owner comes from the interpreter's current context, not from any argument.
		interpretor.pushObject(owner.getJavaModule());
	}

	public static void ComIs2tKfKernelNatives_enter(Interpretor interpretor) {
		// enter and exit do nothing when features are disabled, and push nothing because both
		// natives are void.
		if (! S3.INSTANCE.isKfEnabled) return;
		interpretor.kernelEnter();
	}

	public static void ComIs2tKfKernelNatives_exit(Interpretor interpretor) {
		if (! S3.INSTANCE.isKfEnabled) return;
		interpretor.kernelExit();
	}

	public static void ComIs2tKfKernelNatives_execClinitWrapper(Interpretor interpretor) {
		// void execClinitWrapper(Class<?> cl)
		interpretor.popObject();
		// The class argument is only popped; with features enabled nothing further is done.
		if (! S3.INSTANCE.isKfEnabled) { interpretor.throwNewAndThrow(S3.INSTANCE.kernelLoader, IceteaStringSupport.internString("java/lang/RuntimeException"), 0); return; }
	}

	public static void ComIs2tKfKernelNatives_linkToNative(Interpretor interpretor) {
		// void linkToNative(Module feature, long instanceDescriptor)
		final long featureAnchor = interpretor.popLong();
		final int javaFeature = interpretor.popObject();
		// locals
		if (! S3.INSTANCE.isKfEnabled) { interpretor.throwNewAndThrow(S3.INSTANCE.kernelLoader, IceteaStringSupport.internString("java/lang/RuntimeException"), 0); return; }
		// The anchor is stored in the feature object even when no native feature matches. The
		// native link, and the value 4 in the word at offset 92, are written only for a match.
		Memories.setLong(javaFeature + 80, featureAnchor);
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		if (feature != null) {
			feature.setJavaFeature(javaFeature);
			Memories.intMemory[(javaFeature + 92) >> 2] = 4;
		}
	}

	public static void ComIs2tKfKernelNatives_unlinkToNative(Interpretor interpretor) {
		// void unlinkToNative(Module feature)
		final int javaFeature = interpretor.popObject();
		// locals
		if (! S3.INSTANCE.isKfEnabled) { interpretor.throwNewAndThrow(S3.INSTANCE.kernelLoader, IceteaStringSupport.internString("java/lang/RuntimeException"), 0); return; }
		// Mirrors linkToNative: a matching feature loses its link and has the word at offset 92
		// cleared.
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		if (feature != null) {
			feature.setJavaFeature(0);
			Memories.intMemory[(javaFeature + 92) >> 2] = 0;
		}
		// The anchor word is reset to -1L whenever features are enabled, matched or not.
		Memories.setLong(javaFeature + 80, -1L);
	}

	public static void ComIs2tKfKernelNatives_loadFeatureByIndex(Interpretor interpretor) {
		// Both arguments are discarded. The result is 0L when features are disabled and -1L
		// otherwise.
		interpretor.pop();
		interpretor.popLong();
		if (! S3.INSTANCE.isKfEnabled) { interpretor.push(0L); return; }
		interpretor.push(-1L);
	}

	public static void ComIs2tKfKernelNatives_loadStaticFeatureByName(Interpretor interpretor) {
		// long loadStaticFeatureByName(char[] name, int length)
		final int length = interpretor.pop();
		final int nameArray = interpretor.pop();
		// locals
		int name = NativeInterface.getCharArray(nameArray, length);
		int featureIndex = interpretor.getFeatureIndexByName(name);
		IceteaRuntimeSupport.free(name);
		// An unknown name yields -2L and a known one -1L; the found index itself is not returned.
		if (featureIndex == -1) {
			interpretor.push(-2L);
		} else {
			interpretor.push(-1L);
		}
	}

	public static void ComIs2tKfKernelNatives_canLoadDynamicFeature(Interpretor interpretor) {
		// boolean canLoadDynamicFeature()
		if (! S3.INSTANCE.isKfEnabled) { interpretor.push(0); return; }
		// Returns 1 whenever features are enabled.
		interpretor.push(1);
	}

	public static void ComIs2tKfDynamicLoaderNatives_openDynamicFeatureTransfer(Interpretor interpretor) {
		if (! S3.INSTANCE.isKfEnabled) { interpretor.push(0); return; }
		// Transfer identifiers come from fs3Manager; 0 is pushed when features are disabled.
		interpretor.push(S3.INSTANCE.fs3Manager.openTransfer());
	}

	public static void ComIs2tKfDynamicLoaderNatives_closeDynamicFeatureTransfer(Interpretor interpretor) {
		// The id is popped before the enabled check, so the stack is balanced either way.
		final int id = interpretor.pop();
		if (! S3.INSTANCE.isKfEnabled) { interpretor.push(0); return; }
		interpretor.push(S3.INSTANCE.fs3Manager.closeTransfer(id));
	}
	
	public static void ComIs2tKfDynamicLoaderNatives_transferDynamicFeature(Interpretor interpretor) {
		// Pops in reverse parameter order: byte count, chunk object, then transfer id.
		final int length = interpretor.pop();
		final int chunk = interpretor.pop();
		final int transfer = interpretor.pop();
		// The chunk's first length elements are copied into a native buffer that lives only for
		// the transfer call and is freed afterwards.
		int chunkPtr = NativeInterface.javaStringToByteArray(chunk, 0, length, -8);
		S3.INSTANCE.fs3Manager.transfer(transfer, chunkPtr, length);
		IceteaRuntimeSupport.free(chunkPtr);
	}

	public static void ComIs2tKfDynamicLoaderNatives_unloadDynamicFeature(Interpretor interpretor) {
		final int m = interpretor.popObject();
		// local
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(m);
		boolean unloaded = S3.INSTANCE.unloadDynamicFeature(feature);
		// The boolean result of the unload is pushed as 1 or 0.
		interpretor.push(unloaded ? 1 : 0);
	}

	public static void ComIs2tKfKernelNatives_checkKernelSignature(Interpretor interpretor) {
		// The argument is discarded and 1 is always pushed.
		interpretor.pop();
		interpretor.push(1);
	}

	public static void ComIs2tKfKernelNatives_kill(Interpretor interpretor) {
		// void kill(Module feature)
		final int javaFeature = interpretor.popObject();
		if (! S3.INSTANCE.isKfEnabled) return;
		// Only a Java object that matches a native feature is changed; any other is ignored.
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		if (feature != null) {
			final Monitor lock = S3.INSTANCE.featuresMonitor;
			// The state change and the field writes happen under featuresMonitor, and the finally
			// block releases it even if resetStatics throws.
			lock.enter();
			try {
		  		feature.setState(3);
				Memories.intMemory[(javaFeature + 88) >> 2] = 1;
				Memories.intMemory[(javaFeature + 92) >> 2] = 1;
				Memories.setInt(javaFeature + 100, 0);
				Memories.setInt(javaFeature + 104, 0);
				Memories.setInt(javaFeature + 108, 0);
				feature.resetStatics();
				// Wakes threads waiting on this monitor, including one blocked in
				// getNextStoppedFeatureToUpdate.
				lock.i2j_notifyAll();
			} finally {
				lock.exit();
			}
		}
	}

	public static void ComIs2tKfKernelNatives_getNextStoppedFeatureToUpdate(Interpretor interpretor) {
		// Module getNextStoppedFeatureToUpdate()
		long stoppedFeatureToUpdateTimeout = 750;
		final Monitor lock = S3.INSTANCE.featuresMonitor;
		lock.enter();
		try {
			Feature f = S3.INSTANCE.getNextStoppedFeatureToUpdate();
			if (f != null) {
				int javaFeature = f.getJavaModule();
				// Only a feature whose word at offset 92 holds 2 is moved to state 1 and marked 3.
				// Because the word then holds 3, a later call on the same feature does not repeat
				// the change.
				if (Memories.intMemory[(javaFeature + 92) >> 2] == 2) {
					f.setState(1);
					Memories.intMemory[(javaFeature + 92) >> 2] = 3;
				}
				interpretor.pushObject(javaFeature);
			} else {
				// The thread is marked as blocked for the wait. Null is pushed after the wait
				// whether it ended by notify or by timeout, so a feature only comes back on a
				// later call.
				interpretor.blockingOperationOn();
				lock.i2j_wait(stoppedFeatureToUpdateTimeout);
				interpretor.blockingOperationOff();
				interpretor.pushObject(0);
			}
		} finally {
			lock.exit();
		}
	}

	public static void ComIs2tKfKernelNatives_clone(Interpretor interpretor) {
		// Object clone(Module owner, Object a)
		final int javaFeature = interpretor.popObject();
		int receiver = interpretor.popObject();
		// locals
		Module owner;
		// A null owner argument selects the kernel, as in setOwner. A non-null one that matches no
		// feature leaves owner null.
		if (javaFeature != 0) {
			owner = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		} else {
			owner = Kernel.getInstance();
		}
		// The receiver is pinned during the clone allocation, and its address is read back before
		// the ownership check.
		int receiver_h = NativeInterface.pin(receiver);
		int ret = NativeInterface.clone(receiver);
		receiver = NativeInterface.getPinnedObjectAndRelease(receiver_h);
		// The copy is made before the check; if the check fails, IllegalAccessError is raised and
		// the copy is not pushed.
		if (! checkOwner(interpretor, receiver, owner)) {
			interpretor.throwNew(interpretor.getLoader(), IceteaStringSupport.internString("java/lang/IllegalAccessError"), 0);
			return;
		}
		// A zero result gets no owner and is pushed as null.
		if (ret != 0) {
			ObjectSP.setOwner(ret, owner);
		}
		interpretor.pushObject(ret);
	}

	/**
	 * Decides whether an object may be handed to owner, with checks in this order. The same owner
	 * passes; otherwise the class must be kernel-owned; then a kernel target passes; else every
	 * reference the object holds must point to an object of owner or of the kernel. Example:
	 * feature B cloning a kernel-class object owned by feature A passes only if none of its
	 * references point to A's objects.
	 */
	private static boolean checkOwner(Interpretor interpretor, int object, Module owner) {
		Type clazz = NativeInterface.getTypeFromId(Memories.intMemory[(object+ObjectSP.OFFSET_clazz) >> 2]);
		if (ObjectSP.getOwner(object) == owner) {
			return true;
		}
		if (clazz.owner != Kernel.getInstance()) {
			return false;
		}
		if (owner == Kernel.getInstance()) {
			return true;
		}
		// Arrays whose elements are references are scanned one by one. Any other class, including
		// a primitive array, is checked through its fields.
		if (clazz.isArray() && ! clazz.isArrayOfBaseType()) {
			int array = object;
			// The element count is read from the array's word at offset 72.
			for (int i = 0; i < Memories.intMemory[(array + 72) >> 2]; i++) {
				int refObject = NativeInterface.getIntValueFromArrayAtIndex__List_s3_allocator_ArraySP_2II(array, i, -16);
				Module refObjectOwner = ObjectSP.getOwner(refObject); 
				// Null elements pass.
				if (refObject != 0 && refObjectOwner != owner && refObjectOwner != Kernel.getInstance()) {
					return false;
				}
			}
			return true;
		} else {
			FieldInfo[] fields = clazz.getFields();
			for (int i = 0; i < fields.length; i++) {
				// The fields array is freed on both the early false return and the normal return.
				if (! checkFieldOwner(interpretor, object, fields[i], owner)) { IceteaRuntimeSupport.free(fields); return false; }
			}
			IceteaRuntimeSupport.free(fields);
			return true;
		}
	}
	
	/**
	 * Only fields whose JDWP tag is a reference tag are checked. A null reference, or one owned by
	 * owner or by the kernel, passes.
	 */
	private static boolean checkFieldOwner(Interpretor interpretor, int object, FieldInfo finfo, Module owner) {
		int refObject;
		int jdwpTag = Type.getJdwpTag(finfo.type.loader, finfo.descriptor);
		switch (jdwpTag) {
			// JDWP reference tags
			case 76: // object
			case 91: // array
	 		case 99: // class loader
			case 103: // thread group
			case 108: // class object
			case 115: // string
			case 116: // thread
				// Static fields sit at their absolute address, instance fields at the object
				// address plus the field offset. Because + binds tighter than >>, the instance
				// index is (object + addr) >> 2.
				if (finfo.isStatic()) {
					refObject = Memories.intMemory[(int)finfo.addr >> 2];
				} else {
					refObject = Memories.intMemory[object + (int)finfo.addr >> 2];
				}
				if (refObject == 0) return true;
				Module refObjectOwner = ObjectSP.getOwner(refObject); 
				return refObjectOwner == owner || refObjectOwner == Kernel.getInstance();
			default: // primitive values
				return true;
		}
	}

	public static void ComIs2tKfKernelNatives_areEquivalentSharedInterfaces(Interpretor interpretor) {
		// The two references are compared by identity, so the result is 1 only for the same
		// object.
		final int sit1 = interpretor.pop();
		final int sit2 = interpretor.pop();
		interpretor.push(sit1 == sit2 ? 1 : 0);
	}

	public static void ComIs2tKfKernelNatives_isSharedInterface(Interpretor interpretor) {
		// boolean isSharedInterface(Class<?> a)
		final int receiver = interpretor.pop(); // class
		// A null Class, a negative type id, or an id with no Type all yield false.
		if (receiver == 0) { interpretor.push(0); return; }
		final int typeId = Memories.intMemory[(receiver + 72) >> 2]; // type identifier
		// check class identifier
		if (typeId < 0) { interpretor.push(0); return; }
		Type jt = NativeInterface.getTypeFromId(typeId);
		if (jt == null) { interpretor.push(0); return; }
		// otherwise
		if (jt.isSharedInterface()) {
			interpretor.push(1);
		} else {
			interpretor.push(0);
		}
	}

	public static void ComIs2tKfKernelNatives_isAPI(Interpretor interpretor) {
		// boolean isAPI(Class<?> a)
		final int receiver = interpretor.pop();
		// The type id is read from the word at offset 72 of the Class object, as in
		// isSharedInterface; a negative id yields false.
		final int typeId = Memories.intMemory[(receiver + 72) >> 2];
		// check class identifier
		if (typeId < 0) { interpretor.push(0); return; }
		Type jt = NativeInterface.getTypeFromId(typeId);
		// otherwise
		interpretor.push(jt.isExposedByKernelApi ? 1 : 0);
	}

	public static void ComIs2tKfKernelNatives_getImplementedSharedInterface(Interpretor interpretor) {
		// Class<?> getImplementedSharedInterface(Class<?> sit, Class<?> y)
		final Type topInterface = NativeInterface.getTypeFromId(Memories.intMemory[(interpretor.pop() + 72) >> 2]);
		final Type si = NativeInterface.getTypeFromId(Memories.intMemory[(interpretor.pop() + 72) >> 2]);
		// locals
		int maxDepth = -1;
		Interface result = null;
		// try result
		if (si.isSharedInterface()) {
			interpretor.pushObject(si.getReifiedJavaType());
			return;
		}
		// testing interfaces
		Interface[] is = si.getSuperInterfaces();
		if (is != null) {
			int nbis = is.length;
			// Super-interfaces are scanned from last to first, and >= lets the later-scanned entry
			// win a depth tie. Example: entries at index 2 and index 0, both of depth 3, set index
			// 2 first, then index 0 replaces it.
			while (--nbis >= 0) {
				Interface i = is[nbis];
				if (i.isSharedInterface() && i.checkcast(topInterface)) {
					int depth = i.getDepth();
					if (depth >= maxDepth) {
						result = i;
						maxDepth = depth;
					}
				}
			}
		}		
		// Null is pushed when no super-interface is both shared and castable to topInterface.
		if (result != null) {
			interpretor.pushObject(result.getReifiedJavaType());
		} else {
			interpretor.push(0);
		}
	}

	public static void ComIs2tKfKernelNatives_getTargetSharedInterface(Interpretor interpretor) {
		// Class<?> getTargetSharedInterface(Module antiFeature, Class<?> sit, Class<?> y)
		final int javaAntiFeature = interpretor.popObject();
		final Feature antiFeature = S3.INSTANCE.getFeatureFromJavaFeature(javaAntiFeature);
		// If the feature argument matches no feature, the two Class arguments are still popped, so
		// the stack is balanced before null is pushed.
		if (antiFeature == null) {
			interpretor.pop();
			interpretor.pop();
			interpretor.push(0);
			return;
		}
		final Type topInterface = NativeInterface.getTypeFromId(Memories.intMemory[(interpretor.pop() + 72) >> 2]);
		final Type si = NativeInterface.getTypeFromId(Memories.intMemory[(interpretor.pop() + 72) >> 2]);
		// locals
		Type result = null;
		// Kernel_SharedInterface checks
		if (topInterface.owner != Kernel.getInstance()) {
			// A top interface not owned by the kernel must itself be a shared interface of the
			// feature, or the result is null.
			if (! topInterface.isSharedInterfaceOf(antiFeature)) { interpretor.push(0); return; }
		}
		// result
		if (si.isSharedInterfaceOf(antiFeature)) {
			interpretor.pushObject(si.getReifiedJavaType());
			return;
		}
		// testing interfaces
		int maxDepth = -1;
		Interface[] is = si.getSuperInterfaces();
		if (is != null) {
			int nbis = is.length;
			while (--nbis >= 0) {
				Interface testedInterface = is[nbis];
				// Same deepest-match scan as getImplementedSharedInterface, with the extra
				// condition that the candidate is a shared interface of antiFeature.
				if (testedInterface.isSharedInterface() && testedInterface.checkcast(topInterface) && testedInterface.isSharedInterfaceOf(antiFeature)) {
					int depth = testedInterface.getDepth();
					if (depth >= maxDepth) {
						result = testedInterface;
						maxDepth = depth;
					}
				}
			}
		}		
		if (result != null) {
			interpretor.pushObject(result.getReifiedJavaType());
		} else {
			interpretor.push(0);
		}
	}

	public static void ComIs2tKfKernelNatives_newAnonymousProxy(Interpretor interpretor) {
		// Object newAnonymousProxy(Class<?> object, Class<?> sit)
		interpretor.popObject();
		int object = interpretor.popObject();
		// locals
		if (! S3.INSTANCE.isKfEnabled) { interpretor.throwNewAndThrow(S3.INSTANCE.kernelLoader, IceteaStringSupport.internString("java/lang/IllegalArgumentException"), 0); return; }
		// The target object is pinned across the proxy allocation, and its current address is read
		// back before being stored at offset 72 of the proxy.
		int object_h = NativeInterface.pin(object);
		int proxy = NativeInterface.newObject(JavaSymbols.EjKfProxy, interpretor.getLoader());
		object = NativeInterface.getPinnedObjectAndRelease(object_h);
		Memories.setInt(proxy + 72, object);
		interpretor.push(proxy);
	}

	public static void ComIs2tKfKernelNatives_setStarted(Interpretor interpretor) {
		final int javaFeature = interpretor.popObject();
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		// A matching feature goes to native state 2 and has its words at offsets 88 and 92
		// cleared; an unmatched object is ignored.
		if (feature != null) {
			feature.setState(2);
			Memories.intMemory[(javaFeature + 88) >> 2] = 0;
			Memories.intMemory[(javaFeature + 92) >> 2] = 0;
		}
	}

	public static void ComIs2tKfKernelNatives_getState(Interpretor interpretor) {
		final int javaFeature = interpretor.popObject();
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		// 4 is reported for an object that matches no feature; setMemoryLimit and getMemoryLimit
		// reject that same state value.
		int state = (feature != null) ? feature.getState() : 4;
		interpretor.push(state);
	}

	public static void ComIs2tKfKernelNatives_getCriticality(Interpretor interpretor) {
		// criticality getCriticality(Module feature)
		final int javaFeature = interpretor.popObject();
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		// 5 is the value reported when no feature matches.
		int criticality = (feature != null) ? feature.getCriticality() : 5;
		interpretor.push(criticality);
	}

	public static void ComIs2tKfKernelNatives_setCriticality(Interpretor interpretor) {
		// void setCriticality(Module a, criticality v)
		final int v = interpretor.pop();
		final int javaFeature = interpretor.popObject();
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		if (feature != null) feature.setCriticality(v);
	}

	public static void ComIs2tKfKernelNatives_getAllocatedMemory(Interpretor interpretor) {
		// long getAllocatedMemory(Module f)
		final int javaModule = interpretor.popObject(); // java feature or this
		// local
		final Kernel kernel = Kernel.getInstance();
		// The kernel is recognised by comparing the argument with its Java module reference. Any
		// other object is looked up as a feature, and an unknown one reports 0L.
		if (javaModule == kernel.getJavaModule()) { // this
			interpretor.push(kernel.getAllocatedMemory());
			return;
		}
		// otherwise feature
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaModule);
		if (feature == null) { interpretor.push(0L); return; }
		interpretor.push(feature.getAllocatedMemory());
	}

	public static void ComIs2tKfKernelNatives_getResourceAsStream(Interpretor interpretor) {
		// Object getResourceAsStream(Module feature, String name)
		final int name = interpretor.popObject();
		final int javaFeature = interpretor.popObject();
		// locals
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		if (feature == null) { interpretor.pushObject(0); return; }
		// The name is copied into a native byte buffer.
		int nameAsByteArray = NativeInterface.javaStringToByteArray__List_s3_allocator_StringSP_2(name);
		// The word just before the buffer is read as its length; a length of 0 frees the buffer
		// and returns null.
		if (Memories.intMemory[(nameAsByteArray-4) >> 2] == 0) { IceteaRuntimeSupport.free(nameAsByteArray); interpretor.pushObject(0); return; }
		// get resource
		Loader loader = feature.getLoader();
		// The resource is opened through the feature's own loader, and the buffer is freed on
		// every path after this.
		int resourceHandle = loader.openResource(nameAsByteArray);
		IceteaRuntimeSupport.free(nameAsByteArray);
		if (resourceHandle == 0) { interpretor.pushObject(0); return; }
		ist.s3.load.Class resourceInputStreamClass = (ist.s3.load.Class) interpretor.getLoader().lookForAnyTypeNamed(JavaSymbols.ComIs2tS3IoResourceInputStream, true);
		if (resourceInputStreamClass == null) { interpretor.throwNew(interpretor.getLoader(), IceteaStringSupport.internString("ist/support/lang/InternalLimitsError"), 0); return; }
		// If initialization left a pending exception, the method returns without pushing a result.
		if (resourceInputStreamClass.needsInitialization()) { interpretor.classInitialize(resourceInputStreamClass); if (interpretor.exceptionCheck()) return; }
		// allocate java object
		int resourceInputStream = interpretor.allocateObject(resourceInputStreamClass);
		// The opened handle is stored in the stream object's word at offset 72.
		Memories.intMemory[(resourceInputStream + 72) >> 2] = resourceHandle;

		interpretor.pushObject(resourceInputStream);
	}

	/**
	 * Pushes 1 when the limit is set, and 0 when usage is still above the requested size after one
	 * retry.
	 */
	public static void ComIs2tKfKernelNatives_setMemoryLimit(Interpretor interpretor) {
		// boolean setMemoryLimit(Module m, long size)
		final long size = interpretor.popLong();
		final int javaFeature = interpretor.popObject();
		// size must lie in 0 to the maximum heap, inclusive, or IllegalArgumentException is
		// raised.
		if (size < 0 || size > MemorySimulation.getMaxHeap()) { interpretor.throwNew(interpretor.getLoader(), IceteaStringSupport.internString("java/lang/IllegalArgumentException"), 0); return; }
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		if (feature == null || feature.getState() == 4) { interpretor.throwNew(interpretor.getLoader(), IceteaStringSupport.internString("java/lang/IllegalStateException"), 0); return; }
		boolean result;
		// retry once after a garbage collection
		boolean gcDone = false;
		// The loop runs at most twice: if size is below current usage, it calls allocator.flip
		// once and checks again. Example: size 100 with 150 allocated triggers flip. If 150
		// remain, 0 is pushed and the limit is unchanged; if 80 remain, the limit becomes 100 and
		// 1 is pushed.
		do {
			if (size < feature.getAllocatedMemory()) {
				if (! gcDone) { S3.INSTANCE.allocator.flip(); gcDone = true; continue; }
				result = false;
				break;
			}
			feature.setMemoryLimit(size);
			result = true;
			break;
		} while (true);
		interpretor.push(result ? 1 : 0);
	}

	public static void ComIs2tKfKernelNatives_getMemoryLimit(Interpretor interpretor) {
		// long getMemoryLimit(Module m)
		final int javaFeature = interpretor.popObject();
		Feature feature = S3.INSTANCE.getFeatureFromJavaFeature(javaFeature);
		// Same rejection rule as setMemoryLimit for an unmatched feature or state 4.
		if (feature == null || feature.getState() == 4) { interpretor.throwNew(interpretor.getLoader(), IceteaStringSupport.internString("java/lang/IllegalStateException"), 0); return; }
		interpretor.push(feature.getMemoryLimit());
	}

	public static void ComIs2tKfKernelNatives_setReservedMemory(Interpretor interpretor) {
		// boolean setReservedMemory(long size)
		final long size = interpretor.popLong();
		if (size < 0 || size > MemorySimulation.getMaxHeap()) { interpretor.throwNew(interpretor.getLoader(), IceteaStringSupport.internString("java/lang/IllegalArgumentException"), 0); return; }
		boolean result;
		// retry once after a garbage collection
		boolean gcDone = false;
		do {
			// The upper bound is the kernel's current allocation plus free memory. With 200
			// allocated and 300 free, sizes up to 500 are accepted, and a larger request is
			// checked once more after flip.
			if (size > (Kernel.getInstance().getAllocatedMemory() + MemorySimulation.getFreeMemory())) {
				if (! gcDone) { S3.INSTANCE.allocator.flip(); gcDone = true; continue; }
				result = false;
				break;
			}
			Kernel.getInstance().setReservedMemory(size);
			result = true;
			break;
		} while (true);
		interpretor.push(result ? 1 : 0);
	}
	
	/**
	 * Pushes the kernel's reserved memory as a long, with no enabled check.
	 */
	public static void ComIs2tKfKernelNatives_getReservedMemory(Interpretor interpretor) {
		// long getReservedMemory()
		interpretor.push(Kernel.getInstance().getReservedMemory());
	}

}
