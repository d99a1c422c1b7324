/*
 * invoke, invokeStatic and invokeMethod each resolve the method through findMethod. It walks the
 * class and then its superclasses, and takes the first declared method whose name and parameter
 * count agree and whose parameter types accept the arguments. box lets a wrapper argument satisfy
 * a primitive parameter. Only invoke catches failures; the other two pass exceptions on to the
 * caller.
 */
package cn.sytarex.support;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Calls methods by name, for hidden or version-dependent framework APIs. The method is chosen by
 * name and by the runtime types of the arguments; a null argument matches any object parameter.
 */
public class ReflectUtil {
    private static final String TAG = "ReflectUtil";

    /**
     * Calls a static method of the named class. Any failure is logged and gives null.
     */
    public static Object invoke(String className, String methodName, Object... args) {
        try {
            return invokeStatic(Class.forName(className), methodName, args);
        } catch (Throwable e) {
            Log.w(TAG, "Failed to invoke " + className + "." + methodName, e);
            return null;
        }
    }

    public static Object invokeStatic(Class<?> clazz, String methodName, Object... args)
            throws Exception {
        return findMethod(clazz, methodName, args).invoke(null, args);
    }

    public static Object invokeMethod(Object target, String methodName, Object... args)
            throws Exception {
        return findMethod(target.getClass(), methodName, args).invoke(target, args);
    }

    private static Method findMethod(Class<?> clazz, String methodName, Object[] args)
            throws NoSuchMethodException {
        // A null array, as from passing (Object[]) null, counts as no arguments.
        int count = args == null ? 0 : args.length;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            // getDeclaredMethods returns methods in no set order, so when several overloads accept
            // the arguments, any of them may be chosen.
            for (Method method : c.getDeclaredMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (method.getName().equals(methodName) && types.length == count
                        && matches(types, args)) {
                    // Makes private and protected methods callable.
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(clazz.getName() + "." + methodName);
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            Object arg = args[i];
            if (arg == null) {
                // A null argument cannot fill a primitive parameter, so a null passed where an int
                // is expected rejects that method.
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!box(types[i]).isInstance(arg)) {
                return false;
            }
        }
        return true;
    }

    /**
     * isInstance is false for every argument when the Class is primitive, so int becomes Integer,
     * and an Integer 5 then matches an int parameter.
     */
    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }
}
