package uxcam.util;

import io.grpc.internal.LongCounter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A LongCounter on java.util.concurrent.atomic.LongAdder, reached by reflection because older Android
 * versions do not have it. When the class or its methods cannot be found, initializationException holds
 * the reason and this counter must not be created. (grpc's own class of this name cannot be created from
 * outside its package.)
 */
final class ReflectionLongAdderCounter implements LongCounter {
    private static final Constructor<?> defaultConstructor;
    private static final Method addMethod;
    private static final Method sumMethod;
    static final RuntimeException initializationException;

    private final Object instance;

    static {
        Constructor<?> constructor = null;
        Method add = null;
        Method sum = null;
        RuntimeException exception = null;
        try {
            Class<?> klass = Class.forName("java.util.concurrent.atomic.LongAdder");
            constructor = klass.getConstructor();
            add = klass.getMethod("add", long.class);
            sum = klass.getMethod("sum");
        } catch (Throwable e) {
            exception = new RuntimeException(e);
        }
        if (exception == null) {
            defaultConstructor = constructor;
            addMethod = add;
            sumMethod = sum;
        } else {
            defaultConstructor = null;
            addMethod = null;
            sumMethod = null;
        }
        initializationException = exception;
    }

    ReflectionLongAdderCounter() {
        if (initializationException != null) {
            throw initializationException;
        }
        try {
            instance = defaultConstructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void add(long delta) {
        try {
            addMethod.invoke(instance, delta);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public long value() {
        try {
            return (Long) sumMethod.invoke(instance);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
