package com.zallevan.client.player;

import android.text.TextUtils;

import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.utils.LogFacade;

import java.util.concurrent.atomic.AtomicBoolean;

import cloudsdk.core.player.license.PlayerLicenseCache;
import ixdevia.launcher.PlayerLauncher;

/**
 * RTSA error 501: the RTSA room of the session is gone. A 501 naming a duplicated user means
 * another user took the device; any other 501 starts the session once more the regular way
 * (autostream) instead of from the launch cache. reset() re-arms that once per start.
 */
public class Rtsa501Helper {
    private final AtomicBoolean retried = new AtomicBoolean(false);

    private static class SingletonHolder {
        private static final Rtsa501Helper instance = new Rtsa501Helper();
    }

    public static Rtsa501Helper getInstance() {
        return SingletonHolder.instance;
    }

    private Rtsa501Helper() {
    }

    public void reset() {
        retried.set(false);
    }

    private static boolean is501(int ret, AcsPlayer.AcsArgs args) {
        return ret == 501 || args.value == 501;
    }

    public boolean isDuplicatedUser(int ret, AcsPlayer.AcsArgs args) {
        return is501(ret, args) && !TextUtils.isEmpty(args.msg) && args.msg.toLowerCase().contains("duplicate");
    }

    public boolean isAutoStreamRetry(int ret, AcsPlayer.AcsArgs args) {
        if (!is501(ret, args) || isDuplicatedUser(ret, args) || retried.getAndSet(true)) {
            return false;
        }
        LogFacade.logInfo("Rtsa501Helper", " rtsa 501, retry with autostream " + args.msg);
        PlayerLicenseCache.getInstance().clearCache(PlayerLauncher.getInstance().getBundle2());
        return true;
    }
}
