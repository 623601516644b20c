package ist.s3.lang.java;

/** The natives of the runtime library (stubs/runtime) that JavaNativesPool implements: class.name+descriptor; the id is the index. */
public interface JavaNativesPoolConstants {
    java.lang.String[] NATIVES = {
        "java/lang/Object.getClass()Ljava/lang/Class;", "java/lang/Object.hashCode()I", "java/lang/Object.clone()Ljava/lang/Object;",
        "java/lang/Object.notify()V", "java/lang/Object.notifyAll()V", "java/lang/Object.wait(J)V",
        "java/lang/System.arraycopy(Ljava/lang/Object;ILjava/lang/Object;II)V", "java/lang/System.currentTimeMillis()J",
        "java/lang/System.nanoTime()J", "java/lang/System.identityHashCode(Ljava/lang/Object;)I", "java/lang/System.gc()V",
        "java/lang/System.exit(I)V", "java/lang/Runtime.freeMemory()J", "java/lang/Runtime.totalMemory()J", "java/lang/Runtime.maxMemory()J",
        "java/lang/String.intern()Ljava/lang/String;", "java/lang/Class.getName()Ljava/lang/String;",
        "java/lang/Class.forName(Ljava/lang/String;)Ljava/lang/Class;", "java/lang/Class.newInstance()Ljava/lang/Object;",
        "java/lang/Class.isInstance(Ljava/lang/Object;)Z", "java/lang/Class.isArray()Z", "java/lang/Class.isInterface()Z",
        "java/lang/Class.getSuperclass()Ljava/lang/Class;",
        "java/lang/Float.floatToIntBits(F)I", "java/lang/Float.floatToRawIntBits(F)I", "java/lang/Float.intBitsToFloat(I)F",
        "java/lang/Float.toString(F)Ljava/lang/String;", "java/lang/Double.doubleToLongBits(D)J", "java/lang/Double.doubleToRawLongBits(D)J",
        "java/lang/Double.longBitsToDouble(J)D", "java/lang/Double.toString(D)Ljava/lang/String;",
        "java/lang/Double.parseDouble(Ljava/lang/String;)D", "java/lang/Math.sqrt(D)D", "java/lang/Math.sin(D)D", "java/lang/Math.cos(D)D",
        "java/lang/Math.tan(D)D", "java/lang/Math.pow(DD)D", "java/lang/Math.exp(D)D", "java/lang/Math.log(D)D", "java/lang/Math.floor(D)D",
        "java/lang/Math.ceil(D)D", "java/lang/Thread.currentThread()Ljava/lang/Thread;", "java/lang/Thread.sleep(J)V", "java/lang/Thread.yield()V",
        "java/lang/Thread.start()V", "java/lang/Thread.isAlive()Z", "com/is2t/s3/io/ConsoleOutputStream.write(I)V",
        "com/is2t/s3/io/ConsoleOutputStream.write([BII)V", "com/is2t/reflect/StackFrame.currentTrace()Ljava/lang/String;",
        "com/is2t/s3/io/ResourceInputStream.open(Ljava/lang/String;)I", "com/is2t/s3/io/ResourceInputStream.read()I",
        "com/is2t/s3/io/ResourceInputStream.read([BII)I", "com/is2t/s3/io/ResourceInputStream.available()I",
        "com/is2t/s3/io/ResourceInputStream.mark(I)V", "com/is2t/s3/io/ResourceInputStream.reset()V",
        "com/is2t/s3/io/ResourceInputStream.close()V", "ej/bon/Immutables.getImpl(Ljava/lang/String;)Ljava/lang/Object;",
        "ej/bon/Immortals.setImmortal(Ljava/lang/Object;)Ljava/lang/Object;", "ej/bon/Immortals.isImmortal(Ljava/lang/Object;)Z",
        "ej/bon/Immortals.freeMemory()J", "ej/bon/Immortals.totalMemory()J",
    };
}
