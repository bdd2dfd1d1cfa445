package client.core.cloud.player;

import android.os.Bundle;
import android.os.Handler;

import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.AcsStatistic;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.Slot;
import com.cylara.acsdk.core.StreamSample;

import org.json.JSONObject;

public final class PlayerAdapter extends AcsBackend {

    @Override
    protected void init() {

    }

    @Override
    protected void deinit() {

    }

    @Override
    public boolean launch(Bundle bundle, Handler handler) {
        return false;
    }

    @Override
    public void quit() {

    }

    @Override
    public void handleInputEvent(byte[] bytes, int i) {

    }

    @Override
    public void sendJsonCommand(JSONObject jsonObject) {

    }

    @Override
    public void setPlayTracks(int i) {

    }

    @Override
    public void resetPlayer() {

    }

    @Override
    public void setCtrlCallback(AcsPlayer.CtrlCallback ctrlCallback) {

    }

    @Override
    public void setPlayCallback(AcsPlayer.PlayCallback playCallback) {

    }

    @Override
    public void setRecordCallback(AcsPlayer.RecordCallback recordCallback) {

    }

    @Override
    public void setPerfValue(AcsStatistic.AcsPerf acsPerf, int i) {

    }

    @Override
    public void kickOutUsers(int[] ints) {

    }

    @Override
    public void handleTextInput(String s) {

    }

    @Override
    public void handleTouchEvent(AcsInput.TouchSample touchSample) {

    }

    @Override
    public void handleSensorEvent(AcsInput.SensorSample sensorSample) {

    }

    @Override
    public void handleKeyEvent(AcsInput.KeySample keySample) {

    }

    @Override
    public void grantControl(int[] ints) {

    }

    @Override
    public void setWindowSize(int i, int i1) {

    }

    @Override
    public void requestIframe() {

    }

    @Override
    public void acquireControl() {

    }

    @Override
    public void stop(int i, String s) {

    }

    @Override
    public void requestProfile(int i) {

    }

    @Override
    public void setConfig(String s, Object o) {

    }

    @Override
    public void notifyFirstFrame() {

    }

    @Override
    public Slot getSlotInfo() {
        return null;
    }

    @Override
    public void recordPerf(int i, AcsStatistic.AcsPerf acsPerf, int i1) {

    }

    @Override
    public void recordPerfLegacy(int i, AcsStatistic.AcsPerf acsPerf, int i1) {

    }

    @Override
    public boolean pause(boolean b) {
        return false;
    }

    @Override
    public void transferAdmin(boolean b) {

    }

    @Override
    public int sendStream(int i, StreamSample streamSample) {
        return 0;
    }

    @Override
    public int submitFile(int i, String s, String s1, int i1) {
        return 0;
    }

    @Override
    public int openMicrophone(MediaInfo mediaInfo) {
        return 0;
    }

    @Override
    public MediaInfo readProfile(int i) {
        return null;
    }

    @Override
    public int openCamera(int i, MediaInfo mediaInfo) {
        return 0;
    }

    @Override
    public int submitFrame(int i, FrameSample frameSample) {
        return 0;
    }

    @Override
    public Object getConfig(String s) {
        return null;
    }

    @Override
    public boolean setProfileGroup(int i) {
        return false;
    }
}
