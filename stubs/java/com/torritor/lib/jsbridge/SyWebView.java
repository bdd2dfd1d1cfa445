/*
 * Stand-in for the publisher's JS bridge WebView. Page to Java: the page calls
 * window.SyBridge.callHandler(name, data, callbackId); the registered @SyHandler method of that
 * name gets its parameters filled (Context: this view's; @ToJson: parsed from data; String: data;
 * CallBackFunction: answers window.syBridgeCallback(callbackId, answer)). Java to page: a proxy
 * from create() runs window.syBridgeReceive(name, data) for its @SyCallHandler methods.
 */
package com.torritor.lib.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.torritor.lib.jsbridge.proxy.SyCallHandler;
import com.torritor.lib.jsbridge.register.ToJson;

import org.json.JSONObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class SyWebView extends WebView {
    private final Map<String, Object> targets = new HashMap<>();
    private final Map<String, Method> handlers = new HashMap<>();
    private final Gson gson = new Gson();
    private final Handler main = new Handler(Looper.getMainLooper());

    public SyWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "SyBridge");
    }

    public void register(Object observer) {
        for (Method m : observer.getClass().getMethods()) {
            SyHandler h = m.getAnnotation(SyHandler.class);
            if (h != null) {
                handlers.put(h.value(), m);
                targets.put(h.value(), observer);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            SyCallHandler call = method.getAnnotation(SyCallHandler.class);
            if (call == null) return method.invoke(this, args);
            callJs("syBridgeReceive", call.value(), args == null || args.length == 0 ? "" : String.valueOf(args[0]));
            return null;
        });
    }

    /** Called by the page; false when no handler has this name. */
    @JavascriptInterface
    public boolean callHandler(String name, String data, String callbackId) {
        Method m = handlers.get(name);
        if (m == null) return false;
        Class<?>[] types = m.getParameterTypes();
        Annotation[][] marks = m.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == CallBackFunction.class) {
                args[i] = (CallBackFunction) answer -> callJs("syBridgeCallback", callbackId, answer);
            } else if (Context.class.isAssignableFrom(types[i])) {
                args[i] = getContext();
            } else if (marks[i].length > 0 && marks[i][0] instanceof ToJson) {
                args[i] = gson.fromJson(data, m.getGenericParameterTypes()[i]);
            } else {
                args[i] = data;
            }
        }
        try {
            m.invoke(targets.get(name), args);
        } catch (ReflectiveOperationException e) {
            Log.e("SyWebView", "handler " + name + " failed", e);
        }
        return true;
    }

    private void callJs(String function, String name, String data) {
        String js = "window." + function + "&&window." + function + "(" + JSONObject.quote(name) + "," + JSONObject.quote(data) + ")";
        main.post(() -> evaluateJavascript(js, null));
    }
}
