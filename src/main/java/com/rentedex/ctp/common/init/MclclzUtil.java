package com.rentedex.ctp.common.init;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;

import com.rentedex.ctp.common.log.CtpLogFactory;

/**
 * Loads the start and product classes by name and calls them by reflection.
 * Callers use it in static initialisers and catch nothing, so nothing here throws a checked exception.
 */
public final class MclclzUtil {

    private static final Log LOGGER = CtpLogFactory.getLog(MclclzUtil.class);

    private MclclzUtil() {
    }

    /** The class of that name, or null where the build has no such class. */
    public static Class<?> ioiekc(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            LOGGER.error("class not found: " + className, e);
            return null;
        }
    }

    public static Object invoke(Class<?> clazz, String methodName) {
        return invoke(clazz, methodName, null, null, null);
    }

    /** Calls the method on target, or the static method where target is null. */
    public static Object invoke(Class<?> clazz, String methodName, Class<?>[] types, Object target, Object[] args) {
        try {
            Method method = clazz.getMethod(methodName, types == null ? new Class<?>[0] : types);
            return method.invoke(target, args == null ? new Object[0] : args);
        } catch (InvocationTargetException e) {
            throw rethrow(e.getTargetException());
        } catch (Exception e) {
            throw new IllegalStateException(clazz + "." + methodName, e);
        }
    }

    /** Sets a static field of the class. */
    public static void setAttr(Class<?> clazz, String fieldName, Object value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(clazz + "." + fieldName, e);
        }
    }

    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new IllegalStateException(t);
    }
}
