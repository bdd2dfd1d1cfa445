package zennorio.sdk.core.player;

import player.sdk.cloud.helper.NetworkProbe;

/**
 * 采集相机信息上传任务
 */
class ReleaseTask implements Runnable {

    final PlayerDaemon owner;

    ReleaseTask(PlayerDaemon owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Only triggers the camera info upload through NetworkProbe.
        NetworkProbe.uploadCameraInfo();
    }
}
