/*
 * Singleton that handles an auth-fail result from the player. When the return code or the argument
 * value is 1012, it clears the cached player license for the launcher's current bundle, uploads a
 * trace and reports the case as handled by returning true.
 */
package com.zallevan.client.player;

import android.os.Bundle;

import com.zallevan.client.trace.Rtsa2StreamTracer;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.utils.LogFacade;

import cloudsdk.core.player.license.PlayerLicenseCache;
import ixdevia.launcher.PlayerLauncher;

public class AuthFailHandler {
    private static class SingletonHolder {
        private static final AuthFailHandler instance = new AuthFailHandler();
    }
    public static AuthFailHandler getInstance() {
        return SingletonHolder.instance;
    }
    private AuthFailHandler() {
    }


    public boolean handleAuthFail(int ret, AcsPlayer.AcsArgs args) {
        try {
            Bundle bundle2 = PlayerLauncher.getInstance().getBundle2();

            // Either source may carry the code. Any exception, such as one from a null args, is
            // caught and makes the method return false.
            if (ret == 1012 || args.value == 1012) {
                LogFacade.logInfo("CacheHelper", " ACSRET_AUTH_FAIL 云机主动通知端侧需要走 autostream ");
                PlayerLicenseCache.getInstance().clearCache(bundle2);

                // ret + args.msg is string concatenation, so a ret of 1012 with msg "x" gives
                // "1012x".
                Rtsa2StreamTracer.getInstance().uploadRtsaTrace(bundle2, String.format("onError321AuthFail (%s ) 云机主动通知端侧清缓存走autoStream", ret + args.msg));

                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



}
