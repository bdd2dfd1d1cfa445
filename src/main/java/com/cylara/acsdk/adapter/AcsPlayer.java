/*
 * Owns one native player handle, allocated at construction, and routes events to three optional
 * listener interfaces set by package code. Static natives drive the session: launch, pause, stop,
 * room control, profile requests and media submission. The protected methods forward status,
 * incoming media, outgoing recording and control events to the registered listeners. Play and
 * record listeners are wrapped so that a throwing listener is logged instead of propagating;
 * control listeners are not. initNatives binds this class and the other SDK types and needs the
 * native libraries loaded first.
 */
package com.cylara.acsdk.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.media.MediaHelper;
import com.cylara.utils.LogFacade;

import org.json.JSONObject;

public final class AcsPlayer {
    private static final String TAG = "AcsPlayer";

    /**
     * Set once from nativeAlloc in the constructor and never reassigned.
     */
    private final long mNativeHandle;
    /**
     * Indexed by statusCallback's type: 0 logs an empty tag, 1 logs "a" and 2 logs "v".
     */
    private static final String[] typeTags = {"", "a", "v"};

    private CtrlCallback ctrlCallback;
    private PlayCallback playCallback;
    private RecordCallback recordCallback;

    /**
     * play callback
     */
    public interface PlayCallback {
        void onInit(int type, MediaInfo info);

        void onDeinit(int type);

        void onProcess(int type, StreamSample sample);

        void onStatus(int id, int type, AcsArgs args);
    }

    /**
     * record callback
     */
    public interface RecordCallback {
        void onRecordInit(int type, JSONObject info);

        void onRecordStop(int type);

        void onRecordStart(int type);
    }

    /**
     * control callback
     */
    public interface CtrlCallback {
        void onKey(AcsInput.KeySample event);

        void onTouch(AcsInput.TouchSample event);
    }

    /**
     * callback arguments
     */
    public static class AcsArgs {
        public int code;
        public int value;
        public Object data;
        public String msg;

        @Override
        public String toString() {
            // Joins the four fields with commas; code 3, value 0, null data and msg "ok" give
            // "3,0,null,ok".
            StringBuilder sb = new StringBuilder();
            sb.append(this.code);
            sb.append(",");
            sb.append(this.value);
            sb.append(",");
            sb.append(this.data);
            sb.append(",");
            sb.append(this.msg);
            return sb.toString();
        }

        @Override
        public AcsArgs clone() {
            // Builds a new instance field by field. data is copied as a reference, so the clone
            // and the original share the same data object.
            AcsArgs args = new AcsArgs();
            args.code = this.code;
            args.value = this.value;
            args.data = this.data;
            args.msg = this.msg;
            return args;
        }

        static native void nativeClassInit();
    }

    /**
     * Package-private, so players are created only within this package, and each construction
     * allocates a new native handle.
     */
    AcsPlayer() {
        mNativeHandle = nativeAlloc();
    }

    private native long nativeAlloc();

    private native void nativeFree();

    static native Slot nativeSlotinfo();

    static native boolean nativeLaunch(Bundle params);

    static native boolean nativePause(boolean pause);

    static native void nativeStop(int index, String data);

    static native void nativeQuit();

    static native void nativeRequestIframe();

    static native void nativeSetInputIdle(int millis);

    static native void nativeSetWndsize(int width, int height);

    static native void nativeNotifyFirstFrame();

    static native int nativeCameraOpen(int id, MediaInfo info, int size);

    static native int nativeCameraClose();

    static native int nativeMicrophoneOpen(MediaInfo info, int bufSize);

    static native int nativeMicrophoneClose();

    static native int nativeSendStream(int type, StreamSample sample);

    static native void nativeRoomAcquireCtrl();

    static native void nativeRoomGrantCtrl(int[] mids);

    static native void nativeRoomKickOut(int[] mids);

    static native void nativeRoomTransferAdmin(boolean transfer);

    static native void nativeRoomChatText(String text);

    static native void nativeReqProfile(int profileGroup);

    static void requestProfile() {
        // Always requests profile group 3.
        nativeReqProfile(3);
    }

    public static native boolean nativeIs32bit();

    static native void nativeSetPlayTracks(int value);

    static native void nativeSetmtu(int mtu);

    public static void setMtu(int mtu) {
        // Only values above 28 reach native code: setMtu(1400) is forwarded, while setMtu(28) or
        // lower is ignored silently.
        if (mtu > 28) {
            nativeSetmtu(mtu);
        }
    }

    public static native int nativeSeqTaskSelfCheck(int type);

    static native StreamSample nativeMakeFakeStream();

    static native int nativeSubmitFile(int type, String path, String prop, int flags);

    static native void nativeExtend2(String extra);

    static void extend(String extra) {
        // A null or empty extra is skipped, so native code only receives non-empty text.
        if (!TextUtils.isEmpty(extra))
            nativeExtend2(extra);
    }

    public static native String nativeString(int id);

    protected void statusCallback(int id, int type, AcsArgs args) {
        // type indexes typeTags before the try, so a type outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException to the caller instead of being logged.
        LogFacade.logErrorFormatted(TAG, "[%s], id:%d, args:%s", typeTags[type], id, args.toString());
        try {
            // playCallback is not null-checked here or in the inmedia methods. With no play
            // listener set, the NullPointerException is caught and logged like any listener
            // failure.
            playCallback.onStatus(id, type, args);
        } catch (Exception e) {
            LogFacade.logInfo(TAG, e.toString());
            e.printStackTrace();
        }
    }

    protected void inmediaInit(int type, MediaInfo info) {
        try {
            playCallback.onInit(type, info);
        } catch (Exception e) {
            LogFacade.logInfo(TAG, e.toString());
            e.printStackTrace();
        }
    }

    protected void inmediaProcess(int type, StreamSample sample) {
        try {
            playCallback.onProcess(type, sample);
        } catch (Exception e) {
            LogFacade.logInfo(TAG, e.toString());
            e.printStackTrace();
            // Even when the listener fails, the sample's perf data still goes to
            // AcsBackend.recordPerf, with code 5.
            AcsBackend.getInstance().recordPerf(type, sample.perf, 5);
        }
    }

    protected void inmediaDeinit(int type) {
        try {
            playCallback.onDeinit(type);
        } catch (Exception e) {
            LogFacade.logInfo(TAG, e.toString());
            e.printStackTrace();
        }
    }

    protected void outmediaInit(int type, String info) {
        try {
            // info must be a JSON object string; malformed text throws inside the try, so
            // onRecordInit is not called. With no record listener set, the call is a silent no-op.
            if (recordCallback != null)
                recordCallback.onRecordInit(type, new JSONObject(info));
        } catch (Exception e) {
            LogFacade.logInfo(TAG, e.toString());
            e.printStackTrace();
        }
    }

    protected void outmediaDeinit(int type) {
        try {
            if (recordCallback != null)
                recordCallback.onRecordStop(type);
        } catch (Exception e) {
            LogFacade.logInfo(TAG, e.toString());
            e.printStackTrace();
        }
    }

    protected void outmediaStart(int type) {
        try {
            if (recordCallback != null)
                recordCallback.onRecordStart(type);
        } catch (Exception e) {
            LogFacade.logInfo(TAG, e.toString());
            e.printStackTrace();
        }
    }

    protected void onKeyEvent(AcsInput.KeySample key) {
        // There is no try block, so an exception from the control listener propagates to the
        // caller; with no listener set, the event is dropped.
        if (ctrlCallback != null) {
            ctrlCallback.onKey(key);
        }
    }

    protected void onTouchEvent(AcsInput.TouchSample touch) {
        if (ctrlCallback != null) {
            ctrlCallback.onTouch(touch);
        }
    }

    void setCtrlCallback(CtrlCallback callback) {
        ctrlCallback = callback;
    }

    void setPlayCallback(PlayCallback callback) {
        playCallback = callback;
    }

    void setRecordCallback(RecordCallback callback) {
        recordCallback = callback;
    }

    native void nativeInit();

    native void nativeDeinit();

    public static void initNatives() {
        // Binds this class, then AcsArgs, then AcsConfigEx with its nested holders, then the core
        // types. Each step is a native call and fails with UnsatisfiedLinkError if the libraries
        // are not loaded.
        nativeClassInit();
        AcsArgs.nativeClassInit();
        AcsConfigEx.initNatives();
        AcsInput.nativeClassInit();
        AcsStatistic.nativeClassInit();
        MediaInfo.nativeClassInit();
        MediaHelper.nativeClassInit();
        Slot.nativeClassInit();
        FrameSample.nativeClassInit();
        StreamSample.nativeClassInit();
    }

    private static native void nativeClassInit();
}
