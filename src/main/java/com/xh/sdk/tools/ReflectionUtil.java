/*
 * Calls a method by name through reflection, private ones included. Parameter types are derived
 * from the arguments' runtime classes, with boxed types unwrapped to primitives.
 */
package com.xh.sdk.tools;

import java.lang.reflect.Method;

/**
 * <p/>description：反射辅助工具类
 */
public class ReflectionUtil {

	/**
	 * The lookup uses getDeclaredMethod on obj's runtime class, so inherited methods are not
	 * found. For example, arguments {5, "a"} look for (int, String), which does not match a
	 * declared (Integer, Object).
	 */
	public static Object invoke(Object obj, String methodName, Object[] params) {
		Class<?> classType = obj.getClass();
		return invoke(obj, classType, methodName, getTypeClass(params), params);
	}

	public static Object invoke(Object obj, Class<?> clazz, String methodName, Class<?>[] argsType, Object[] args) {
		try {
			// A null argsType is treated as an empty array, matching a no-argument method.
			Method method = clazz.getDeclaredMethod(methodName, argsType);
			method.setAccessible(true);
			return method.invoke(obj, args);
		} catch (Throwable e) {
		}
		// Reached on any failure, including a missing method or an exception thrown by it, so the
		// caller cannot tell failure from a null or void result.
		return null;
	}

	private static Class<?>[] getTypeClass(Object[] params) {
		Class<?>[] argsType = null;
		if (params != null) {
			int num = params.length;
			argsType = new Class[num];
			if (num > 0) {
				for (int i = 0; i < num; i++) {
					// Each element must be non-null. A null throws NullPointerException here,
					// before invoke's try, so it reaches the caller.
					argsType[i] = rawType(params[i].getClass());
				}
			}
		}
		return argsType;
	}

	/**
	 * 将包装类型转换为对应的基本类型，其他类型返回原类型，避免原类型与包装类型不匹配
	 *
	 * @param clazz
	 * @return
	 */
	public static Class<?> rawType(Class<?> clazz) {
		if (clazz.equals(Boolean.class)) {
			return boolean.class;
		} else if (clazz.equals(Integer.class)) {
			return int.class;
		} else if (clazz.equals(Float.class)) {
			return float.class;
		} else if (clazz.equals(Double.class)) {
			return double.class;
		} else if (clazz.equals(Short.class)) {
			return short.class;
		} else if (clazz.equals(Long.class)) {
			return long.class;
		} else if (clazz.equals(Byte.class)) {
			return byte.class;
		} else if (clazz.equals(Character.class)) {
			return char.class;
		} else {
			return clazz;
		}
	}

}
