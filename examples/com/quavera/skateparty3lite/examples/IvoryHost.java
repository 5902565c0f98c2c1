/*
 * Reaches past Java access checks the way native code does. create builds a helper through its
 * declared constructor that takes one long. call finds a declared method by name and by how well
 * the runtime argument classes fit its parameters, then invokes the first one that fits.
 */
package com.quavera.skateparty3lite.examples;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * What the Ivory core does through JNI, which ignores access: it creates the module bridge helpers
 * with their native pointer and calls their private methods.
 */
public final class IvoryHost {

    private IvoryHost() {
    }

    /**
     * Needs a declared constructor with exactly one long parameter; newInstance unboxes nativePtr
     * into it. An exception thrown by the constructor arrives wrapped in
     * InvocationTargetException.
     */
    public static <T> T create(Class<T> helper, long nativePtr) throws Exception {
        Constructor<T> constructor = helper.getDeclaredConstructor(long.class);
        constructor.setAccessible(true);
        return constructor.newInstance(nativePtr);
    }

    /** Calls the helper's method of that name whose parameters take the arguments. */
    public static Object call(Object helper, String name, Object... args) throws Exception {
        // Only methods declared on the helper's own class are searched, never inherited ones.
        // getDeclaredMethods returns them in no fixed order, so when two overloads both fit the
        // arguments, either one may be chosen.
        for (Method method : helper.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && fits(method.getParameterTypes(), args)) {
                method.setAccessible(true);
                // An exception from the called method surfaces wrapped in
                // InvocationTargetException.
                return method.invoke(helper, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Argument count must match exactly. A null argument fits any parameter type, including a
     * primitive one, and in that case invoke itself throws IllegalArgumentException.
     */
    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // Primitive parameter types are boxed because args only hold wrapper objects. For
            // example, a long parameter accepts 11L as a Long, but an Integer 11 does not fit it.
            Class<?> type = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            if (args[i] != null && !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only long, int, boolean and double are mapped. Any other primitive comes back unchanged, and
     * isInstance on a primitive class is always false, so a short, float, byte or char parameter
     * never fits a non-null argument.
     */
    private static Class<?> boxed(Class<?> primitive) {
        return primitive == long.class ? Long.class : primitive == int.class ? Integer.class
                : primitive == boolean.class ? Boolean.class : primitive == double.class ? Double.class : primitive;
    }
}
