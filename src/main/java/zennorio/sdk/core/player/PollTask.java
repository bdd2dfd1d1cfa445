package zennorio.sdk.core.player;

import android.os.Message;

import com.cylara.acsdk.adapter.AcsConfigEx;

import player.sdk.cloud.helper.NetworkProbe;

/**
 * 测量MTU，失败时延迟重试
 */
class PollTask implements Runnable {

    final PlayerDaemon owner;

    PollTask(PlayerDaemon owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        // Measured on every run; the result is discarded once the owner stops playing.
        int mtu = NetworkProbe.measureMtu(AcsConfigEx.getAddress());
        if (owner.isPlaying()) {
            if (mtu > 0) {
                // arg1 carries the measured MTU.
                owner.workHandler.sendMessage(Message.obtain(null, 1008, mtu, 0));
            } else if (owner.retryCount++ < 5) {
                owner.workHandler.sendEmptyMessageDelayed(1007, 1000L);
            }
        }
    }
}
