/* Stand-in for the publisher's proxy helper: runs the proxied call on the target's method of the same signature. */
package com.torritor.auto.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Auto {
    private Auto() {
    }

    public static Object methodInvoke(Object target, Method method, Object[] args) throws Throwable {
        try {
            return target.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
