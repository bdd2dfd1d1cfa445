package com.evvilio.kpsg;

import android.app.Application;

import com.xh.libcommon.api.XhImp;

/**
 * Lets the SDK plugin set itself up (network base address, user database, lifecycle monitor)
 * before MainActivity calls XhImp.init.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        XhImp.getInstance().onApplicationCreate(this);
    }
}
