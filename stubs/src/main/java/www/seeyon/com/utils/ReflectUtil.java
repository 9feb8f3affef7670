/*
 * Replacement written for this build of an unavailable outside library (the vendor utility jar):
 * calls a method by class and method name through reflection.
 */
package www.seeyon.com.utils;

import java.lang.reflect.Method;

public final class ReflectUtil {
    private ReflectUtil() {
    }

    /**
     * Calls className.methodName on target (null for a static method) with the given arguments;
     * null parameter types and arguments mean a method without parameters.
     */
    public static Object invokeMethod(String className, String methodName, Class<?>[] parameterTypes,
            Object target, Object[] args) throws Exception {
        Class<?> c = Class.forName(className);
        Method m = c.getMethod(methodName, parameterTypes == null ? new Class<?>[0] : parameterTypes);
        return m.invoke(target, args == null ? new Object[0] : args);
    }
}
