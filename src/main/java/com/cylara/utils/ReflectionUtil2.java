/*
 * Gives reflective access to classes, instance fields, and instance or static methods by name,
 * including private members declared in superclasses. Each lookup first checks one of three
 * concurrent caches keyed by class name plus member name, and for methods the runtime argument
 * classes. On a miss it walks the class hierarchy, opens access to the member it finds, and caches
 * only successful results. Any failure, checked or not, is rethrown as-is through propagate.
 */
package com.cylara.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ReflectionUtil2 {

    /**
     * Entries are added on successful lookups and never removed; a member that is not found is
     * searched for again on every call.
     */
    private static final Map<String, Method> 	methodCache  	= new ConcurrentHashMap<>();
    private static final Map<String, Field>  	fieldCache	  	= new ConcurrentHashMap<>();
    private static final Map<String, Class<?>> 	classCache	= new ConcurrentHashMap<>();

    /**
     * Resolves a class by name once and then serves it from the cache; a ClassNotFoundException
     * reaches the caller undeclared.
     */
    public static Class<?> findClass(final String fullClassName) {
        try {
            Class<?> cls = classCache.get(fullClassName);
            if (cls == null) {
                cls = Class.forName(fullClassName);
                classCache.put(fullClassName, cls);
            }
            return cls;
        } catch (Throwable t) {
            throw propagate(t);
        }
    }

    /**
     * Get a field using reflection.
     *
     * @param obj The object as a source of the field.
     * @param fieldName Name of the field.
     * @param <T> Type of the field.
     * @return The value of the field.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getField(final Object obj, final String fieldName) {
        try {
            // A null obj fails here with NullPointerException, which propagate passes on.
            final Class<?> cls = obj.getClass();
            final String key = fieldKey(cls, fieldName);
            Field field = fieldCache.get(key);
            if (field == null) {
                // Only instance fields are searched, so a static field with that name is skipped
                // and the call ends in NoSuchFieldException.
                field = findField(cls, fieldName, false);
                if (field != null) {
                    fieldCache.put(key, field);
                }
            }

            if (field != null) {
                // Access is opened once when the field is found, so the shared cached field is
                // never reset here.
                return (T) field.get(obj);
            }
            throw new NoSuchFieldException(key);
        } catch (Throwable t) {
            throw propagate(t);
        }
    }

    /**
     * The key holds the runtime class of each argument, as in "a.B#run#java.lang.String". A null
     * argument is written as "null".
     */
    private static String methodKey(final Class<?> cls, final String methodName, final Object ...args) {
        final StringBuilder key = new StringBuilder(cls.getName()).append('#').append(methodName);
        for (final Object arg : args) {
            key.append('#').append(arg == null ? "null" : arg.getClass().getName());
        }
        return key.toString();
    }

    /**
     * Calls an instance method whose parameters accept the given arguments, searching from the
     * object's runtime class upward. Method.invoke wraps an exception thrown by the target in
     * InvocationTargetException, which is rethrown unchanged.
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeMethod(final Object obj, final String methodName, final Object ...args) {
        try {
            final Class<?> cls = obj.getClass();
            // Because the key uses runtime argument classes, the same method called once with a
            // String and once with an Integer is resolved and cached twice.
            final String key = methodKey(cls, methodName, args);
            Method method = methodCache.get(key);
            if (method == null) {
                method = findMethod(cls, methodName, false, args);
                if (method != null) {
                    methodCache.put(key, method);
                }
            }

            if (method != null) {
                return (T) method.invoke(obj, args);
            }
            throw new NoSuchMethodException(key + ", args: " + Arrays.toString(args));
        } catch (Throwable t) {
            throw propagate(t);
        }
    }

    /**
     * Same lookup for static methods on cls and its superclasses; invoke is given a null receiver.
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeStaticMethod(final Class<?> cls, final String methodName, final Object ...args) {
        try {
            final String key = methodKey(cls, methodName, args);
            Method method = methodCache.get(key);
            if (method == null) {
                method = findMethod(cls, methodName, true, args);
                if (method != null) {
                    methodCache.put(key, method);
                }
            }

            if (method != null) {
                return (T)method.invoke(null, args);
            }
            throw new NoSuchMethodException(key + ", args: " + Arrays.toString(args));
        } catch (Throwable t) {
            throw propagate(t);
        }
    }

    /**
     * Mirrors getField. Field.set unboxes a wrapper value for a primitive field and throws
     * IllegalArgumentException when the value's type does not fit.
     */
    public static void setField(final Object obj, final String fieldName, final Object value) {
        try {
            final Class<?> cls = obj.getClass();

            final String key = fieldKey(cls, fieldName);
            Field field = fieldCache.get(key);
            if (field == null) {
                field = findField(cls, fieldName, false);
                if (field != null) {
                    fieldCache.put(key, field);
                }
            }

            if (field != null) {
                field.set(obj, value);
            } else {
                throw new NoSuchFieldException(key);
            }
        } catch (Throwable t) {
            throw propagate(t);
        }
    }

    /**
     * For example, field count on class a.B gives the key a.B#count.
     */
    private static String fieldKey(final Class<?> cls , final String fieldName) {
        return cls.getName() + "#" + fieldName;
    }

    /**
     * True only when the argument is the exact wrapper of the primitive parameter, so an Integer
     * fits an int parameter but not a long one; no widening is applied.
     */
    private static boolean matchesPrimitive(final Class<?> parameterType, final Class<?> argType) {
        return (parameterType == byte.class && argType==Byte.class)
                || (parameterType == short.class && argType==Short.class)
                || (parameterType == char.class && argType==Character.class)
                || (parameterType == int.class && argType==Integer.class)
                || (parameterType == long.class && argType==Long.class)
                || (parameterType == float.class && argType==Float.class)
                || (parameterType == double.class && argType==Double.class)
                || (parameterType == boolean.class && argType==Boolean.class)
                ;
    }

    /**
     * Argument counts must be equal. A null argument fits any reference parameter but no primitive
     * one. Any other argument fits by exact boxing or by assignability, for example a String for
     * an Object or CharSequence parameter.
     */
    private static boolean argsMatch(final Class<?>[] parameterTypes, final Object ...args) {
        if (parameterTypes.length == args.length) {
            for (int i=0; i<args.length; ++i) {
                if (args[i] == null) {
                    if (parameterTypes[i].isPrimitive()) {
                        return false;
                    }
                    continue;
                }
                final Class<?> argType = args[i].getClass();
                if (matchesPrimitive(parameterTypes[i], argType)) {
                    continue;
                }
                if (!parameterTypes[i].isAssignableFrom(argType)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Checks each class's own declared methods before its superclass's and returns the first one
     * matching name, static flag and arguments. When several overloads accept the arguments, the
     * winner depends on getDeclaredMethods order, which is unspecified.
     */
    private static Method findMethod(Class<?> cls, final String methodName, final boolean isStatic, final Object ...args) {
        while (cls != null) {
            for (Method method : cls.getDeclaredMethods()) {
                final boolean methodIsStatic = Modifier.isStatic(method.getModifiers());
                if (method.getName().equals(methodName) &&
                        ((isStatic && methodIsStatic) || (!isStatic && !methodIsStatic)) &&
                        argsMatch(method.getParameterTypes(), args)) {
                    // Opening access here lets private and protected methods be invoked, and the
                    // opened Method is what gets cached.
                    method.setAccessible(true);
                    return method;
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    /**
     * Same hierarchy walk for fields, so a subclass field hides a superclass field with the same
     * name.
     */
    private static Field findField(Class<?> cls, final String fieldName, final boolean isStatic) {
        while (cls != null) {
            for (Field field : cls.getDeclaredFields()) {
                final boolean fieldIsStatic = Modifier.isStatic(field.getModifiers());
                if (field.getName().equals(fieldName) && ((isStatic && fieldIsStatic) || (!isStatic && !fieldIsStatic))) {
                    field.setAccessible(true);
                    return field;
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    /** Rethrows any throwable unchecked, keeping its original type. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException propagate(final Throwable thrown) throws T {
        // Erasure removes the cast to T, so nothing is checked at run time. The RuntimeException
        // return is never produced; callers write throw propagate(t) only so the compiler sees the
        // branch end.
        throw (T) thrown;
    }
}
