package com.xh.libcommon.api;

import android.app.Application;

import com.xh.libcommon.base.IPluginLogic;

import java.lang.reflect.Field;

/**
 * Test side: XhImp loads another plugin (XhImp.loadPlugin) and hands it the application, as it
 * does for the asset's plugin when GameApplication starts. Used by StartApp (-Dxh.plugin) and tests.
 */
public final class UsePlugin {
    public static void use(Application application, String className) throws Exception {
        XhImp.getInstance().loadPlugin(className);
        Field plugin = XhImp.class.getDeclaredField("iPluginLogic");
        plugin.setAccessible(true);
        ((IPluginLogic) plugin.get(XhImp.getInstance())).onApplicationCreate(application);
    }
}
