package zennorio.sdk.core.player;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import ixdevia.ixdevia.cloud.DeviceInfo;
import ixdevia.ixdevia.cloud.PerfSettings;
import player.sdk.cloud.helper.ExtendMessageHandler;
import player.sdk.cloud.helper.NetworkProbe;
import ixdevia.ixdevia.sq.perflog.PerflogUploader;
import sdk.internal.cloud.sensor.LocationControl;
import sdk.internal.cloud.sensor.SensorControl;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.adapter.AcsRuntimeConfig;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.AcsCore;
import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.CodecComponent;
import com.cylara.acsdk.media.BufferPool;
import com.cylara.acsdk.media.Callback;
import com.cylara.acsdk.media.FilterManager;
import com.cylara.utils.AppContext;
import com.cylara.utils.DeviceHelper;
import com.cylara.utils.LogFacade;
import com.cylara.utils.TaskExecutor;
import com.sq.sdk.zennorio.R;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

public class PlayerDaemon implements Handler.Callback, AcsPlayer.PlayCallback, AcsPlayer.RecordCallback {
    // Thread
    private final HandlerThread workerThread;
    protected Handler workHandler;
    protected Handler uiHandler;
    // State
    /**
     * 0 无启动状态（初始化状态）
     * 1 setup 阶段
     * 2 launch 阶段
     * 3 运行阶段
     * 4 terminate 阶段
     * 5 release 阶段
     */
    protected int state = 0;
    /**
     * 0 means no error has been reported since the last launch.
     */
    protected int errorCode;
    /**
     * -1 until the first orientation report, then holds the packed value built in handleStatus.
     */
    private int orientation = -1;
    // Runnable
    private final Runnable cleanupTask;
    private StreamListener listener;
    // Pipeline 播放管线
    private final FilterManager playPipeline = new FilterManager();
    final FilterManager recordPipeline = new FilterManager();
    // View
    View bindView;
    // Timer
    private long startTime;
    private boolean paused;
    private CameraCallback statusListener;
    private ExtendMessageHandler eventReporter;
    private PerflogUploader fileWriter;
    private int mediaType;
    int retryCount;

    private final InputHandler renderCallback;

    private static final String[] stateNames = {
            "NONE",
            "SETUP",
            "LAUNCH",
            "PLAYING",
            "TERMINATE",
            "RELEASE"};

    /**
     * The worker thread is created here but started only by setup().
     */
    public PlayerDaemon() {
        cleanupTask = new PollTask(this);

        renderCallback = new InputForwarder(this);

        workerThread = new PlayerThread(this, "AcsPlayerDaemon");
    }

    /**
     * Only Integer, Boolean and String values are copied. Longs, doubles, nested objects, arrays
     * and JSON null are dropped silently. A JSONException is rethrown unchecked.
     */
    private static Bundle jsonToBundle(JSONObject dataJson) {
        try {
            Bundle bundle = new Bundle();
            Iterator<String> it = dataJson.keys();
            while (it.hasNext()) {
                String key = it.next();
                Object object = dataJson.get(key);
                if (object instanceof Integer) {
                    bundle.putInt(key, (Integer) object);
                } else if (object instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) object);
                } else if (object instanceof String) {
                    bundle.putString(key, (String) object);
                }
            }
            return bundle;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private void saveRecordFile(int channel, String path) {
        try {
            if (channel == 2 && fileWriter != null) {
                // The path may list several entries separated by ";", and only the first is saved.
                // For example, "a.jpg;b.jpg" saves a.jpg. Nothing is saved for channels other than
                // 2, or after terminate has cleared fileWriter.
                String picPath = path.split(";")[0];
                File file = new File(picPath);
                fileWriter.addFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleAdminCheck() {
        Slot slot = AcsBackend.getInstance().getSlotInfo();
        // Runs only for an admin slot or the slot with id 0, and only when camera recording is
        // enabled.
        if (slot.admin || slot.id == 0) {
            if (DeviceInfo.getPerfSettings().isCameraRecordEnabled()) {
                TaskExecutor.getInstance().execute(new ReleaseTask(this));
            }
        }
    }

    /**
     * The first error since the last launch wins and later ones are only logged. errorCode goes
     * back to 0 only in launch(). terminate() is synchronized on this same monitor, and Java
     * monitors are reentrant, so the nested call proceeds while this lock is held.
     */
    private void notifyError(int code, String msg) {
        synchronized (this) {
            if (this.errorCode == 0) {
                this.errorCode = code;
                LogFacade.logInfo("AcsPlayerDaemon", "-- onError -- " + code + "," + msg);
                if (listener != null)
                    listener.onError(code, msg);
                enqueue(Message.obtain(null, 1201, code, 0, msg));
                terminate(false);
            } else {
                LogFacade.logWarn("AcsPlayerDaemon", "ignore UI message: { code=" + code + " msg=" + msg + " }");
            }
        }
    }

    /**
     * Channel 1 gets codec type 61 plus the optional pullAudio flag, and every other channel gets
     * type 31.
     */
    private static Bundle fillCodecBundle(int channel, Bundle bundle) {
        final PerfSettings.StreamPerf streamPerf;
        streamPerf = DeviceInfo.getPerfSettings().getStreamPerf();
        final boolean bool5;
        bool5 = streamPerf.legacyAudioPath;
        if (bool5) {
            bundle.putBoolean("mediaCodecForceSyncMode", bool5);
        }
        if (channel == 1) {
            String configValue = AcsConfig.nativeCacheGet("_auth_feature");
            if (configValue != null && configValue.equals("szmg_pullAudio")) {
                bundle.putBoolean("szmg_pullAudio", true);
            }
            bundle.putString("mime", CodecComponent.mimeFromCodecType(61));
        } else {
            bundle.putString("mime", CodecComponent.mimeFromCodecType(31));
        }
        return bundle;
    }

    /**
     * The mime type is derived from the bundle's "codec" int. Bundle.getInt returns 0 when the key
     * is absent. The rotation and GLESYuv flags apply to channel 2 only.
     */
    private static Bundle fillVideoBundle(int channel, Bundle bundle) {
        final PerfSettings.StreamPerf streamPerf;
        streamPerf = DeviceInfo.getPerfSettings().getStreamPerf();
        final boolean bool5;
        bool5 = streamPerf.legacyAudioPath;
        if (bool5) {
            bundle.putBoolean("mediaCodecForceSyncMode", bool5);
        }
        if (channel == 2) {
            final boolean bool2;
            bool2 = streamPerf.legacyVideoPath;
            if (bool2) {
                bundle.putBoolean("mediaCodecDisableRotation", bool2);
            }
            final boolean bool1;
            bool1 = streamPerf.flagged;
            if (bool1) {
                bundle.putBoolean("GLESYuv", bool1);
            }
        }
        bundle.putString("mime", CodecComponent.mimeFromCodecType(bundle.getInt("codec")));
        return bundle;
    }

    /**
     * 获取当前的设备朝向
     */
    public final int getOrientation() {
        return orientation;
    }

    /**
     * For example, 3725000 ms elapsed gives 3725 s, which formats as 01:02:05. Hours do not wrap
     * at 24.
     */
    public final String getElapsedTime() {
        long elapsedTime = System.currentTimeMillis() - startTime;
        long seconds = elapsedTime / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        seconds = seconds % 60;
        minutes = minutes % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * 释放播放器资源
     */
    protected void onPlayerRelease() {
        LogFacade.logInfo("AcsPlayerDaemon", "[handlePlayerRelease] enter");
        playPipeline.clear2(1);
        playPipeline.clear2(2);
        workHandler.removeMessages(1009);
        workHandler.removeMessages(1007);
        BufferPool.logSizes();
        retryCount = 0;
        state = 5;
        LogFacade.logInfo("AcsPlayerDaemon", "[handlePlayerRelease] leave");
    }

    /**
     * 暂停或恢复播放与采集
     */
    public final void pause(boolean isPause) {
        // 0x01:采集 0x02:播放
        requestPause(isPause, 0x00000002 | 0x00000001);
    }

    /**
     * 设备启动前的事件处理
     */
    protected void onPlayerSetup() {
        LogFacade.logInfo("AcsPlayerDaemon", "[handlePlayerSetup] enter");
        AcsBackend.configureMediaPackage();
        AcsBackend.configureMediaStreams();
        mediaType = FilterManager.getAudioPlayFeature();
        playPipeline.addFilters(mediaType);
        playPipeline.addFilters(FilterManager.getVideoPlayFeature());
        playPipeline.setPlayCallback(2, listener);
        LogFacade.logInfo("AcsPlayerDaemon", "[handlePlayerSetup] leave");
    }

    /**
     * Callbacks are cleared before each pipeline is stopped. fileWriter, orientation and paused
     * are reset, so the next launch starts from defaults.
     */
    protected void onPlayerTerminate() {
        LogFacade.logInfo("AcsPlayerDaemon", "[handlePlayerTerminate] enter");
        SensorControl.stop();
        playPipeline.clearPlayCallback(1);
        playPipeline.clearPlayCallback(2);
        playPipeline.clearUICallback(2);
        playPipeline.stop(1);
        playPipeline.stop(2);
        recordPipeline.clearRecordCallback(1);
        recordPipeline.clearRecordCallback(2);
        recordPipeline.clearUICallback(2);
        recordPipeline.stop(1);
        recordPipeline.stop(2);
        AcsBackend.getInstance().quit();
        fileWriter = null;
        orientation = -1;
        paused = false;
        state = 4;
        LogFacade.logInfo("AcsPlayerDaemon", "[handlePlayerTerminate] leave");
    }

    protected void onIdle() {
        //DO nothing
    }

    public final synchronized boolean bindView(View view) {
        LogFacade.logInfo("AcsPlayerDaemon", "[bindview] mState = " + getStateName() + ", " + view);
        // Refused before setup() or when the view is already bound. The view is remembered, so
        // launch() can rebind it for a new session.
        if (state != 0 && workerThread.isAlive() && view != bindView) {
            this.bindView = view;
            return workHandler.sendMessage(Message.obtain(null, 1002, view));
        }
        return false;
    }

    /**
     * Valid only in SETUP, LAUNCH or PLAYING; other states are ignored, so repeated calls do
     * nothing after the first. State becomes TERMINATE at once, so setup() keeps refusing until
     * the queued release runs. The worker handles the messages in order: unbind the view (1002
     * with a null view), then terminate, then release.
     */
    public final synchronized void terminate(boolean notify) {
        LogFacade.logInfo("AcsPlayerDaemon", "[terminate] mState = " + getStateName() + ", close = " + notify);
        if (state == 1 || state == 2 || isPlaying()) {
            if (notify)
                AcsBackend.getInstance().stop(17, null);
            if (workerThread.isAlive()) {
                state = 4;
                workHandler.sendEmptyMessage(1002);
                workHandler.sendEmptyMessage(1005);
                workHandler.sendEmptyMessage(1001);
            }
        }
    }

    /**
     * Only the video channel (2) is switched. The call forces socket type 1 and returns true only
     * if the type actually changed.
     */
    protected boolean switchSockType(int channel) {
        if (channel == 2) {
            AcsConfigEx.AcsCfgNetwork config = AcsConfigEx.readNetwork();
            if (config.videoSockType != 1) {
                final String sockTypeDesc = config.vSockType;
                AcsConfigEx.setSockType(channel, 1);
                LogFacade.logInfo("AcsPlayerDaemon",
                        "vsockType: " + sockTypeDesc + " --> " + AcsConfigEx.readNetwork().vSockType);
                return true;
            }
        }
        return false;
    }

    /**
     * 处理启动请求
     */
    protected boolean onPlayerLaunch(Bundle bundle) {
        LogFacade.logInfo("AcsPlayerDaemon", "[handlePlayerLaunch] enter. " + bundle);
        LocationControl.fetchLocationIfMissing();
        NetworkProbe.reportNetworkInfo();
        //检查是否有userId和pkgs 没有的话填默认值
        if (TextUtils.isEmpty(bundle.getString("userId"))) {
            bundle.putString("userId", DeviceHelper.getCachedDeviceId());
        }
        if (TextUtils.isEmpty(bundle.getString("pkgs"))) {
            bundle.putString("pkgs", AppContext.getContext().getString(R.string.app_qcom));
        }
        PerfSettings.applyPerfBundle(bundle);

        // A new writer is created for each launch, and onPlayerTerminate sets it back to null.
        fileWriter = new PerflogUploader(AppContext.getContext(), bundle);
        SensorControl.setCollecting(false);
        AcsRuntimeConfig.applyBundle(bundle);
        boolean isSuccess = AcsBackend.getInstance().launch(bundle, workHandler);
        LogFacade.logInfo("AcsPlayerDaemon", "IPlayer.launch(" + AcsBackend.getFeatureMode() + ") = " + isSuccess);
        if (isSuccess)
        {
            state = 3;
            startTime = System.currentTimeMillis();
        }
        else
            notifyErrorRes(-1000, R.string.invalid_params);
        // 返回的时候判断播放器当前状态
        LogFacade.logInfo("AcsPlayerDaemon", "[handlePlayerLaunch] leave. " + bundle);
        // This can be false even when launch() returned true. If the launch failed, notifyErrorRes
        // went through terminate() and already moved the state to TERMINATE.
        return state == 3;
    }

    public final boolean isPaused() {
        return paused;
    }

    public final boolean isPlaying() {
        return state == 3;
    }

    // ---------------- Message process ----------------
    @Override
    public final boolean handleMessage(Message msg) {
        // Every message counts as handled. Unknown what values are ignored.
        switch (msg.what) {
            case 1000:
                onPlayerSetup();
                break;
            case 1001:
                onPlayerRelease();
                break;
            case 1002:
                handleBindView((View) msg.obj);
                break;
            case 1003:
                handlePlayerPause(msg.arg1 == 1, msg.arg2);
                break;
            case 1004:
                onPlayerLaunch(msg.getData());
                break;
            case 1005:
                onPlayerTerminate();
                break;
            case 1009:
                AcsBackend.getInstance().resetPlayer();
                break;
            case 1010:
                onIdle();
                break;
            case 1007:
                TaskExecutor.getInstance().execute(cleanupTask);
                break;
            case 1008:
                onPlayerClosed(msg.arg1);
                break;
            case 901:
                handleStatus(msg.arg1, msg.arg2, (AcsPlayer.AcsArgs) msg.obj);
                break;
        }
        return true;
    }

    /**
     * 获取当前执行的状态信息
     */
    protected final String getStateName() {
        // state must stay within 0..5 to index this array.
        return stateNames[state];
    }

    /**
     * 关闭
     */
    public final void close() {
        terminate(true);
    }

    @Override
    public final void onDeinit(int channel) {
        playPipeline.release(channel);
    }

    /**
     * launch
     */
    public final synchronized boolean launch(Bundle bundle) {
        LogFacade.logInfo("AcsPlayerDaemon", "[launch] mState = " + getStateName());
        AcsBackend.getInstance().setPlayCallback(this);
        AcsBackend.getInstance().setRecordCallback(this);

        // Launch is accepted only straight after setup(). errorCode is cleared so that errors from
        // this session get reported. The rebind message is queued before the launch message, so
        // the worker binds the view first.
        if (state == 1 && workerThread.isAlive()) {
            AcsInput.reset();
            this.state = 2;
            errorCode = 0;
            Message msg = Message.obtain();
            msg.what = 1004;
            msg.setData(bundle);

            if (bindView != null) {
                LogFacade.logInfo("AcsPlayerDaemon", "[launch] rebind " + bindView);
                workHandler.sendMessage(Message.obtain(null, 1002, bindView));
            }
            return workHandler.sendMessage(msg);
        }
        return false;
    }

    /**
     * 按字符串资源通知错误
     */
    public final void notifyErrorRes(int code, int id) {
        notifyError(code, AppContext.getContext().getString(id));
    }

    /**
     * The view goes to the camera preview when preview is enabled, otherwise to video playback.
     * terminate() sends a null view here.
     */
    protected void handleBindView(View view) {
        LogFacade.logInfo("AcsPlayerDaemon", "[handleBindView] enter. " + view);
        if (DeviceInfo.getPerfSettings().isCameraPreviewEnabled()) {
            recordPipeline.bindCameraView(view);
        } else {
            playPipeline.bindVideoView(view);
        }
        LogFacade.logInfo("AcsPlayerDaemon", "[handleBindView] leave. " + view);
    }

    // data.text 为 Base64 编码的文本
    private void handleChatMessage(String msg) {
        try {
            StreamInfo info;
            JSONObject json = new JSONObject(msg);
            info = new StreamInfo();
            JSONObject objects;
            objects = json.getJSONObject("data");
            info.streamType = objects.getInt("id");
            info.codec = objects.getString("uid");
            String text = objects.getString("text");
            byte[] buffer = Base64.decode(text, 0);
            info.profile = new String(buffer);
            if (listener != null)
                listener.onFrameInfo(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a UI handler the message is dropped and only logged.
     */
    protected final void enqueue(Message msg, long delayMillis) {
        if (uiHandler != null)
            uiHandler.sendMessageDelayed(msg, delayMillis);
        else
            LogFacade.logWarn("AcsPlayerDaemon",
                    "ignore UI message: { what=" + msg.what + " arg1=" + msg.arg1 + " arg2=" + msg.arg2 + " obj=" + msg.obj + " }");
    }

    @Override
    public final void onStatus(int channel, int status, AcsPlayer.AcsArgs args) {
        // The args are cloned before queuing because the worker handles them later. The queued
        // message must not share the caller's instance.
        args = args.clone();
        Message message = Message.obtain(null, 901, channel, status, args);
        workHandler.sendMessage(message);
    }

    @Override
    public final void onInit(int channel, MediaInfo info) {
        // If the audio play feature changed since setup, the channel's filters are rebuilt before
        // the pipeline starts.
        Bundle bundle = info.toBundle(channel, new Bundle());
        if (AcsCore.isAudioChannel(channel)) {
            int feature = FilterManager.getAudioPlayFeature();
            if (mediaType != feature) {
                playPipeline.clear2(channel);

                mediaType = feature;
                playPipeline.addFilters(mediaType);
            }
        }
        playPipeline.configureChain(channel, fillVideoBundle(channel, bundle));
        playPipeline.start(channel);
    }

    protected final void enqueue(Message msg) {
        enqueue(msg, 0);
    }

    protected void onPlayerClosed(int mtu) {
        AcsPlayer.setMtu(mtu);
        if (listener != null)
            listener.onStreamStarted();
    }

    /**
     * For channel 2, the UI callback is cleared on whichever pipeline onStarted gave the render
     * callback, which depends on the same preview setting.
     */
    @Override
    public void onRecordStop(int channel) {
        if (channel == 2) {
            if (DeviceInfo.getPerfSettings().isCameraPreviewEnabled())
                recordPipeline.clearUICallback(channel);
            else
                playPipeline.clearUICallback(channel);
        }
        recordPipeline.clearRecordCallback(channel);
        recordPipeline.release(channel);
        recordPipeline.clear2(channel);
        if (statusListener != null) {
            statusListener.onStopped(channel);
        }
    }

    /**
     * The profile is stored and forwarded only when it has a "player" key. commit() writes
     * synchronously.
     */
    private void handlePlayerProfile(String profile) {
        try {
            JSONObject object = new JSONObject(profile);
            if (object.has("player")) {
                DeviceInfo.getPrefs().edit().putString("playerProfile", profile).commit();
                enqueue(Message.obtain(null, 1208, profile));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleShown(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            int shown = json.getInt("shown");
            // The UI message is posted only for a positive count.
            if (shown > 0) {
                enqueue(Message.obtain(null, 1218));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onProcess(int channel, StreamSample sample) {
        // The sample is queued for playback before the listener sees it.
        playPipeline.pushFrame(channel, sample);
        if (listener != null)
            listener.onSampleReceived(channel, sample);
    }

    public final void setUiHandler(Handler handler) {
        this.uiHandler = handler;
        LogFacade.logWarn("AcsPlayerDaemon", "mUiHandler = " + this.uiHandler);
    }

    /**
     * Channel 1 needs RECORD_AUDIO and channel 2 needs CAMERA. Without the permission, the
     * listener is asked to request it, with a callback that holds the channel and config.
     */
    @Override
    public void onRecordInit(int channel, JSONObject config) {
        if (channel == 1) {
            if (DeviceInfo.hasPermissions(Manifest.permission.RECORD_AUDIO)) {
                try {
                    Bundle bundle = jsonToBundle(config.getJSONObject("data"));
                    recordPipeline.clear2(channel);
                    recordPipeline.addFilters(FilterManager.getAudioRecordFeature());
                    recordPipeline.setRecordCallback(channel, statusListener);
                    recordPipeline.configureChain(channel, fillCodecBundle(channel, bundle));
                    recordPipeline.start(channel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                listener.requestPermissions(new PermissionRequestCallback(this, channel, config), Manifest.permission.RECORD_AUDIO);
            }
        } else if (channel == 2) {
            if (DeviceInfo.hasPermissions(Manifest.permission.CAMERA)) {
                try {
                    Bundle bundle = jsonToBundle(config.getJSONObject("data"));
                    recordPipeline.clear2(channel);
                    recordPipeline.addFilters(FilterManager.getCameraRecordFeature());
                    recordPipeline.setRecordCallback(channel, statusListener);
                    recordPipeline.configureChain(channel, fillCodecBundle(channel, bundle));
                    recordPipeline.start(channel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (DeviceInfo.getPerfSettings().isCameraPreviewEnabled()) {
                    View view = bindView;
                    if (view != null) {
                        recordPipeline.bindCameraView(view);
                    }
                }
            } else {
                listener.requestPermissions(new PermissionResultCallback(this, channel, config), Manifest.permission.CAMERA);
            }
        }
        if (statusListener != null) {
            statusListener.onStarted(channel);
        }
    }

    /**
     * Bit 0x02 selects playback and bit 0x01 selects capture, and both may be set. paused is
     * updated even when the remote pause call fails. The pipelines are toggled only if it
     * succeeds. Resuming requests an I-frame.
     */
    protected void handlePlayerPause(boolean isPause, int which) {
        LogFacade.logInfo("AcsPlayerDaemon", "[handlePlayerPause] enter. " + isPause);
        if ((which & 0x02) == 0x02) {
            this.paused = isPause;
            SensorControl.setCollecting(paused);

            boolean isSuccess = AcsBackend.getInstance().pause(paused);
            if (isSuccess) {
                playPipeline.setPaused(1, isPause);
                playPipeline.setPaused(2, isPause);
                if (!isPause) {
                    AcsBackend.getInstance().requestIframe();
                }
            }
        }
        if ((which & 0x01) == 0x01) {
            recordPipeline.setPaused(1, isPause);
            recordPipeline.setPaused(2, isPause);
        }
        LogFacade.logInfo("AcsPlayerDaemon", "[handlePlayerPause] leave. " + isPause);
    }

    /**
     * Ignored unless the player is in PLAYING and the worker thread is alive.
     */
    public final void requestPause(boolean pause, int which) {
        LogFacade.logWarn("AcsPlayerDaemon", "[pause] mState = " + getStateName());
        if (isPlaying() && workerThread.isAlive()) {
            workHandler.sendMessage(Message.obtain(null, 1003, pause ? 1 : 0, which));
        }
    }

    /**
     * Does nothing before the first setup(), because eventReporter is created there.
     */
    public final void registerMessageHandler(String msgType, Callback<JSONObject> handler) {
        if (eventReporter != null)
            eventReporter.registerHandler(msgType, handler);
    }

    protected void handleStatus(int channel, int status, AcsPlayer.AcsArgs args) {
        // Every error path goes through notifyError, so only the first error of a session reaches
        // the listener and causes a terminate.
        switch (args.code) {
            case -999:
                switchSockType(status);
                notifyErrorRes(args.code, R.string.conn_fail);
                break;
            case -989:
                notifyError(args.code, args.value + "," + args.msg);
                break;
            case 2:
            case -995:
            case -994:
                notifyErrorRes(args.code, R.string.conn_broken);
                break;
            case 1001:
                notifyErrorRes(args.code, R.string.invalid_version);
                break;
            case 2001:
                handlePlayerProfile(args.msg);
                break;
            case 2004:
                handleShown(args.msg);
                break;
            case 2008:
                enqueue(Message.obtain(null, 1217, args.msg));
                break;
            case 2102:
                handleChatMessage(args.msg);
                break;
            case 2106:
            case 11:
                eventReporter.dispatch(args.msg);
                break;
            case 5:
                handleAdminCheck();
                SensorControl.reportLastLocation();
                break;
            case 6:
                // Here args.value is the error code. When args.msg is empty, the message falls
                // back to a string resource.
                if (args.value == 1009) {
                    notifyError(args.value, !TextUtils.isEmpty(args.msg) ? args.msg : AppContext.getContext().getString(R.string.admin_lost));
                } else if (args.value == 1011) {
                    notifyError(args.value, !TextUtils.isEmpty(args.msg) ? args.msg : AppContext.getContext().getString(R.string.duplicated_user));
                } else if (args.value == 1013) {
                    notifyError(args.value, !TextUtils.isEmpty(args.msg) ? args.msg : AppContext.getContext().getString(R.string.kicked_out));
                } else if (args.value == 1014) {
                    notifyError(args.value, !TextUtils.isEmpty(args.msg) ? args.msg : AppContext.getContext().getString(R.string.service_busy));
                } else if (args.value == -998) {
                    notifyError(args.value, !TextUtils.isEmpty(args.msg) ? args.msg : AppContext.getContext().getString(R.string.service_error));
                } else {
                    notifyError(args.value, !TextUtils.isEmpty(args.msg) ? args.msg : AppContext.getContext().getString(R.string.unknown_error));
                }
                break;
            case 10: {
                MediaInfo info = AcsBackend.getInstance().readProfile(2);
                if (info.orientation > 0) {
                    // Packs two values into one int: the low byte is the stream orientation and
                    // the next byte is the peer display rotation. For example, orientation 2 with
                    // rotation 1 gives 0x0102 = 258. This only runs when the profile reports a
                    // positive orientation, so -1 remains until then.
                    orientation = (info.orientation & 0x00FF) | ((AcsRuntimeConfig.getPeerDisplayRotation() << 8) & 0xFF00);
                    playPipeline.changeOrientation(info.frameOrientation, orientation);
                    if (listener != null) {
                        listener.onDisplayChanged(orientation);
                    }
                }
                break;
            }
            case 17:
                notifyErrorRes(args.code, R.string.user_close);
                break;
            case 18:
                recordPipeline.requestIFrame();
                break;
            case 1003:
            case 1004:
                notifyErrorRes(args.code, R.string.launch_app_fail);
                break;
            case 1015:
                notifyErrorRes(args.code, R.string.invalid_vport);
                break;
            case 1016:
                notifyErrorRes(args.code, R.string.invalid_license);
                break;
            case -996:
                notifyErrorRes(args.code, R.string.platform_busy);
                break;
            case -993:
                notifyErrorRes(args.code, R.string.conn_fail);
                break;
            case 13:
                LogFacade.logInfo("AcsPlayerDaemon", "-- onInitialized --");
                if (listener != null)
                    listener.onInitialized();
                break;
            case 14:
                workHandler.removeMessages(1007);
                LogFacade.logInfo("AcsPlayerDaemon", "-- onTerminated --");
                if (listener != null)
                    listener.onTerminated();
                break;
            case 15:
                // The cleanup task is scheduled once the first frame arrives. Case 14 removes it
                // again when the session terminates.
                retryCount = 0;
                workHandler.sendEmptyMessage(1007);
                LogFacade.logInfo("AcsPlayerDaemon", "-- onFirstFrame --");
                if (listener != null)
                    listener.onFirstFrame();
                SensorControl.reportLastLocation();
                AcsInputEx.resetFromVersion();
                break;
            case 24:
                workHandler.sendEmptyMessage(1009);
                break;
            case 25:
                eventReporter.dispatchSplit(args.msg);
                break;
            case 26:
                enqueue(Message.obtain(null, 1213, args.msg));
                break;
            case 27:
                playPipeline.changeCodecId(status, args.value);
                break;
            case 28:
            case 30:
                enqueue(Message.obtain(null, 1219, args.msg));
                break;
            case 29:
                saveRecordFile(status, args.msg);
                break;
            case 31:
                playPipeline.setBuffering(2);
                break;
            case 1006:
                notifyErrorRes(args.code, R.string.invalid_token);
                break;
            case 1007:
            case 1008:
                notifyErrorRes(args.code, R.string.service_error);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecordStart(int channel) {
        if (channel == 2) {
            if (DeviceInfo.getPerfSettings().isCameraPreviewEnabled())
                recordPipeline.setUICallback(channel, renderCallback);
            else
                playPipeline.setUICallback(channel, renderCallback);
        }
    }

    /**
     * Accepted only from NONE or RELEASE. The worker thread, its handler and eventReporter are
     * created on the first call and reused afterwards. HandlerThread.getLooper() blocks until the
     * new thread's looper exists.
     */
    public final synchronized boolean setup(StreamListener listener, CameraCallback statusListener) {
        LogFacade.logWarn("AcsPlayerDaemon", "[setup] mState = " + getStateName());
        if (state != 0 && state != 5) {
            return false;
        }
        this.listener = listener;
        this.statusListener = statusListener;
        if (!workerThread.isAlive()) {
            workerThread.start();
            workHandler = new Handler(workerThread.getLooper(), this);
            eventReporter = new ExtendMessageHandler(AppContext.getContext(), workHandler);
        }
        this.state = 1;
        return workHandler.sendEmptyMessage(1000);
    }

    /**
     * Throws the given throwable as if it were unchecked. T is erased at runtime, so the cast
     * never fails and checked exceptions such as JSONException propagate without a throws clause.
     * The RuntimeException return type only lets callers write "throw rethrowUnchecked(...)";
     * nothing is ever returned.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
