/*
 * Forwards each queue command to the AcsQueueManager singleton, which it looks up again on every
 * call. The helper holds no state of its own, so separate instances drive the same manager.
 */
package com.zallevan.client.api;

import android.os.Bundle;

import com.zallevan.client.queue.AcsQueueManager;
import com.cylara.acsdk.widget.PlayerFragment;

public final class CloudAppQueueHelper {

    /**
     * 开始轮询
     * <p>发送轮询请求</p>
     */
    public final void pollingQueue() {
        AcsQueueManager.getInstance().startPolling();
    }

    /**
     * 切换游戏
     */
    public final void switchQueue(Bundle bundle) {
        AcsQueueManager.getInstance().retryWithBundle(bundle);
    }

    /**
     * 退出排队
     * <p>停止发送轮询保持请求</p>
     *
     */
    public final void quitQueue() {
        // With no argument, quitting clears the cache (clean is true).
        quitQueue(true);
    }

    /**
     * 退出排队
     * <p>停止发送轮询保持请求</p>
     *
     * @param clean 是否清理缓存
     */
    public final void quitQueue(boolean clean) {
        AcsQueueManager.getInstance().quitQueueNotify(clean);
    }


    /**
     * 拒绝排队
     * <p>停止发送轮询保持请求</p>
     */
    public final void refusedQueue() {
        AcsQueueManager.getInstance().refuseQueue();
    }


    /**
     * 开始播放
     * <p>需要显示播放界面控件{@link PlayerFragment}</p>
     *
     */
    public final void startPlay(PlayerFragment fragment) {
        // The fragment goes to the manager as given; no check on it is done here.
        AcsQueueManager.getInstance().attachPlayer(fragment);
    }
}
