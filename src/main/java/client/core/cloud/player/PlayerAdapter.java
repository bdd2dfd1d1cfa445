package client.core.cloud.player;

import android.os.Bundle;
import android.os.Handler;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsInputEx;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.utils.LogFacade;
import com.huawei.rtsa.HRTSAEngineParam$HRTSAInitParam;
import com.huawei.rtsa.HRTSAEngineParam$HRTSAJoinParam;
import com.huawei.rtsa.RTSABase;

import java.nio.ByteBuffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The RTSA backend (feature mode 1): the session is an RTSA room joined with the seat's
 * signature, whose remote peer (the cloud device) streams audio and video and takes input and
 * commands. The engine's events give the player core the callbacks the default backend gives:
 * connected (13), room joined (5), media init per played track, first frame (15), frames; leave
 * gives media deinit and terminated (14); a refused join is an invalid token (1006).
 */
public final class PlayerAdapter extends AcsBackend {
    private static final String TAG = "PlayerAdapter";
    private final Engine engine = new Engine();
    private final Slot slot = new Slot();
    private final MediaInfo[] formats = new MediaInfo[3];
    private volatile String peer;
    private volatile int tracks = 3;
    private int inited;
    private AcsPlayer.CtrlCallback ctrlCallback;
    private AcsPlayer.PlayCallback playCallback;
    private AcsPlayer.RecordCallback recordCallback;

    private void status(int type, int code, int value, String msg) {
        AcsPlayer.AcsArgs args = new AcsPlayer.AcsArgs();
        args.code = code;
        args.value = value;
        args.msg = msg;
        if (playCallback != null) {
            playCallback.onStatus(0, type, args);
        }
    }

    /** Local input goes to the peer as command text. */
    private void input(JSONObject event) {
        engine.sendCommandText(peer, event.toString());
    }

    private int uplinkStarted(int type, int result) {
        if (result == 0 && recordCallback != null) {
            recordCallback.onRecordStart(type);
        }
        return result;
    }

    private final class Engine extends RTSABase {
        Engine() {
            logTag = TAG;
        }

        @Override
        protected void onJoinRoomSuccess(String roomId, String userId) {
            slot.userId = userId;
            slot.id = slot.adminId = slot.perm_control = 1;
            slot.admin = true;
            status(0, 13, 0, null);
            status(0, 5, slot.id, null);
        }

        @Override
        protected void onJoinRoomFailure(int error, String msg) {
            status(0, 1006, error, msg);
        }

        @Override
        protected void onRemoteUserOnline(String roomId, String userId) {
            peer = userId;
            if ((tracks & 1) != 0) {
                startRemoteAudioStream(userId);
            }
            if ((tracks & 2) != 0) {
                startRemoteVideoStream(userId, 0);
            }
            status(2, 15, 0, null);
        }

        @Override
        protected void onRemoteStreamInfo(String sender, int type, MediaInfo info) {
            boolean changed = formats[type] != null;
            formats[type] = info;
            if (changed) {
                status(type, 10, 0, null);
            } else if (playCallback != null) {
                inited |= type;
                playCallback.onInit(type, info);
            }
        }

        @Override
        protected void onRemoteVideoStream(String sender, int windowIndex, StreamSample stream) {
            if (playCallback != null) {
                playCallback.onProcess(2, stream);
            }
        }

        @Override
        protected void onRemoteCommandText(String sender, String command) {
            status(0, 11, 0, command);
        }

        @Override
        protected void onLeaveRoom(int reason) {
            for (int type = 1; type <= 2; type++) {
                if ((inited & type) != 0 && playCallback != null) {
                    playCallback.onDeinit(type);
                }
                formats[type] = null;
            }
            inited = 0;
            peer = null;
            status(0, 14, reason, null);
        }
    }

    @Override
    protected void init() {

    }

    @Override
    protected void deinit() {
        engine.leaveRoom();
    }

    @Override
    public boolean launch(Bundle bundle, Handler handler) {
        // Joins the RTSA room the seat names, with its signature; the join's result comes as an engine event.
        AcsInputEx.setControllable(true);
        HRTSAEngineParam$HRTSAInitParam init = new HRTSAEngineParam$HRTSAInitParam();
        init.appId = bundle.getString("rtsaAppId");
        init.appKey = bundle.getString("secretKey");
        HRTSAEngineParam$HRTSAJoinParam join = new HRTSAEngineParam$HRTSAJoinParam();
        join.roomId = bundle.getString("rtsaRoomId");
        join.userId = bundle.getString("rtsaUserId");
        join.ctime = bundle.getLong("ctime");
        join.signature = bundle.getString("rtsaToken");
        slot.token = bundle.getString("token");
        return engine.joinRoom(init, join) == 0;
    }

    @Override
    public void quit() {
        engine.leaveRoom();
    }

    @Override
    public void handleInputEvent(byte[] bytes, int i) {
        ByteBuffer data = ByteBuffer.allocateDirect(i);
        data.put(bytes, 0, i).flip();
        engine.sendCommandData(peer, data);
    }

    @Override
    public void sendJsonCommand(JSONObject jsonObject) {
        engine.sendCommandText(peer, jsonObject.toString());
    }

    @Override
    public void setPlayTracks(int i) {
        int old = tracks;
        tracks = i;
        String p = peer;
        if ((i & 1) == 0) {
            engine.stopRemoteAudioStream(p);
        } else if ((old & 1) == 0 && p != null) {
            engine.startRemoteAudioStream(p);
        }
        if ((i & 2) == 0) {
            engine.stopRemoteVideoStream(p, 0);
        } else if ((old & 2) == 0 && p != null) {
            engine.startRemoteVideoStream(p, 0);
        }
    }

    @Override
    public void resetPlayer() {

    }

    @Override
    public void setCtrlCallback(AcsPlayer.CtrlCallback ctrlCallback) {
        this.ctrlCallback = ctrlCallback;
    }

    @Override
    public void setPlayCallback(AcsPlayer.PlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    @Override
    public void setRecordCallback(AcsPlayer.RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    @Override
    public void setPerfValue(AcsStatistic.AcsPerf acsPerf, int i) {
        AcsStatistic.setPerfValue(acsPerf, i);
    }

    @Override
    public void kickOutUsers(int[] ints) {

    }

    @Override
    public void handleTextInput(String s) {
        try {
            input(new JSONObject().put("input", "text").put("text", s));
        } catch (JSONException e) {
            LogFacade.logInfo(TAG, e.toString());
        }
    }

    @Override
    public void handleTouchEvent(AcsInput.TouchSample touchSample) {
        try {
            input(new JSONObject().put("input", "touch").put("action", touchSample.action)
                    .put("ids", new JSONArray(touchSample.ids)).put("x", new JSONArray(touchSample.x)).put("y", new JSONArray(touchSample.y)));
        } catch (JSONException e) {
            LogFacade.logInfo(TAG, e.toString());
        }
    }

    @Override
    public void handleSensorEvent(AcsInput.SensorSample sensorSample) {
        try {
            input(new JSONObject().put("input", "sensor").put("type", sensorSample.type).put("values", new JSONArray(sensorSample.values)));
        } catch (JSONException e) {
            LogFacade.logInfo(TAG, e.toString());
        }
    }

    @Override
    public void handleKeyEvent(AcsInput.KeySample keySample) {
        try {
            input(new JSONObject().put("input", "key").put("action", keySample.action).put("keyCode", keySample.keyCode)
                    .put("metaState", keySample.metaState));
        } catch (JSONException e) {
            LogFacade.logInfo(TAG, e.toString());
        }
    }

    @Override
    public void grantControl(int[] ints) {

    }

    @Override
    public void setWindowSize(int i, int i1) {

    }

    @Override
    public void requestIframe() {
        engine.requestKeyFrame(peer, 0);
    }

    @Override
    public void acquireControl() {

    }

    @Override
    public void stop(int i, String s) {
        engine.leaveRoom();
    }

    @Override
    public void requestProfile(int i) {
        setProfileGroup(i);
    }

    @Override
    public void setConfig(String s, Object o) {
        AcsConfigEx.setConfig(s, o);
    }

    @Override
    public void notifyFirstFrame() {
        // the decoder shows the first frame: the player hears the first I-frame (32)
        status(2, 32, 0, null);
    }

    @Override
    public Slot getSlotInfo() {
        return slot;
    }

    @Override
    public void recordPerf(int i, AcsStatistic.AcsPerf acsPerf, int i1) {
        AcsStatistic.recordPerf(i, acsPerf, i1);
    }

    @Override
    public void recordPerfLegacy(int i, AcsStatistic.AcsPerf acsPerf, int i1) {
        AcsStatistic.recordPerfLegacy(i, acsPerf, i1);
    }

    @Override
    public boolean pause(boolean b) {
        // the daemon holds the played tracks back itself; pausing needs a joined room
        return engine.isOnline();
    }

    @Override
    public void transferAdmin(boolean b) {

    }

    @Override
    public int sendStream(int i, StreamSample streamSample) {
        return i == 2 ? engine.sendVideoStream(streamSample, 0, 0, streamSample.subtype) : engine.sendAudioStream(streamSample);
    }

    @Override
    public int submitFile(int i, String s, String s1, int i1) {
        return 0;
    }

    @Override
    public int openMicrophone(MediaInfo mediaInfo) {
        return uplinkStarted(1, engine.startLocalAudioStream());
    }

    @Override
    public MediaInfo readProfile(int i) {
        // the format the peer reported for its stream; an empty one before it did
        MediaInfo info = formats[i];
        return info != null ? info : new MediaInfo();
    }

    @Override
    public int openCamera(int i, MediaInfo mediaInfo) {
        return uplinkStarted(2, engine.startLocalVideoStream(i));
    }

    @Override
    public int submitFrame(int i, FrameSample frameSample) {
        return i == 1 ? engine.sendAudioFrame(frameSample) : 0;
    }

    @Override
    public Object getConfig(String s) {
        return AcsConfigEx.readConfig(s);
    }

    @Override
    public boolean setProfileGroup(int i) {
        // the peer switches its stream to the group's profile and reports the new format
        return i >= 0 && i <= 3 && engine.sendCommandText(peer, "{\"profileGroup\":" + i + "}") > 0;
    }
}
