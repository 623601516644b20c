package ist.s3.proc;

import ist.s3.kf.Module;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.symbols.SymbolsTable;
import ist.s3.threads.S3InterpretedThread;

public class Interpretor extends S3InterpretedThread {
    public int exceptionObject;
    public int externalException;
    public int applicationThread;
    public boolean overflow;
    public boolean isWaitingForGC;
    public boolean isOnBlockingOp;
    public long sp;
    public long bp;
    public long ip;
    public long lastGcIp;
    public int stack;
    public void classInitialize(Type a0) {
        throw new UnsupportedOperationException("Interpretor.classInitialize");
    }
    public boolean exceptionCheck() {
        throw new UnsupportedOperationException("Interpretor.exceptionCheck");
    }
    public void exceptionClear() {
        throw new UnsupportedOperationException("Interpretor.exceptionClear");
    }
    public void clearPendingException() {
        throw new UnsupportedOperationException("Interpretor.clearPendingException");
    }
    public void throwNew(Loader a0, iceTea.lang.String a1, int a2) {
        throw new UnsupportedOperationException("Interpretor.throwNew");
    }
    public void throwNewAndThrow(Loader a0, iceTea.lang.String a1, int a2) {
        throw new UnsupportedOperationException("Interpretor.throwNewAndThrow");
    }
    public void throwOutOfMemoryError() {
        throw new UnsupportedOperationException("Interpretor.throwOutOfMemoryError");
    }
    public Loader getLoader() {
        throw new UnsupportedOperationException("Interpretor.getLoader");
    }
    public SymbolsTable symbols() {
        throw new UnsupportedOperationException("Interpretor.symbols");
    }
    public int getState() {
        throw new UnsupportedOperationException("Interpretor.getState");
    }
    public boolean isAlive() {
        throw new UnsupportedOperationException("Interpretor.isAlive");
    }
    public iceTea.lang.String getName() {
        throw new UnsupportedOperationException("Interpretor.getName");
    }
    public Module getCurrentContextOwner() {
        throw new UnsupportedOperationException("Interpretor.getCurrentContextOwner");
    }
    public long referencenessAtOpcode(long a0, long a1) {
        throw new UnsupportedOperationException("Interpretor.referencenessAtOpcode");
    }
    public void push(int a0) {
        throw new UnsupportedOperationException("Interpretor.push");
    }
    public void push(long a0) {
        throw new UnsupportedOperationException("Interpretor.push");
    }
    public void pushObject(int a0) {
        throw new UnsupportedOperationException("Interpretor.pushObject");
    }
    public int pop() {
        throw new UnsupportedOperationException("Interpretor.pop");
    }
    public long popLong() {
        throw new UnsupportedOperationException("Interpretor.popLong");
    }
    public int popObject() {
        throw new UnsupportedOperationException("Interpretor.popObject");
    }
    public void kernelEnter() {
        throw new UnsupportedOperationException("Interpretor.kernelEnter");
    }
    public void kernelExit() {
        throw new UnsupportedOperationException("Interpretor.kernelExit");
    }
    public int getFeatureIndexByName(int a0) {
        throw new UnsupportedOperationException("Interpretor.getFeatureIndexByName");
    }
    public void blockingOperationOn() {
        throw new UnsupportedOperationException("Interpretor.blockingOperationOn");
    }
    public void blockingOperationOff() {
        throw new UnsupportedOperationException("Interpretor.blockingOperationOff");
    }
    public int allocateObject(ist.s3.load.Class a0) {
        throw new UnsupportedOperationException("Interpretor.allocateObject");
    }
    public static int s1(int a0, int a1) {
        throw new UnsupportedOperationException("Interpretor.s1");
    }
    public static int s2(int a0, int a1) {
        throw new UnsupportedOperationException("Interpretor.s2");
    }
    public static int s4(int a0, int a1) {
        throw new UnsupportedOperationException("Interpretor.s4");
    }
    public static int u1(int a0, int a1) {
        throw new UnsupportedOperationException("Interpretor.u1");
    }
    public static int u2(int a0, int a1) {
        throw new UnsupportedOperationException("Interpretor.u2");
    }
    public static MethodInfo GetErrorMethod(Loader a0) {
        throw new UnsupportedOperationException("Interpretor.GetErrorMethod");
    }
    public static boolean isCastableTo(int a0, int a1) {
        throw new UnsupportedOperationException("Interpretor.isCastableTo");
    }
}
