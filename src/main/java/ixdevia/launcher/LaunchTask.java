/*
 * Runs one launch off the caller's thread: PlayerLauncher.launch submits it to the launcher's
 * pool, and it dispatches on the bundle's "method" value to join, start or share. The start path
 * first tries a launch from a cached license and uploads the timing of that attempt. Only on a
 * miss, and only if the launch was not cancelled or replaced, does it store the bundle as a
 * license and run a regular start. An unknown or missing method reports an invalid-parameters
 * error with code -1000.
 */
package ixdevia.launcher;

import android.content.Context;
import android.os.Bundle;

import cloudsdk.core.player.license.PlayerLicenseCache;

import com.zallevan.client.player.PlayerService;
import com.zallevan.client.player.Rtsa2StreamHelper;
import com.zallevan.client.player.Rtsa501Helper;
import com.zallevan.client.request.CloudAppRequestManager;
import com.zallevan.client.trace.TokenCacheTracer;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.AppContext;
import com.cylara.utils.LogFacade;
import com.sq.sdk.zennorio.R;

class LaunchTask implements Runnable {
    final PlayerLauncher launcher;
    final Bundle launchBundle;

    LaunchTask(PlayerLauncher launcher, Bundle launchBundle) {
        super();
        this.launcher = launcher;
        this.launchBundle = launchBundle;
    }

    public void run() {
        Context context = AppContext.getContext();
        long beginTime = System.currentTimeMillis();
        // Stored on the shared launcher so the start path can log launchBeginTime minus startTime
        // as the start-to-launch delay.
        this.launcher.launchBeginTime = beginTime;
        String method = this.launchBundle.getString("method");
        // The default I18 config download is queued for every method, even an invalid one, before
        // the dispatch.
        this.launcher.downloadDefaultI18Config();
        if("join".equals(method)) {
            LogFacade.logInfo("PlayerLauncher", "launch with JOIN ");
            // Join sets the secret key from the bundle before joinImpl sends its requests.
            Utils.setSecretKey(this.launchBundle.getString("secretKey"));
            this.launcher.joinImpl(context, this.launchBundle);
            return;
        }

        if("start".equals(method)) {
            LogFacade.logInfo("PlayerLauncher", "launch with START ");
            LogFacade.logError("PlayerLauncher", "[trace] cost time [start --> launch]  " + (this
                .launcher.launchBeginTime - this.launcher.startTime) + "ms");
            // The stream helpers are reset and checked against this bundle before the cache
            // attempt, because that attempt may already start the player.
            Rtsa501Helper.getInstance().reset();
            Rtsa2StreamHelper.getInstance().checkOnLaunch(this.launchBundle);
            LogFacade.logInfo("PlayerLauncher", "[trace] =========== launch from cache begin =========");
            boolean isLaunchFromCacheSuccess = this.launcher.launchFromCache(context, this.launchBundle);
            LogFacade.logInfo("PlayerLauncher", "[trace] launch isLaunchFromCacheSuccess = " + isLaunchFromCacheSuccess);
            // The cost is captured once, so the uploaded value is a single measurement; the log
            // line below measures again and may differ slightly.
            String launchCacheCost = System.currentTimeMillis() - beginTime + "ms";
            LogFacade.logError("PlayerLauncher", "[trace] cost time [launch --> startFromCache]  " + (System.currentTimeMillis() -
                beginTime) + "ms");
            // A failed trace upload must not block the fallback start below, so its exception is
            // only printed.
            try {
                TokenCacheTracer.getInstance().uploadTokenCache(this.launchBundle, "CacheLaunch " + isLaunchFromCacheSuccess, launchCacheCost);
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            LogFacade.logInfo("PlayerLauncher", "[trace] =========== launch from cache end ========= ");
            // On a cache miss the launch bundle is pushed to the license cache, then a regular
            // start follows; a launch cancelled meanwhile ends here.
            if(!isLaunchFromCacheSuccess && !this.launcher.isCancelled(this.launchBundle)) {
                PlayerLicenseCache.getInstance().pushLicense(this.launchBundle);
                LogFacade.logInfo("PlayerLauncher", "trace launch go autostream " + this.launchBundle.keySet());
                // A retried launch refreshes its auth token through the request layer instead of
                // taking the secret key from the bundle. It then clears "retry" on the bundle, so
                // the same bundle is not treated as a retry again.
                if(this.launchBundle.getBoolean("retry", false)) {
                    try {
                        LogFacade.logInfo("PlayerLauncher", "launch go autostream isFromDoRetry need update authToken first ");
                        CloudAppRequestManager.getRequest().getAuthToken(AppContext.getContext(), this.launchBundle);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }

                    this.launchBundle.putBoolean("retry", false);
                }
                else {
                    Utils.setSecretKey(this.launchBundle.getString("secretKey"));
                }

                this.launcher.startImpl(context, this.launchBundle);
            }

            return;
        }

        if("share".equals(method)) {
            LogFacade.logInfo("PlayerLauncher", "launch with SHARE ");
            this.launcher.shareImpl(context, this.launchBundle);
            return;
        }

        PlayerService.getInstance().notifyErrorRes2(-1000, R.string.invalid_params);
    }
}
