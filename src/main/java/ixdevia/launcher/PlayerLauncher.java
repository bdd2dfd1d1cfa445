/*
 * Coordinates launching a player session from a bundle of parameters and passes side requests
 * (trace uploads, I18 downloads, codec record, hang-up time) to background tasks. launch records
 * the bundle as the current launch and submits a LaunchTask to a cached thread pool. That task
 * calls back into launchFromCache, startImpl, joinImpl or shareImpl. Each of these writes a bundle
 * into the shared request object, sends its requests, and starts the player through PlayerService
 * only when isCancelled is false. cancelLaunch shuts that pool down and interrupts the task, and
 * getInstance builds a new pool afterwards.
 */
package ixdevia.launcher;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cloudsdk.core.player.license.PlayerLicenseCache;

import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.PlayerService;
import com.zallevan.client.player.RetryHelper;
import com.zallevan.client.request.CloudAppRequestManager;
import com.zallevan.client.request.IRequest;
import com.zallevan.client.request.RequestHelper;
import com.zallevan.client.trace.AcsTracer;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.AppContext;
import com.cylara.utils.LogFacade;
import com.cylara.utils.TaskExecutor;
import com.sq.sdk.zennorio.R;

import java.io.InterruptedIOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class PlayerLauncher {
    /**
     * Created lazily by getInstance with double-checked locking; volatile so the published
     * instance is seen fully constructed.
     */
    private static volatile PlayerLauncher instance;
    /**
     * The static pool that launch submits to; getInstance replaces it when it is missing, shut
     * down or terminated.
     */
    private static ExecutorService executor;
    /**
     * Future of the latest LaunchTask; each launch overwrites it without cancelling the earlier
     * task.
     */
    private Future<?> launchFuture;
    public long launchBeginTime;
    public long startTime;
    /** The latest launch's bundle; isSessionValid reads its flags (a cached start is not yet the request's). */
    private volatile Bundle currentLaunch;
    /** Set by cancelLaunch, cleared by the next launch. */
    private volatile boolean cancelled;

    public static PlayerLauncher getInstance() {
        if(PlayerLauncher.instance == null) {
            synchronized(PlayerLauncher.class) {
                if(PlayerLauncher.instance == null) {
                    PlayerLauncher.instance = new PlayerLauncher();
                }
            }
        }

        // Checked on every call, not just at creation, because cancelLaunch leaves a shut-down
        // pool behind; after a cancel, getInstance must run again before launch can submit.
        if(PlayerLauncher.executor == null || PlayerLauncher.executor.isTerminated() || PlayerLauncher.executor
            .isShutdown()) {
            PlayerLauncher.executor = Executors.newCachedThreadPool();
        }

        return PlayerLauncher.instance;
    }

    // Returns true when the cached license was verified and the launch was handled.
    final synchronized boolean launchFromCache(Context context, Bundle launchBundle) {
        try {
            long beginTime = System.currentTimeMillis();
            String pkgName = launchBundle.getString("pkgName");
            String userPhoneId = launchBundle.getString("userPhoneId");
            // The cache is keyed by userPhoneId; an empty or missing one falls back to userId, the
            // same rule setAfkTime uses.
            if(TextUtils.isEmpty(userPhoneId)) {
                userPhoneId = launchBundle.getString("userId");
            }

            LogFacade.logInfo("PlayerLauncher", "startImplFromCache userPhoneId = " + userPhoneId);
            // A missing license or a null cached bundle returns false, which LaunchTask treats as
            // a miss and answers with a regular start.
            boolean licenseExists = PlayerLicenseCache.getInstance().checkLicense(pkgName, userPhoneId);
            LogFacade.logInfo("PlayerLauncher", "PlayerLicenseCache isExist = " + licenseExists);
            if(!licenseExists) {
                return false;
            }

            Bundle licenseBundle = PlayerLicenseCache.getInstance().getLicenseBundle(userPhoneId);
            if(licenseBundle == null) {
                return false;
            }

            // The current launch's flags replace the cached ones. Tokens are applied before the
            // trace fields are added and the verify request is sent, so verification uses the
            // current access token and secret key.
            for(String flag : new String[]{"customize", "fastLaunch", "show_menu", "show_profile", "embedded"}) {
                licenseBundle.putBoolean(flag, launchBundle.getBoolean(flag));
            }
            this.applyLicenseTokens(launchBundle, licenseBundle);
            licenseBundle.putString("traceCode", launchBundle.getString("traceCode"));
            licenseBundle.putString("traceId", launchBundle.getString("traceId"));
            licenseBundle.putString("clientGroupCode", launchBundle.getString("clientGroupCode"));
            // Verify codes map to results here: 0 starts the player from the cached bundle, 1
            // returns true without starting, so LaunchTask does not start again, and -1 returns
            // false to fall back. Example: a response with result false and type 2 gives 1, so the
            // error dialog stands and no second start follows.
            int verifyCode = this.requestLicenseVerify(context, licenseBundle, 0);
            LogFacade.logWarn("PlayerLauncher", "requestHttpLicenseVerify resp code  " + verifyCode);
            boolean result;
            if(verifyCode != -1) {
                result = true;
            }
            else {
                result = false;
            }

            if(result && verifyCode == 0) {
                LogFacade.logWarn("PlayerLauncher", "callSuperLaunch " + licenseBundle.keySet());
                // The cancel check comes before startWithBundle, so a launch cancelled during
                // verification starts nothing; LaunchTask then also sees isCancelled and skips the
                // fallback.
                result = !this.isCancelled(launchBundle) && PlayerService.getInstance().startWithBundle(licenseBundle);
                LogFacade.logInfo("PlayerLauncher", "===> getPlayerLicenseVerify callSuperLaunch result = " + result);
                if(result) {
                    // Only a started player makes the cached bundle the request's bundle, so from
                    // then on getBundle2, setAfkTime and addRoomSession read the cached session's
                    // values.
                    CloudAppRequestManager.getRequest().putBundle(licenseBundle);
                }
            }

            long endTime = System.currentTimeMillis();
            LogFacade.logInfo("PlayerLauncher", String.format("[trace] For Cache endConnect is %s , cost is %s ", Long
                    .valueOf(endTime), Long.valueOf(endTime - beginTime)));
            return result;
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void downloadDefaultI18Config() {
        // This method and the other helper tasks run on TaskExecutor, not on the launch pool, so
        // cancelLaunch does not stop them.
        TaskExecutor.getInstance().execute(new DefaultI18ConfigTask(this));
    }

    public void uploadTraceBehavior(JSONObject traceJson) {
        TaskExecutor.getInstance().execute(new TraceBehaviorTask(this, traceJson));
    }

    public Bundle getBundle2() {
        return CloudAppRequestManager.getRequest().getBundle();
    }

    public IRequest getRequest() {
        return CloudAppRequestManager.getRequest();
    }

    /** True while a launch task runs: a start waits for its room or starts the player. */
    public boolean isLaunching() {
        return this.launchFuture != null && !this.launchFuture.isDone();
    }

    /**
     * A launch that a cancel ended, or that a later launch replaced, starts no player (its
     * requests may still be under way: the interrupt alone does not end them).
     */
    boolean isCancelled(Bundle launchBundle) {
        // Example: launch(A) and then launch(B) makes currentLaunch B, so A's task sees
        // isCancelled(A) as true even though cancelled is false.
        return this.cancelled || launchBundle != this.currentLaunch;
    }

    public boolean isSessionValid() {
        // Follows the latest launch call even before its player starts; before the first launch it
        // passes null.
        return Utils.isCustomize(this.currentLaunch);
    }

    public void cancelLaunch() {
        LogFacade.logInfo("PlayerLauncher", " =====cancel==== " + PlayerService.getInstance().getState());
        // The flag is set before the shutdown so any task that still reaches a start check sees
        // the cancel; only the next launch clears it.
        this.cancelled = true;
        if(PlayerLauncher.executor != null && (!PlayerLauncher.executor.isShutdown())) {
            PlayerLauncher.executor.shutdownNow();
        }

        if(this.launchFuture != null) {
            // Cancelling the future makes isDone true, so isLaunching reports false at once, even
            // while the task body is still unwinding.
            this.launchFuture.cancel(true);
        }
    }

    public void uploadTrace(JSONObject traceJson) {
        TaskExecutor.getInstance().execute(new TraceUploadTask(this, traceJson));
    }

    public boolean launch(Bundle launchBundle) {
        LogFacade.logInfo("PlayerLauncher", "[trace] launch begin ");
        // Both fields are reset before submit so the new task's checks see this bundle and no
        // stale cancel.
        this.currentLaunch = launchBundle;
        this.cancelled = false;
        this.launchFuture = PlayerLauncher.executor.submit(new LaunchTask(this, launchBundle));
        // Always returns true, even for an invalid method; the outcome reaches the host through
        // the PlayerService and client calls made by the task.
        return true;
    }

    public void recordNewCodec() {
        TaskExecutor.getInstance().execute(new CodecRecordTask(this));
    }

    final boolean shareImpl(Context context, Bundle shareBundle) {
        try {
            // Share fixes pkgs to "android", while join defaults it and start copies it from
            // pkgName.
            shareBundle.putString("pkgs", "android");
            CloudAppRequestManager.getRequest().putBundle(shareBundle);
            CloudAppRequestManager.getRequest().openSharedDevice(context, shareBundle);
            long start = System.currentTimeMillis();
            LogFacade.logInfo("PlayerLauncher", " shareConnect  begin = " + start);
            // The player gets the request's bundle as it stands after openSharedDevice, not
            // shareBundle itself.
            boolean st = !this.isCancelled(shareBundle) && PlayerService.getInstance().startWithBundle(CloudAppRequestManager.getRequest().getBundle());
            long finish = System.currentTimeMillis();
            LogFacade.logInfo("PlayerLauncher", String.format("shareConnect is %s ,  retry count %s ，cost is %s ", Long.valueOf(finish), Integer
                    .valueOf(RetryHelper.getInstance().getRetryCount()), Long.valueOf(finish - start)));
            return st;
        }
        catch(Exception e) {
            e.printStackTrace();
            PlayerService.getInstance().postException(e);
            return false;
        }
    }

    // Returns 0 when the license is valid, 1 when an error dialog was shown, -1 to fall back to a regular start.
    private int requestLicenseVerify(Context context, Bundle licenseBundle, int retryCount) throws Exception {
        LogFacade.logInfo("PlayerLauncher", "[trace] requestHttpLicenseVerify begin ");
        // Starts at -1, so an empty response, or one that is neither valid nor type 2, falls back
        // to a regular start.
        int code = -1;
        String response = CloudAppRequestManager.getRequest().getPlayerLicenseVerify(context, licenseBundle);
        LogFacade.logInfo("PlayerLauncher", "[trace] getPlayerLicenseVerify resp data = " + response);
        if(!TextUtils.isEmpty(response)) {
            LogFacade.logInfo("PlayerLauncher", " getPlayerLicenseVerify response ok ");
            JSONObject responseJson = new JSONObject(response);
            LogFacade.logInfo("PlayerLauncher", "getPlayerLicenseVerify result " + responseJson.toString());
            // optBoolean and optInt give false and 0 for missing keys, so a body without them also
            // yields -1.
            if(responseJson.optBoolean("result")) {
                LogFacade.logInfo("PlayerLauncher", " getPlayerLicenseVerify available !!! ");
                code = 0;
            }
            else if(responseJson.optInt("type") == 2) {
                String message = responseJson.optString("msg");
                // An empty msg is replaced by the connect_error string resource before it is
                // reported.
                if(TextUtils.isEmpty(message)) {
                    message = AppContext.getContext().getResources().getString(R.string
                            .connect_error);
                }

                LogFacade.logInfo("PlayerLauncher", " getPlayerLicenseVerify unavailable to show dialog ...");
                // Client state is reset and the thread waits 500 ms before reportError; an
                // interrupt during the wait throws out to launchFromCache, which returns false.
                CloudAppClientInternal.resetState();
                Thread.sleep(500);
                PlayerService.getInstance().reportError(5021200, message);
                code = 1;
            }
            else {
                LogFacade.logInfo("PlayerLauncher", " getPlayerLicenseVerify go autostream !!! ");
            }
        }

        return code;
    }

    private void applyLicenseTokens(Bundle launchBundle, Bundle licenseBundle) {
        // With auth tokens, the cached license replaces the request bundle's contents so
        // getAuthToken refreshes tokens for the cached session. The launch's access token is kept
        // as originalAccessToken, and the refreshed accessToken and secretKey are then read back
        // into licenseBundle.
        if(Utils.isUseAuthToken(launchBundle)) {
            try {
                Bundle requestBundle = CloudAppRequestManager.getRequest().getBundle();
                if(requestBundle != null) {
                    requestBundle.clear();
                    requestBundle.putAll(licenseBundle);
                }
                else {
                    requestBundle = licenseBundle;
                }

                requestBundle.putString("originalAccessToken", launchBundle.getString("accessToken"));
                CloudAppRequestManager.getRequest().getAuthToken(AppContext.getContext());
                licenseBundle.putString("originalAccessToken", launchBundle.getString("accessToken"));
                licenseBundle.putString("accessToken", requestBundle.getString("accessToken"));
                licenseBundle.putString("secretKey", requestBundle.getString("secretKey"));
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        else {
            licenseBundle.putString("accessToken", launchBundle.getString("accessToken"));
            licenseBundle.putString("secretKey", launchBundle.getString("secretKey"));
        }

        // A copy goes to the cache, so later puts on licenseBundle, such as the trace fields, do
        // not reach the stored bundle.
        Bundle licenseCopy = new Bundle();
        licenseCopy.putAll(licenseBundle);
        PlayerLicenseCache.getInstance().updateUserLicense(launchBundle, licenseCopy);
    }

    final synchronized boolean startImpl(Context context, Bundle launchBundle) {
        try {
            // PlayerDaemon.launch refuses while a session launches (2) or plays: the host is told
            // before a room opens. One start at a time gets here; a retry comes after setup (1).
            if(PlayerService.getInstance().getState() == 2 || PlayerService.getInstance().isPlaying()) {
                CloudAppClientInternal.notifyFailure(5021001, AppContext.getContext().getString(R.string.invalid_params));
                return false;
            }
            launchBundle.putString("pkgs", launchBundle.getString("pkgName"));
            CloudAppRequestManager.getRequest().putBundle(launchBundle);
            // Only with useQueue false (the default is true) is the request bundle synced and a
            // start request sent here; otherwise startWithBundle gets the bundle just as it was
            // put.
            if(!launchBundle.getBoolean("useQueue", true)) {
                CloudAppRequestManager.syncRequestBundle(context);
                CloudAppRequestManager.getRequest().start(context);
            }

            long start = System.currentTimeMillis();
            LogFacade.logInfo("PlayerLauncher", " startConnect  begin = " + start);
            boolean result = !this.isCancelled(launchBundle) && PlayerService.getInstance().startWithBundle(CloudAppRequestManager.getRequest().getBundle());
            long finish = System.currentTimeMillis();
            LogFacade.logInfo("PlayerLauncher", String.format("endConnect is %s ,  retry count %s ，cost is %s ", Long.valueOf(finish), Integer
                    .valueOf(RetryHelper.getInstance().getRetryCount()), Long.valueOf(finish - start)));
            return result;
        }
        catch(Exception e) {
            e.printStackTrace();
            // An InterruptedIOException, the path a cancelLaunch shutdown takes, returns false
            // without posting; any other exception goes to PlayerService.postException.
            if((e instanceof InterruptedIOException)) {
                LogFacade.logInfo("PlayerLauncher", "shutdown ，no handle ");
                return false;
            }

            PlayerService.getInstance().postException(e);
            return false;
        }
    }

    public void uploadProfileTrace(JSONObject profileJson) {
        TaskExecutor.getInstance().execute(new ProfileTraceTask(this, profileJson));
    }

    public void downloadI18Config(String configName) {
        TaskExecutor.getInstance().execute(new I18ConfigTask(this, configName));
    }

    boolean joinImpl(Context context, Bundle launchBundle) {
        try {
            // A caller's pkgs is kept; the default is set only when it is empty or missing.
            if(TextUtils.isEmpty(launchBundle.getString("pkgs"))) {
                launchBundle.putString("pkgs", "qcom.android");
            }

            LogFacade.logInfo("PlayerLauncher", "joinImpl " + launchBundle.keySet());
            CloudAppRequestManager.getRequest().putBundle(launchBundle);
            CloudAppRequestManager.syncRequestBundle(context);
            CloudAppRequestManager.getRequest().join(context);
            long start = System.currentTimeMillis();
            LogFacade.logInfo("PlayerLauncher", " joinConnect  begin = " + start);
            boolean result = !this.isCancelled(launchBundle) && PlayerService.getInstance().startWithBundle(CloudAppRequestManager.getRequest().getBundle());
            long finish = System.currentTimeMillis();
            LogFacade.logInfo("PlayerLauncher", String.format("joinConnect is %s ,  retry count %s ，cost is %s ", Long.valueOf(finish), Integer
                    .valueOf(RetryHelper.getInstance().getRetryCount()), Long.valueOf(finish - start)));
            return result;
        }
        catch(Exception e) {
            e.printStackTrace();
            if((e instanceof InterruptedIOException)) {
                LogFacade.logInfo("PlayerLauncher", "shutdown ，no handle ");
                return false;
            }

            PlayerService.getInstance().postException(e);
            return false;
        }
    }

    public void uploadStatusTrace(String status, JSONObject traceJson) {
        TaskExecutor.getInstance().execute(new StatusTraceTask(this, status, traceJson));
    }

    /**
     * Builds a new bundle from the request bundle's tokens and ids instead of passing that bundle
     * on; timeout travels as a string, so 300 becomes "300".
     */
    public void setAfkTime(int timeout, int retryCount, IRequestListener listener) {
        Bundle afkBundle = new Bundle();
        Bundle requestBundle = CloudAppRequestManager.getRequest().getBundle();
        afkBundle.putString("accessToken", requestBundle.getString("accessToken"));
        afkBundle.putString("secretKey", requestBundle.getString("secretKey"));
        String pkgName = requestBundle.getString("pkgName");
        // An empty pkgName, or the share value "android", becomes "qcom.android", the same default
        // joinImpl uses.
        if(TextUtils.isEmpty(pkgName) || "android".equals(pkgName)) {
            pkgName = "qcom.android";
        }

        afkBundle.putString("pkg", pkgName);
        String userPhoneId = requestBundle.getString("userPhoneId");
        if(TextUtils.isEmpty(userPhoneId)) {
            userPhoneId = requestBundle.getString("userId");
        }

        afkBundle.putString("userPhoneId", userPhoneId);
        afkBundle.putString("userId", requestBundle.getString("userId"));
        afkBundle.putString("hangUpTime", String.valueOf(timeout));
        AcsTracer.getInstance().recordHangUpTime(timeout);
        RequestHelper.setAfkTime(afkBundle, new AfkTimeListener(this, listener));
    }

    public void addRoomSession(Bundle bundle) {
        // The room session defaults to an empty string when the request has none; the caller's
        // bundle is changed in place before it is executed.
        bundle.putString("roomSession", CloudAppRequestManager.getRequest().getBundle().getString("roomSession", ""));
        Utils.executeTask(bundle);
    }
}
