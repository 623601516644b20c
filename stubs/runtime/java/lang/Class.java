// Runtime library stand-in for the simulator (the platform's own library can't be had).
package java.lang;

import com.is2t.s3.io.ResourceInputStream;
import java.io.InputStream;

public final class Class<T> {
    private int typeId;

    private Class() {
    }

    public native String getName();

    public static native Class<?> forName(String name) throws ClassNotFoundException;

    public native T newInstance() throws InstantiationException, IllegalAccessException;

    public native boolean isInstance(Object obj);

    public native boolean isArray();

    public native boolean isInterface();

    public native Class<? super T> getSuperclass();

    /**
     * Always false in this stub; the JDK reports the assertion setting for the class, which the
     * -ea switch turns on.
     */
    public boolean desiredAssertionStatus() {
        return false;
    }

    public String toString() {
        return (isInterface() ? "interface " : "class ") + getName();
    }

    public InputStream getResourceAsStream(String name) {
        if (name.startsWith("/")) {
            name = name.substring(1);
        } else {
            String className = getName();
            name = className.substring(0, className.lastIndexOf('.') + 1).replace('.', '/') + name;
        }
        int h = ResourceInputStream.open(name);
        return h == 0 ? null : new ResourceInputStream(h);
    }
}
