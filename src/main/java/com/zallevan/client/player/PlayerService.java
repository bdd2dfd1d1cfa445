/*
 * A singleton player daemon that connects the streaming backend's status and error callbacks to
 * the host UI, retry handling and room-permission messaging. Native status codes arrive in
 * handleStatus, which passes most of them to the base class and then branches per code for first
 * frame, network loss, slot info, extension messages and render readiness. Errors flow from
 * onError to notifyError2 and notifyErrorWithEscape, which rewrite the message, optionally enqueue
 * a 1201 message, and map the code to a host failure code in uiPostTermination. Termination runs
 * through terminate2 and handleTerminatedRetry, which either asks RetryHelper to retry or stops
 * and reports. Scheduled retries run retryRunnable on the main handler, and doRetry rebuilds the
 * launch bundle. UI-bound messages are enqueued at once when a separate ui handler is set;
 * otherwise they are delayed 500 ms on the main looper.
 */
package com.zallevan.client.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.queue.AcsQueueManager;
import com.zallevan.client.request.CloudAppRequestManager;
import com.zallevan.client.request.RequestHelper;
import com.zallevan.client.trace.AcsTracer;
import com.zallevan.client.trace.StreamStatusTracer;
import com.zallevan.client.trace.StreamingSdkTracer;
import com.zallevan.client.trace.TokenCacheTracer;
import com.zallevan.client.utils.Utils;
import com.zallevan.client.utils.upload.UploadManager;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.widget.PermissionCallback;
import com.cylara.utils.AppContext;
import com.cylara.utils.LogFacade;
import com.cylara.utils.TaskExecutor;
import com.sq.sdk.zennorio.R;
import ixdevia.ixdevia.cloud.DeviceInfo;
import player.sdk.cloud.helper.ExtendMessageHandler;
import zennorio.sdk.core.player.PlayerDaemon;
import zennorio.sdk.core.player.StreamInfo;
import zennorio.sdk.core.player.StreamListener;
import ixdevia.launcher.PlayerLauncher;
import cloudsdk.core.player.license.PlayerLicenseCache;
import cloudsdk.link.core.data.MessageDispatcher;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Relies on PlayerDaemon for enqueue, workHandler, uiHandler, state, setup and terminate. It
 * implements the stream callbacks and the MessageDispatcher callback on top of that.
 */
public final class PlayerService extends PlayerDaemon implements StreamListener, MessageDispatcher.Callback2 {

    private final String tag = "AcsPlayerService";

    /**
     * Receives extension messages and idle-timeout ticks directly when the request bundle is
     * customized, instead of going through sendEvent.
     */
    private final CloudAppClientInternal uiCallback = new CloudAppClientInternal();

    /**
     * Fallback source for doRetry when the request bundle is null or empty, so it must hold the
     * last launch bundle before such a retry runs.
     */
    Bundle lastBundle;

    /**
     * Static readiness flag. onPlayerLaunch and terminate2 clear it, and status 13 sets it.
     * isReady reads it.
     */
    private static volatile AtomicBoolean renderReady = new AtomicBoolean(false);


    /**
     * Static flag set by stop and setStopped. A later doRetry sees it and releases instead of
     * relaunching.
     */
    static volatile AtomicBoolean stopped = new AtomicBoolean(false);

    /**
     * Main-looper handler whose callback comes from CloudAppClientInternal. It carries
     * retryRunnable, the 500 ms delayed UI posts and PlayerInitTask.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper(), CloudAppClientInternal.getMessageCallback());

    /**
     * Cleared by status 13 and set by status 14.
     */
    private AtomicBoolean sessionFlag = new AtomicBoolean(false);

    /**
     * Receives the "data" object passed to forwardData. While it is null, forwarded data is
     * dropped.
     */
    MessageDispatcher dataListener = null;

    /**
     * While true, doRetry returns at once. terminate2 clears it before deciding on a retry.
     */
    AtomicBoolean retryPaused = new AtomicBoolean(false);

    /**
     * One shared instance, so removeCallbacks in stop and scheduleRetry can cancel a retry that is
     * still pending.
     */
    private Runnable retryRunnable = new RetryTask(this);

    boolean isRetryPaused() {
        return retryPaused.get();
    }

    /**
     * Tears the session down locally (the cloud side is not told), before a retry or after stop.
     */
    void doRelease() {
        terminate(false);
    }

    /**
     * Holder idiom: class initialization runs once, so the instance is created on the first
     * getInstance call and every caller gets that same object.
     */
    private static class InstanceHolder {
        protected static final PlayerService instance = new PlayerService();
    }

    private PlayerService() {
    }

    public static PlayerService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Checks run in this order: paused, no recorded retry code (-1), stopped. Only when all three
     * pass is the session relaunched, either directly or through the queue.
     */
    final void doRetry() {
        if (isRetryPaused()) {
            LogFacade.logInfo(tag, " doRetry retry paused ");
            return;
        }
        int lastRetryCode = RetryHelper.getInstance().getLastRetryCode();
        if (-1 == lastRetryCode) {
            LogFacade.logInfo(tag, " doRetry  lastRetryCode  is -1 , no handle  ");
            return;
        }
        // The stopped check comes after the code check, so a stopped service with a real retry
        // code still releases the local session rather than leaving it running.
        if (stopped.get()) {
            LogFacade.logInfo(tag, " doRetry stop , no handle  ");
            doRelease();
            return;
        }
        LogFacade.logInfo(tag, "PlayerLauncher doRetry start " + System.currentTimeMillis());
        // Resetting startTime makes the "[FirstIFrame --> start]" timing logged on status 32
        // measure from this retry.
        PlayerLauncher.getInstance().startTime = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        // Copies into a fresh bundle, so the "retry" flag added below does not change the request
        // bundle itself.
        if (CloudAppRequestManager.getRequest().getBundle() != null && 0 != CloudAppRequestManager.getRequest().getBundle().size()) {
            bundle.putAll(CloudAppRequestManager.getRequest().getBundle());
        } else {
            bundle.putAll(lastBundle);
        }
        LogFacade.logInfo(tag, "doRetry IN");
        bundle.putBoolean("retry", true);
        LogFacade.logInfo(tag, bundle.toString());
        bundle.getString("userId");
        bundle.getString("token");
        String method = bundle.getString("method");
        LogFacade.logInfo(tag, "method is " + method);
        bundle.putString("method", method);
        // When useQueue is absent it reads as false, and the bundle goes straight to
        // PlayerLauncher.
        if (!bundle.getBoolean("useQueue", false)) {

            PlayerLauncher.getInstance().launch(bundle);
        } else {
            AcsQueueManager.getInstance().startWithBundle(Utils.getPlayerFragment(), bundle);
        }

    }

    /**
     * Posts a StreamCheckTask 600 ms later on the worker handler; does nothing if workHandler is
     * null. Called on status 5 and on resume.
     */
    private void scheduleDelayed() {
        LogFacade.logInfo("AcsPlayerService", Thread.currentThread().toString());
        if (workHandler != null) {
            workHandler.postDelayed(new StreamCheckTask(this), 600L);
        }
    }

    /**
     * Each register method keys one listener, built with this service, to a room message name.
     * release calls all three after setup.
     */
    private void registerRoomReqPerm() {
        registerMessageHandler("roomReqPerm", new RoomReqPermListener(this));
    }

    private void registerRoomRspPerm() {
        registerMessageHandler("roomRspPerm", new RoomPermCallback(this));
    }

    private void registerRoomUpdateInfo() {
        registerMessageHandler("roomUpdateInfo", new RoomUpdateListener(this));
    }

    /**
     * grantRights sends its result JSON to the host this way, as an HTTP-style response.
     */
    final void forwardMessage(String msg) {
        CloudAppClientInternal.postHttpResponse(msg);
    }

    /**
     * For a non-customized bundle the message becomes event 11 through sendEvent, which may be
     * delayed. For a customized bundle uiCallback handles it immediately.
     */
    private void handleExtMessage(String msg) {
        LogFacade.logInfo("onExtMessage" , "=======onExtMessage=======" + msg);
        if (!Utils.isCustomize(CloudAppRequestManager.getRequest().getBundle())) {
            sendEvent(11 , msg);
        } else {
            uiCallback.dispatchMessageDefault(msg);
        }
    }

    /**
     * The string goes out twice: as event 10003 and as a permission request to the UI.
     */
    final void handleCustomEvent(String str) {
        sendEvent(10003, str);
        CloudAppClientInternal.postPermissionRequestToUi(str);
    }

    final void onRelayMessage(String msg) {
        CloudAppClientInternal.postPermissionResult(msg);
    }

    /**
     * Stores the raw text Base64-encoded under "slots_info" before parsing it. Invalid JSON is
     * therefore still persisted, but no 1209 message or event string is sent.
     */
    final void onSlotsInfo(String msg) {

        try {
            LogFacade.logInfo(tag, "onSlotsInfo = " + msg);
            // getBytes uses the platform default charset. commit writes synchronously on the
            // calling thread. A null msg throws here and is caught below.
            DeviceInfo.getPrefs().edit().putString("slots_info", Base64.encodeToString(msg.getBytes(), Base64.DEFAULT)).commit();
            JSONObject rejson = new JSONObject(msg);

            Message message = new Message();
            message.obj = rejson;
            // arg1 1 marks this path, while onOldSlotsInfo sends the same what with arg1 0.
            message.what = 1209;
            message.arg1 = 1;
            enqueue(message);
            CloudAppClientInternal.postEventString(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from status 2101. The text is always stored under "slots_info_old", but a 1209
     * message is enqueued only when the JSON's "code" field equals 2101.
     */
    private void onOldSlotsInfo(String msg) {

        try {
            LogFacade.logInfo(tag, "onSlotsInfo = " + msg);
            DeviceInfo.getPrefs().edit().putString("slots_info_old", Base64.encodeToString(msg.getBytes(), Base64.DEFAULT)).commit();
            JSONObject rejson = new JSONObject(msg);
            if (2101 == rejson.optInt("code")) {
                LogFacade.logInfo(tag, rejson.toString());
                Message message = new Message();
                message.obj = rejson;
                message.what = 1209;
                message.arg1 = 0;
                enqueue(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a message with no target or obj; onStreamStarted uses it to send 1202 after 100 ms.
     */
    private void sendMessageDelayed(int what, long delayMillis) {

        enqueue(Message.obtain(null, what, null), delayMillis);
    }


    /**
     * Releases locally and clears the retry state. It retries only if the last code is a retry
     * code and the budget allows. Otherwise it stops, reports the stored error and exits the
     * session. Any exception is swallowed.
     */
    private void handleTerminatedRetry(final boolean forceReset) {
        try {
            LogFacade.logError(tag, " ======= terminatedRetry ======== ");
            doRelease();
            RetryHelper.getInstance().setRetryState(false);
            int lastRetryCode = RetryHelper.getInstance().getLastRetryCode();
            boolean retrying = RetryHelper.getInstance().isRetryErrorCode(lastRetryCode) && RetryHelper.getInstance().canRetry();
            LogFacade.logInfo(tag, "============onTerminated  retrying ============" + retrying + " errCode  == " + lastRetryCode);
            if (!retrying) {
                // stop runs before reporting, so a retryRunnable still pending is cancelled and
                // any later doRetry only releases.
                stop();
                int code = RetryHelper.getInstance().getErrorCode();
                String localizedMessage = RetryHelper.getInstance().getErrorMessage();
                LogFacade.logInfo(tag, String.format(" code is %s  , msg is %s ", code, localizedMessage));
                // The stored error is reported only when both parts are usable. For example, code
                // 0 or an empty message skips notifyError2 but still reaches the exit check.
                boolean fineTick = code > 0 && !TextUtils.isEmpty(localizedMessage);
                if(fineTick) {
                    notifyError2(code, localizedMessage);
                }
                // A last code of -1 means no retry was ever requested, and the host session is
                // left open.
                if (-1 != lastRetryCode) {
                    CloudAppClientInternal.exitSession();
                } else {
                    LogFacade.logInfo(tag, "============callbackTerminatedToUi error code is -1 ============");
                }

            } else {
                RetryHelper.getInstance().retryWithLastCode();
            }
        } catch (Exception e) {
        }
    }

    /**
     * If no separate ui handler is set (null or the main handler), the message is enqueued after
     * 500 ms on the main looper; otherwise it is enqueued at once. For example,
     * onDisplayChanged(1) yields what 1210 with arg1 1.
     */
    private void postUiMessage(final int what, final int arg1, final int arg2) {
        boolean canDelay = uiHandler == null || uiHandler == mainHandler;
        if (canDelay) {
            LogFacade.logInfo(tag, " ========  not set ui handle delay 500 ======= " + what);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enqueue(Message.obtain(null, what, arg1, arg2));
                }
            }, 500);
        } else {
            enqueue(Message.obtain(null, what, arg1, arg2));
        }
    }


    /**
     * Removes the pending retry before setting the flag, so a retry posted earlier never runs. A
     * retry started another way still sees stopped and releases.
     */
    public void stop() {
        LogFacade.logInfo(tag, " =======stop====== ");
        if(mainHandler != null)  {
            mainHandler.removeCallbacks(retryRunnable);
        }
        stopped.set(true);
    }

    /**
     * Resolves the string resource through the app context, then reports with message escaping on.
     */
    public void notifyErrorRes2(int code, int res) {
        notifyError2(code, AppContext.getContext().getString(res));
    }

    /**
     * Token renewal is cancelled only in client-token mode. The pending launch is cancelled before
     * the base release runs.
     */
    @Override
    protected void onPlayerRelease() {
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            RenewalTokenScheduler.cancelRenewal();
        }
        PlayerLauncher.getInstance().cancelLaunch();
        super.onPlayerRelease();
    }

    /**
     * Passes only the "data" child. optJSONObject yields null when that key is missing or not an
     * object, and the null is dispatched as is.
     */
    public void forwardData(JSONObject msg) {
        if (dataListener != null) dataListener.dispatch(msg.optJSONObject("data"));
    }

    /**
     * The base termination runs first. Then the launch, the queue and the expiry timer are shut
     * down.
     */
    @Override
    protected void onPlayerTerminate() {
        super.onPlayerTerminate();
        PlayerLauncher.getInstance().cancelLaunch();
        AcsQueueManager.getInstance().quitQueue();
        ExpiredTimerManager.getInstance().release();
    }

    /**
     * Clears readiness so that isReady stays false until status 13 arrives for the new session.
     * Keep-device stopping and uploader setup happen before the base launch.
     */
    @Override
    protected boolean onPlayerLaunch(Bundle bundle) {
        CloudPhoneMsgHandler.getInstance().requestStopKeepDevices();
        renderReady.set(false);
        UploadManager.initUploader(bundle);
        return super.onPlayerLaunch(bundle);
    }

    /**
     * Resets readiness and the retry pause before deciding, so a pause set earlier cannot block
     * the retry chosen here. onTerminated calls this with true.
     */
    public void terminate2(boolean forceReset) {
        renderReady.set(false);
        retryPaused.set(false);
        handleTerminatedRetry(forceReset);
    }

    /**
     * Makes the main handler the ui handler. sendEvent and postUiMessage still treat this as unset
     * and keep delaying by 500 ms.
     */
    public void flushPending() {
        setUiHandler(mainHandler);
    }

    /**
     * Writes the same static flag that stop sets and doRetry reads.
     */
    public void setStopped(boolean stopped) {
        this.stopped.set(stopped);
    }

    protected boolean isReady() {
        return renderReady.get();
    }

    /**
     * Posts IdleTask onto workHandler, the worker looper, not the main handler. Does nothing while
     * workHandler is null.
     */
    public void postToMain() {
        if(workHandler == null) return;
        workHandler.post(new IdleTask(this));
    }

    public int getState() {
        return state;
    }

    @Override
    public void onStreamStopped() {
    }

    @Override
    public void onDisplayChanged(int visible) {
        // The visibility value is passed through as arg1 of message 1210.
        postUiMessage(1210, visible, 0);
    }

    /**
     * Special cases are checked in order: auth failure, rtsa501 auto-retry, duplicated user, rtsa2
     * stream. The first match reports its own code and returns without uploading a trace. Only
     * unmatched errors report the original code and upload it.
     */
    @Override
    public void onError(int code, String message) {
        LogFacade.logInfo(tag, "onError " + code + ", message " + message);
        // The helpers receive the message through this AcsArgs instance rather than as a separate
        // argument.
        AcsPlayer.AcsArgs output = new AcsPlayer.AcsArgs();
        output.msg = message;
        boolean cloud2SdkAutoStreamRetry = AuthFailHandler.getInstance().handleAuthFail(code, output);
        if (cloud2SdkAutoStreamRetry) {
            LogFacade.logInfo(tag, " isCloud2SdkAutoStreamRetry true");
            notifyError2(6680, "cloud2SdkAutostream");
            return;
        }
        boolean rtsa501AutoStreamRetry = Rtsa501Helper.getInstance().isAutoStreamRetry(code, output);
        if (rtsa501AutoStreamRetry) {
            LogFacade.logInfo(tag, " isRtsa501AutoStreamRetry true");
            notifyError2(6661, "rtsa501Autostream");
            return;
        }
        boolean isUserDuplicatedLogin = Rtsa501Helper.getInstance().isDuplicatedUser(code, output);
        if (isUserDuplicatedLogin) {
            notifyError2(5021009, "duplicated user");
            return;
        }

        // -1 means no rtsa2 handling applies. Any other value returns here, but only 6660 and 6670
        // produce a report.
        int needRtsa2Stream = Rtsa2StreamHelper.getInstance().handleRtsaError(code, output);
        if (needRtsa2Stream != -1) {
            LogFacade.logInfo(tag, " isNeedRtsa2Stream true code " + needRtsa2Stream);
            if (needRtsa2Stream == 6660) {

                notifyError2(6660, "rtsa2stream");
            } else if (needRtsa2Stream == 6670) {

                notifyError2(6670, "rtsa auto retry");
            }
            return;
        }
        notifyError2(code, message);
        // Runs after the report, so a failed trace upload cannot suppress the error already sent.
        try{
            StreamingSdkTracer.getInstance().uploadTrace(code, message);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminated() {
        terminate2(true);
    }


    /**
     * Refreshes room rights when slot info exists, saves the request bundle, schedules token
     * renewal in client-token mode, records playback start and applies any idle time. Event 1202
     * is sent last, 100 ms later.
     */
    @Override
    public void onStreamStarted() {

        UploadManager.refreshSpName();
        Slot slot = AcsBackend.getInstance().getSlotInfo();
        if (slot != null) {
            // Without slot info there is no token, and the rights refresh is skipped.
            CloudAppClient.roomRightRefresh(slot.token, new RoomRightListener(this));
        }
        RequestHelper.putRequestBundle(CloudAppRequestManager.getRequest().getBundle());
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            RenewalTokenScheduler.scheduleRenewal(-1 , -1);
        }
        // A tracer failure is ignored so the remaining start-up steps still run.
        try {
            AcsTracer.getInstance().recordPlayingStart();

        } catch (Exception ignored) {
        }
        // A launcher bundle without idleTime keeps the host's setInputIdle. Any failure while
        // reading it is logged and ignored.
        try {
            if (PlayerLauncher.getInstance().getBundle2().containsKey("idleTime")) {
                CloudAppClientInternal.setIdleTime(PlayerLauncher.getInstance().getBundle2().getInt("idleTime"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendMessageDelayed(1202, 100);
    }

    @Override
    public void onFrameInfo(StreamInfo streamInfo) {
    }

    /**
     * Returns null until the daemon has created its worker handler.
     */
    public Looper getLooper() {
        return workHandler == null ? null: workHandler.getLooper();
    }

    /**
     * Returns "" when not playing or when the bundle has no "roomSession". While playing, the
     * request bundle is read without a null check.
     */
    public String getRoomSession() {
        if (isPlaying()) {
            return CloudAppRequestManager.getRequest().getBundle().getString("roomSession", "");
        }
        return "";
    }

    /**
     * Both values must be non-empty, and a request with a bundle must exist. The bundle is updated
     * in place, persisted, and passed to the license cache as both arguments.
     */
    public void updateTokenAndSecret(String accessToken, String secretKey) {

        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(secretKey)) {
            LogFacade.logInfo(tag, " updateTokenAndSecret the params is null return ");
            return;
        }
        if (CloudAppRequestManager.getRequest() == null) {
            LogFacade.logInfo(tag, " ***** getPlayerRequest is null **** ");
            return;
        }
        Bundle bundle = CloudAppRequestManager.getRequest().getBundle();
        if (bundle == null) {
            LogFacade.logInfo(tag, " ***** bundle is null **** ");
            return;
        }
        bundle.putString("accessToken", accessToken);
        bundle.putString("secretKey", secretKey);
        RequestHelper.putRequestBundle(bundle);
        PlayerLicenseCache.getInstance().updateUserLicense(bundle, bundle);
    }

    @Override
    public void onStreamReset() {
    }

    @Override
    public void onSampleReceived(int eventId, StreamSample sample) {
    }


    /**
     * Maps daemon and native codes to host failure codes; codes not listed pass through unchanged.
     * For example, -999 and -993 both become 5021100, and 6680 from onError stays 6680. Exceptions
     * are swallowed.
     */
    void uiPostTermination(int code, String message) {
        try {
            LogFacade.logInfo(tag, "uiPostTermination CODE is " + code);
            switch (code) {
                case -1000:
                    CloudAppClientInternal.callbackFailure(5021001, message);
                    break;
                case -999:
                case -993:
                    CloudAppClientInternal.callbackFailure(5021100, message);
                    break;
                case -989:
                    LogFacade.logInfo(tag, " ACSERR_RTSA_ERROR ");
                    PlayerLicenseCache.getInstance().onRtsaError(PlayerLauncher.getInstance().getBundle2());
                    AcsTracer.getInstance().recordRtsaErrorMessage(message);
                    CloudAppClientInternal.callbackFailure(5021109, message);
                    break;
                // A screenshot is sent only when a callback url and "userPhoneId" are present.
                // "compress" defaults to false only if absent, so a value the caller set is kept.
                // The failure callback runs either way.
                case 2:
                    Bundle shotBundle = CloudAppRequestManager.getRequest().getBundle();
                    if (shotBundle != null
                            && !TextUtils.isEmpty(shotBundle.getString("screenshot_callback_url"))
                            && !TextUtils.isEmpty(shotBundle.getString("userPhoneId"))) {
                        if (!shotBundle.keySet().contains("compress")) {
                            shotBundle.putBoolean("compress", false);
                        }
                        CloudAppClient.notifyScreenshot(shotBundle, null);
                    }
                    CloudAppClientInternal.callbackFailure(5021103, message);
                    break;
                case 17:
                    CloudAppClientInternal.callbackFailure(5021008, message);
                    break;
                case 1001:
                    CloudAppClientInternal.callbackFailure(5021003, message);
                    break;
                case 60110017:
                    CloudAppClientInternal.callbackFailure(5021018, message);
                    break;
                case 1003:
                    CloudAppClientInternal.callbackFailure(5021004, message);
                    break;
                case 1004:
                    CloudAppClientInternal.callbackFailure(5021005, message);
                    break;
                case 10001:
                    CloudAppClientInternal.callbackFailure(5021010, message);
                    break;
                case 10002:
                    CloudAppClientInternal.callbackFailure(5021012, message);
                    break;
                case -995:
                case -994:
                    CloudAppClientInternal.callbackFailure(5021104, message);
                    break;
                case 1006:
                    CloudAppClientInternal.callbackFailure(5021002, message);
                    break;
                case 1007:
                case 1008:
                    CloudAppClientInternal.callbackFailure(5021106, message);
                    break;
                case 1009:
                    CloudAppClientInternal.callbackFailure(5021105, message);
                    break;
                case 1011:
                    CloudAppClientInternal.callbackFailure(5021009, message);
                    break;
                // Unlike its neighbours, 1012 is reported unchanged.
                case 1012:
                    CloudAppClientInternal.callbackFailure(1012, message);
                    break;
                case 1013:
                    CloudAppClientInternal.callbackFailure(5021011, message);
                    break;
                case 1014:
                    CloudAppClientInternal.callbackFailure(5021107, message);
                    break;
                case 60110013:
                    CloudAppClientInternal.callbackFailure(5021013, message);
                    break;
                case 60110014:
                    CloudAppClientInternal.callbackFailure(5021014, message);
                    break;
                case 60110015:
                    CloudAppClientInternal.callbackFailure(5021016, message);
                    break;
                default:
                    CloudAppClientInternal.callbackFailure(code, message);
                    break;
            }
        } catch (Exception e) {
        }
    }

    public int getCurrentState() {
        return state;
    }

    /**
     * Sends event 5009 with a boxed 0 as its obj, so the delayed-UI rule of sendEvent applies.
     */
    public void notifyEnded() {
        sendEvent(5009, 0);
    }

    /**
     * Always asks for message escaping, so callers get the friendly or localized text when one
     * exists.
     */
    protected void notifyError2(int code, String message) {
        notifyErrorWithEscape(code, message, true);
    }

    /**
     * Calls release on the singleton, which is this object, to clear pending UI messages and
     * re-register handlers. It then marks the tracing start and returns the base launch result.
     */
    public boolean startWithBundle(final Bundle bundle) {
        getInstance().release(true);
        StreamingSdkTracer.getInstance().markStreamingStart(bundle);
        return super.launch(bundle);
    }

    /**
     * Error code goes in arg1 and the text in obj of message 1201.
     */
    protected void sendErrorMessage(int errorCode, String errorMsg) {
        enqueue(Message.obtain(null, 1201, errorCode, 0, errorMsg));
    }


    /**
     * Clears everything queued on the ui handler, posts PlayerInitTask to the main looper, sets
     * this as the daemon's listener and re-registers the three room handlers.
     */
    public void release(boolean forceReset) {

        if (uiHandler != null) uiHandler.removeCallbacksAndMessages(null);
        mainHandler.post(new PlayerInitTask(this));
        setup(this, null);
        registerRoomUpdateInfo();
        registerRoomReqPerm();
        registerRoomRspPerm();
    }

    /**
     * RenewTokenTask2 runs on TaskExecutor, so this returns before the bundle has been handled.
     */
    public void dispatchBundle(Bundle bundle) {
        TaskExecutor.getInstance().execute(new RenewTokenTask2(this, bundle));
    }

    /**
     * True for state 0 or 5. getState and getCurrentState return the same raw field.
     */
    public boolean isIdle() {
        return state == 5 || state == 0;
    }

    boolean isPaused2() {
        LogFacade.logInfo(tag, "state is " + state);
        return state == 1;
    }

    /**
     * Each of these three methods only hands its task to TaskExecutor and returns at once.
     */
    public void refreshState() {
        TaskExecutor.getInstance().execute(new RoomCloseTask(this));
    }


    public void resetSession() {

        TaskExecutor.getInstance().execute(new RebootTask(this));
    }

    public void releaseResources() {
        TaskExecutor.getInstance().execute(new RenewTokenTask(this));
    }

    /**
     * For a non-customized bundle it sends event 5021006 through sendEvent. Otherwise it reports
     * failure 5021006 directly, with the localized expired text.
     */
    public void handleExpired() {
        if (!Utils.isCustomize(CloudAppRequestManager.getRequest().getBundle())) {
            sendEvent(5021006 , 0);
        } else {
            CloudAppClientInternal.callbackFailure(5021006, AppContext.getContext().getString(R.string.expired_end));
        }
    }

    /**
     * Sends {"funcName":"setClientGroupCode","value":groupCode} as a cloud app message; null or
     * empty codes are skipped. Status 15 calls it.
     */
    private void clientGroupCode(String groupCode) {

        if (TextUtils.isEmpty(groupCode)) {
            LogFacade.logInfo(tag, " postClientGroupCode clientGroupCode is null ");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("funcName", "setClientGroupCode");
            jsonObject.put("value", groupCode);
            ExtendMessageHandler.sendCloudAppMessage(jsonObject.toString());
            LogFacade.logInfo(tag, " postClientGroupCode is  " + jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same delay rule as postUiMessage, but it carries an object. The runnable captures what and
     * obj, so the message built 500 ms later still uses them.
     */
    protected void sendEvent(final int what, final Object obj) {
        boolean canDelay = uiHandler == null || uiHandler == mainHandler;
        if (canDelay) {
            LogFacade.logInfo(tag, " ========  not set ui handle delay 500 ======= " + what);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enqueue(Message.obtain(null, what, obj));
                }
            }, 500);
        } else {
            enqueue(Message.obtain(null, what, obj));
        }
    }

    /**
     * Records the track id, then handles first frame (32) and admin loss (6/1009). Every code
     * except -999 and 2008 goes to the base class first, then the switch adds service-specific
     * behaviour.
     */
    @Override
    protected void handleStatus(int cmdId, final int what, final AcsPlayer.AcsArgs input) {
        AcsTracer.getInstance().recordTrackId(what);
        int retCode = input.code;
        LogFacade.logInfo(tag, "handleNativeNotify code = " + retCode + ", value " + input.value + ", msg " + input.msg);
        // First frame: the retry state is reset and startup is reported. The try block keeps a
        // failure here from skipping scheduleReload and the timing logs below.
        if (retCode == 32) {
            try {
                RetryHelper.getInstance().reset();
                RebootHelper.getInstance().onLaunchResult(PlayerLauncher.getInstance().getBundle2());
                CloudAppClientInternal.postStartup();
                sendEvent(32, input.msg);
                TokenCacheTracer.getInstance().uploadTokenCache(PlayerLauncher.getInstance().getBundle2(), "ReceivedFirstIFrame", (System.currentTimeMillis() - PlayerLauncher.getInstance().launchBeginTime) + "ms");
            } catch (Exception e) {
                e.printStackTrace();
            }
            UploadManager.scheduleReload();
            LogFacade.logError(tag, "[trace] PlayerLauncher cost time [FirstIFrame --> launch]  " + (System.currentTimeMillis() - PlayerLauncher.getInstance().launchBeginTime) + "ms");
            LogFacade.logError(tag, "[trace] PlayerLauncher cost time [FirstIFrame --> start]  " + (System.currentTimeMillis() - PlayerLauncher.getInstance().startTime) + "ms");
        }
        // Only value 1009 returns early, which skips both the base call and the switch. Other
        // code-6 values continue.
        if (retCode == 6) {
            int value = input.value;
            if (value == 1009) {
                notifyErrorRes(value, R.string.admin_lost);
                return;
            }
        }
        // -999 never reaches the base class, because its own case below does not call super. 2008
        // reaches it only through the default branch.
        boolean exceptionCase = -999 == retCode || 2008 == retCode;
        if (!exceptionCase) {
            LogFacade.logInfo(tag, String.format(" code is %s , exc handleNativeNotify", retCode));
            super.handleStatus(cmdId, what, input);
        }
        switch (retCode) {
            // If switchSockType changes the socket type, conn_fail is reported only when the retry
            // budget is used up, and failure 5021108 is always sent. If it does not change,
            // conn_fail is reported directly.
            case -999: {

                boolean changeSockType = switchSockType(what);
                LogFacade.logInfo(tag, "ACSERR_NETWORK_NOT_AVAILABLE  changeSockTypeIfNeeded = " + changeSockType);
                if (changeSockType) {
                    if (!RetryHelper.getInstance().canRetry()) {
                        LogFacade.logInfo(tag, "ACSERR_NETWORK_NOT_AVAILABLE  canRetry = " + RetryHelper.getInstance().getRetryCount());
                        notifyErrorRes(retCode, R.string.conn_fail);
                    }
                    CloudAppClientInternal.callbackFailure(5021108, Utils.getErrorMessage(retCode,
                            AppContext.getContext().getString(R.string.conn_fail)));
                } else {
                    notifyErrorRes(retCode, R.string.conn_fail);
                }
                break;
            }
            case -992: {
                notifyErrorRes(retCode, R.string.poor_network);
                break;
            }
            // Starts the delayed stream check, opens AcsPlayerActivity unless the bundle is
            // customized or embedded (in which case event 5 is sent), then updates the expiry time
            // from the launcher bundle.
            case 5: {
                Bundle mybundle = CloudAppRequestManager.getRequest().getBundle();
                scheduleDelayed();
                boolean customize = Utils.isCustomize(mybundle);
                boolean embedded = Utils.isEmbedded(mybundle);
                if (!customize && !embedded) {
                    AcsPlayerActivity.start(mybundle);
                } else {
                    sendEvent(5, input.msg);
                }
                ExpiredTimerManager.getInstance().updateExpiredTime(PlayerLauncher.getInstance().getBundle2());
                break;
            }
            case 11:
                handleExtMessage(input.msg);
                break;
            case 20: {
                sendEvent(1206, input.msg);
                break;
            }
            case 30: {
                CloudAppClientInternal.postSimpleEvent();
                break;
            }
            case 2101: {
                onOldSlotsInfo(input.msg);
                break;
            }
            case 2103: {
                handleRecordMessage(input.msg);
                break;
            }
            // Only this status makes isReady true.
            case 13: {
                sessionFlag.set(false);
                renderReady.set(true);
                break;
            }
            case 14: {
                sessionFlag.set(true);
                break;
            }
            // The request bundle is read without a null check. A missing "clientGroupCode" gives
            // null, which clientGroupCode ignores.
            case 15: {
                Bundle mybundle = CloudAppRequestManager.getRequest().getBundle();
                PlayerLauncher.getInstance().recordNewCodec();
                String clientGroupCode = mybundle.getString("clientGroupCode");
                clientGroupCode(clientGroupCode);
                break;
            }
            default:
                // 2008 skipped the first base call, so it reaches the base class here
                if (exceptionCase) {
                    super.handleStatus(cmdId, what, input);
                }
                break;
        }
    }


    /**
     * Removing the shared runnable first keeps at most one retry pending. For example, a delay of
     * 2000 relaunches through RetryTask about 2 s later unless stop runs first.
     */
    void scheduleRetry(int errCode, long delay) {
        LogFacade.logInfo(tag, String.format(" errCode %s  request retry , delay is %s", errCode, delay));

        mainHandler.removeCallbacks(retryRunnable);
        terminate(false);
     mainHandler.postDelayed(retryRunnable, delay);
    }


    /**
     * Status 2103 payloads reach the host as a permission request.
     */
    private void handleRecordMessage(String val) {

        CloudAppClientInternal.postPermissionRequest(val);
    }

    @Override
    public void onMessage(JSONObject json) {
        ExtendMessageHandler.sendExtraMessage(json);
    }

    /**
     * Records the original code and text before any rewrite. With defaultTip on,
     * Utils.getErrorMessage is preferred, then a localized lookup by code string. Message 1201
     * goes out only when the launcher session is invalid, and uiPostTermination always runs.
     */
    protected void notifyErrorWithEscape(int code, String message, boolean defaultTip) {
        LogFacade.logInfo(tag, " STATE == " + state + " code is " + code + " msg is " + message + ", escape " + defaultTip);
        AcsTracer.getInstance().recordOriginalCode(String.valueOf(code));
        AcsTracer.getInstance().recordOriginalMessage(message);
        if (defaultTip) {
            String escapeMessage = Utils.getErrorMessage(code, message);
            if (!TextUtils.isEmpty(escapeMessage)) {
                message = escapeMessage;
            } else {
                message = Utils.getLocalizedMessage(String.valueOf(code), message);
            }
        }
        // With a valid session, for example, the host gets only the mapped failure callback and no
        // 1201 message.
        boolean needCallbackError = !PlayerLauncher.getInstance().isSessionValid();
        if (needCallbackError) {
            sendErrorMessage(code, message);
        }

        uiPostTermination(code, message);
    }


    /**
     * Starts one RightsCancelTask per token; an empty token list does nothing.
     */
    public void cancelRights(String rights, String... grantedTokens) {
        for (String grantedToken : grantedTokens) {
            TaskExecutor.getInstance().execute(new RightsCancelTask(this, grantedToken, rights));
        }
    }

    @Override
    public void onSwitchChanged(boolean visible) {
        postUiMessage(1203, visible ? 1 : 0, 0);
    }


    @Override
    public void requestPermissions(PermissionCallback callback, String... permissions) {
        DeviceInfo.requestPermissions(callback, permissions);
    }

    /**
     * For each token it builds
     * {"action":"rightsAdd","params":{token,permissions},"result","message"} off the caller
     * thread. On an exception, result becomes false and the exception text is stored.
     */
    public void grantRights(String rights, String... grantedTokens) {
        for (String grantedToken : grantedTokens) {
            TaskExecutor.getInstance().execute(() -> {
                JSONObject result = new JSONObject();
                try {
                    result.putOpt("action" , "rightsAdd");
                    JSONObject params = new JSONObject();
                    params.putOpt("token" , grantedToken);
                    params.putOpt("permissions" , rights);
                    result.putOpt("params" , params);
                    boolean res = CloudAppRequestManager.getRequest().grantCtrl(AppContext.getContext() , grantedToken , rights);
                    result.putOpt("result" , res);
                    result.putOpt("message" , "");
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        result.putOpt("result" , false);
                        result.putOpt("message" , e.getMessage());
                    } catch (Exception jsonException) {
                        jsonException.printStackTrace();
                    }
                } finally {
                    // Runs in finally, so the host gets a reply even when grantCtrl throws.
                    forwardMessage(result.toString());
                }
            });
        }
    }

    /**
     * Starts one VisitorExitTask per user token.
     */
    public void exitVisitors(String... userTokens) {
        for (String userToken : userTokens) {
            TaskExecutor.getInstance().execute(new VisitorExitTask(this, userToken));
        }
    }


    public void reportError(int code, String msg) {
        notifyError2(code, msg);
    }

    /**
     * The code comes from AcsPlayerException, or is 5021000 for any other exception, and the text
     * may be null. Unlike notifyError2, this skips message rewriting and uiPostTermination and
     * only sends message 1201.
     */
    public void postException(Exception e) {
        int errorCode;
        if (e instanceof AcsPlayerException) {
            AcsPlayerException ex = (AcsPlayerException) e;
            errorCode = ex.getCode();
        } else {
            errorCode = 5021000;
        }
        String errorMsg = e.getMessage();

        boolean canDelay = uiHandler == null || uiHandler == mainHandler;
        if (canDelay) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendErrorMessage(errorCode, errorMsg);
                }
            }, 500);
        } else {
            sendErrorMessage(errorCode, errorMsg);
        }
    }

    /**
     * The base pause handling runs first. On resume, the delayed stream check is also scheduled
     * before tracing.
     */
    @Override
    protected void handlePlayerPause(boolean pause, int trackId) {
        super.handlePlayerPause(pause, trackId);
        LogFacade.logInfo(tag, "  =====handlePlayerPause=====  " + pause);
        if (pause) {
            AcsTracer.getInstance().recordPauseStreaming(trackId);
            StreamStatusTracer.getInstance().reportPause();
        } else {
            scheduleDelayed();
            AcsTracer.getInstance().recordResumeStreaming(trackId);
            StreamStatusTracer.getInstance().reportResume();
        }
    }

    /**
     * For a non-customized bundle it sends event 5012 carrying the timeout; otherwise uiCallback
     * receives it directly.
     */
    public void handleAfkTimeout(long timeout) {
        if (!Utils.isCustomize(CloudAppRequestManager.getRequest().getBundle())) {
            sendEvent(5012, timeout);
        } else {
            uiCallback.dispatchExpiredTickDefault(timeout);
        }
    }

    /**
     * Both rights methods build their task with this service and run it on TaskExecutor without
     * waiting.
     */
    public void applyRights(String rights, String rightsDetail, String targetToken) {
        TaskExecutor.getInstance().execute(new RightsApplyTask(this, rights, rightsDetail, targetToken));
    }

    public void auditRights(String rights, String rightsDetail, int status, String targetToken) {
        TaskExecutor.getInstance().execute(new RightsAuditTask(this, rights, rightsDetail, status, targetToken));
    }

    /**
     * The tag parameter hides the log-tag field and is passed on to UploadManager unchanged.
     */
    public void uploadFile(final String path, final String fileName, final String tag, final FileMimeType mimeType, final IRequestListener listener) {
        UploadManager.upload(path, fileName, tag, mimeType, listener);
    }
}
