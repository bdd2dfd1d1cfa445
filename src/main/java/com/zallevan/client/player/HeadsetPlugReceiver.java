/*
 * Routes call-style audio between the speaker, the earpiece and a Bluetooth headset as broadcasts
 * arrive. Unplugging a wired headset switches to the speaker unless a Bluetooth headset is
 * connected, and plugging one in switches to the earpiece. A Bluetooth headset connection change
 * turns SCO on or off and shows a toast. A connect also arms a counter that lets up to five SCO
 * audio drops be answered by restarting SCO while the headset stays connected. Bond and adapter
 * changes are only logged, and every handler runs inside one try/catch that prints failures.
 */
package com.zallevan.client.player;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.widget.Toast;

import com.cylara.utils.AppContext;
import com.cylara.utils.LogFacade;
import ixdevia.ixdevia.cloud.DeviceInfo;

public class HeadsetPlugReceiver extends BroadcastReceiver {

    private static final String TAG = "HeadsetPlugReceiver";

    /**
     * Looked up once at construction; when it is null, no headset is ever reported as connected.
     */
    private final BluetoothAdapter bluetoothAdapter = getDefaultBluetoothAdapter();
    /**
     * Set to 5 on each headset connect, and decremented only on SCO drops while a headset is
     * connected.
     */
    private int retryCount;

    private void showToast(String msg) {
        Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void routeAudioToSpeaker() {
        final AudioManager audioManager = DeviceInfo.getAudioManager();
        // While a Bluetooth headset is connected, unplugging the wired headset leaves the routing
        // as it is.
        if (!isHeadsetConnected()) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            audioManager.setSpeakerphoneOn(true);
        }
    }

    private static BluetoothAdapter getDefaultBluetoothAdapter() {
        try {
            // BluetoothManager exists only from API 18, so older releases use the static default
            // adapter; any exception yields null.
            if (Build.VERSION.SDK_INT < 18) {
                return BluetoothAdapter.getDefaultAdapter();
            } else {
                return ((BluetoothManager) AppContext.getContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean isHeadsetConnected() {
        if (bluetoothAdapter == null) {
            return false;
        }
        // Only the HEADSET profile is checked; connecting and disconnecting states count as not
        // connected.
        final int state = bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
        if (state == BluetoothHeadset.STATE_CONNECTED) {
            return true;
        }
        return false;
    }

    private void setBluetoothSco(boolean on) {
        AudioManager audioManager = DeviceInfo.getAudioManager();
        // Communication mode is set on every call, in both directions.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (on) {
            // SCO is not started again when it is already on, but the speaker is turned off either
            // way.
            if (!audioManager.isBluetoothScoOn()) {
                LogFacade.logInfo(TAG, new StringBuilder().append("[startBluetoothSco] headset=").append(isHeadsetConnected() ? "on" : "off").toString());
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
            }
            audioManager.setSpeakerphoneOn(false);
        } else {
            if (audioManager.isBluetoothScoOn()) {
                LogFacade.logInfo(TAG, new StringBuilder().append("[stopBluetoothSco] headset=").append(isHeadsetConnected() ? "on" : "off").toString());
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }
            // After SCO stops, the speaker is turned on only when no wired headset is plugged in.
            if (!audioManager.isWiredHeadsetOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogFacade.logInfo(TAG, "======onReceive========" + action);
        try {
            if (action.equals(AudioManager.ACTION_HEADSET_PLUG)) {
                // A missing state reads as 0 and takes the speaker path; values other than 0 and 1
                // change nothing.
                final int state = intent.getIntExtra("state", 0);
                LogFacade.logInfo(TAG, "======ACTION_HEADSET_PLUG========" + state);
                if (state == 0) {
                    routeAudioToSpeaker();
                } else if (state == 1) {
                    routeAudioToEarpiece();
                }
            } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                // Bond changes only log the state and the device name.
                BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogFacade.logInfo(TAG, new StringBuilder().append(action).append("=")
                        .append(bondState).append(",").append(remoteDevice.getName()).toString());
            } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_ON) {
                    //开启
                    LogFacade.logInfo(TAG, "BluetoothAdapter:on");
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    //关闭
                    LogFacade.logInfo(TAG, "BluetoothAdapter:off");
                }
            } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                final int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
                if (state == BluetoothHeadset.STATE_CONNECTED) {
                    //已经连接
                    LogFacade.logInfo(TAG, new StringBuilder().append("BluetoothHeadset:connected ").append(remoteDevice.getName()).toString());
                    // Each connect restores five SCO retries before SCO is started.
                    retryCount = 5;
                    setBluetoothSco(true);
                    showToast(new StringBuilder().append(remoteDevice.getName()).append(" 已连接!").toString());
                } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                    LogFacade.logInfo(TAG, new StringBuilder().append("BluetoothHeadset:disconnected ").append(remoteDevice.getName()).toString());
                    setBluetoothSco(false);
                    showToast(new StringBuilder().append(remoteDevice.getName()).append(" 已断开!").toString());
                }
            } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                final int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    LogFacade.logInfo(TAG, "SCO_AUDIO_STATE_CONNECTED");
                    setBluetoothSco(true);
                } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                    LogFacade.logInfo(TAG, "SCO_AUDIO_STATE_DISCONNECTED");
                    // Because of the post-decrement, five drops while connected restart SCO and
                    // leave the count at 0, and the sixth drop turns SCO off. With no headset
                    // connected, the count is not touched and SCO is turned off at once.
                    if (isHeadsetConnected() && retryCount-- > 0) {
                        setBluetoothSco(true);
                    } else {
                        setBluetoothSco(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void routeAudioToEarpiece() {
        final AudioManager audioManager = DeviceInfo.getAudioManager();
        audioManager.setSpeakerphoneOn(false);
        // MODE_IN_COMMUNICATION exists from API 11; older releases fall back to MODE_IN_CALL.
        if (Build.VERSION.SDK_INT >= 11) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

}
