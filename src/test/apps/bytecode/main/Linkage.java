/*
 * main runs each case name through call and prints the result or the class of the Throwable that
 * escaped, so one failure does not stop the rest. Every case uses a member of package lib as
 * lib-v1 declares it; where the lib classes loaded at run time differ, as lib-v2's do, linking or
 * the call fails with an Error.
 */
import lib.*;

/**
 * If Sup is loaded as an interface, loading SubOfSup fails with IncompatibleClassChangeError.
 */
class SubOfSup extends Sup {
}
/**
 * Fails the same way if Itf is loaded as a class.
 */
class ItfImpl implements Itf {
    public int m() { return 2; }
}
/**
 * Overrides only f; if Plugin declares a further abstract method, run's call to it throws
 * AbstractMethodError naming that method.
 */
class MyPlugin extends Plugin {
    public int f() { return 1; }
}
/**
 * super.h() resolves to Concrete.h; if that is abstract, the call throws AbstractMethodError.
 */
class SubConcrete extends Concrete {
    public int h() { return super.h() + 1; }
}
public class Linkage {
    /**
     * A missing method or field gives NoSuchMethodError or NoSuchFieldError on resolution.
     */
    static Object noSuchMethod() { return Lib.removed(); }
    static Object noSuchField() { return Lib.removedField; }
    /**
     * These four give IncompatibleClassChangeError when the member's static modifier differs from
     * the call site's.
     */
    static Object staticBecameInstance() { return Lib.staticMethod(); }
    static Object instanceBecameStatic() { return new Lib().instanceMethod(); }
    static Object staticFieldBecameInstance() { return Lib.staticField; }
    static Object instanceFieldBecameStatic() { return new Lib().instanceField; }
    /**
     * Called with null, so a call that links still ends in NullPointerException.
     */
    static Object classAsInterface(Itf i) { return i.m(); }
    static Object interfaceAsSuperclass() { return new SubOfSup(); }
    /**
     * Calling a private method, or instantiating a package-private class, from outside gives
     * IllegalAccessError.
     */
    static Object privateMethod() { return new Lib().privateMethod(); }
    static Object nonPublicClass() { return new Hidden(); }
    /**
     * Writing a final field from another class also gives IllegalAccessError.
     */
    static Object finalFieldWritten() { new Lib().finalField = 5; return null; }
    static Object abstractMethod() { return new MyPlugin().run(); }
    static Object abstractSuperCall() { return new SubConcrete().h(); }
    /**
     * new on an abstract class gives InstantiationError.
     */
    static Object abstractInstantiated() { return new Concrete(); }
    static Object missingClass() { return new Gone(); }
    static Object circularClass() { return new CircB(); }
    static Object newerClassVersion() { return New8.v; }
    static Object newerTopLevelClass() { return Top8.v; }
    static Object classImplemented() { return new ItfImpl(); }
    static Object interfaceNotImplemented() { Runnable r = new Worker(); r.run(); return r; }

    /**
     * Any unlisted name, "newerClassVersion" included, falls to the default branch.
     */
    static Object call(String c) {
        switch (c) {
        case "noSuchMethod": return noSuchMethod();
        case "noSuchField": return noSuchField();
        case "staticBecameInstance": return staticBecameInstance();
        case "instanceBecameStatic": return instanceBecameStatic();
        case "staticFieldBecameInstance": return staticFieldBecameInstance();
        case "instanceFieldBecameStatic": return instanceFieldBecameStatic();
        case "classAsInterface": return classAsInterface(null);
        case "classImplemented": return classImplemented();
        case "interfaceNotImplemented": return interfaceNotImplemented();
        case "interfaceAsSuperclass": return interfaceAsSuperclass();
        case "privateMethod": return privateMethod();
        case "nonPublicClass": return nonPublicClass();
        case "finalFieldWritten": return finalFieldWritten();
        case "abstractMethod": return abstractMethod();
        case "abstractSuperCall": return abstractSuperCall();
        case "abstractInstantiated": return abstractInstantiated();
        case "missingClass": return missingClass();
        case "circularClass": return circularClass();
        case "newerTopLevelClass": return newerTopLevelClass();
        default: return newerClassVersion();
        }
    }

    public static void main(String[] args) {
        // The last three repeat earlier cases, printing what a second attempt yields.
        String[] cases = {"noSuchMethod", "noSuchField", "staticBecameInstance", "instanceBecameStatic", "staticFieldBecameInstance",
            "instanceFieldBecameStatic", "classAsInterface", "classImplemented", "interfaceNotImplemented", "interfaceAsSuperclass", "privateMethod", "nonPublicClass",
            "finalFieldWritten", "abstractMethod", "abstractSuperCall", "abstractInstantiated", "missingClass", "circularClass",
            "newerClassVersion", "newerTopLevelClass", "classImplemented", "circularClass", "newerClassVersion"};
        for (String c : cases) {
            try {
                System.out.println(c + " ok " + call(c));
            } catch (Throwable e) {
                System.out.println(c + " " + e.getClass().getName() + (e instanceof UnsupportedClassVersionError ? ": " + e.getMessage()
                        : e instanceof AbstractMethodError ? ": " + e.getMessage().replace('\u03b1', 'a') : "")); // the console prints '?' for any char past 0xFF
            }
        }
    }
}
