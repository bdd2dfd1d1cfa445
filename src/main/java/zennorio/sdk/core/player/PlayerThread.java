package zennorio.sdk.core.player;

import android.os.HandlerThread;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.adapter.AcsRuntimeConfig;
import com.cylara.utils.AppContext;
import com.sq.sdk.zennorio.R;

import sdk.internal.cloud.sensor.LocationControl;
import player.sdk.cloud.helper.NetworkProbe;

class PlayerThread extends HandlerThread {

    PlayerThread(PlayerDaemon host, String threadName) {
        super(threadName);
        owner = host;
    }

    /**
     * Runs on this thread once its looper exists, before any message is handled, so SDK setup
     * happens here.
     */
    @Override
    protected void onLooperPrepared() {
        AcsBackend.initAll();
        AcsConfigEx.setAutoPlay(false);
        AcsRuntimeConfig.setDevType(AppContext.getContext().getString(R.string.devType));
        NetworkProbe.scheduleConfigSync();
        NetworkProbe.scheduleProfileUpdate();
        LocationControl.fetchLocationIfMissing();
    }

    @Override
    public void run() {
        // super.run() returns only after the looper quits; teardown follows in order, with
        // deinitAll last.
        super.run();
        PlayerDaemon host = owner;
        // Clears bindView first, then hands null to handleBindView.
        host.handleBindView(host.bindView = null);
        owner.onPlayerTerminate();
        owner.onPlayerRelease();
        AcsBackend.deinitAll();
    }

    final PlayerDaemon owner;
}
