/*
 * Creates objects by class name through reflection, using either a constructor that takes a
 * Context or a no-argument one; any failure, such as an unknown class or a throwing constructor,
 * yields null.
 */
package com.xh.libcommon.tools;

import android.content.Context;

import java.lang.reflect.Constructor;

public class IPluginFactory {
	//加载SDK配置的类的方法
	public static Object newPluginContext(String className, Context context) {
		try {
			Class<?> clazz = Class.forName(className);
			if (clazz != null) {
				// Only a constructor with exactly one Context parameter matches.
				Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);
				return constructor.newInstance(context);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	public static Object newPluginNoParam(String className){
		try {
			Class<?> clazz = Class.forName(className);
			if (clazz != null) {
				Constructor<?> constructor = clazz.getDeclaredConstructor();
				return constructor.newInstance();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
}
