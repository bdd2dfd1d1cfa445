package com.zallevan.client.api;

import android.os.Bundle;

import com.zallevan.client.player.CloudAppClientInternal;
import com.cylara.utils.AppContext;
import com.sq.sdk.zennorio.R;

/**
 * 云应用排队监听器
 * 针对于排队信息进行回调。
 * <p>{@link #onJoinQueue(Bundle)}</p>
 * <p>{@link #onSwitchQueue(Bundle)}</p>
 * <p>{@link #onQueuing(Bundle, int)}</p>
 * <p>{@link #onQueueTurn(Bundle, boolean, boolean)}</p>
 */
public abstract class CloudAppQueueListener {

    /**
     * 失败回调
     */
    public void onFailure(int code, String message) {
        // Subclasses that override this must call super, or event 1200 is never dispatched.
        CloudAppClientInternal.dispatchEvent(1200, (Object) null);
    }

    /**
     * 加入排队
     *
     * @param bundle 排队信息
     */
    public abstract void onJoinQueue(Bundle bundle);

    /**
     * 开始游戏
     */
    public void onPlaying() {

    }

    /**
     * 排队中
     *
     * @param bundle 排队信息
     * @param index  当前排队位置
     */
    public abstract void onQueuing(Bundle bundle, int index);

    /**
     * 退出排队
     */
    public void onQuitQueue(Bundle bundle) {
        // Reports CLOUD_APP_RET_CODE_QUIT_QUEUE with a localized message. Overrides must call
        // super to keep this notification.
        CloudAppClientInternal.postFailureToUi(CloudAppConst.CLOUD_APP_RET_CODE_QUIT_QUEUE, AppContext.getContext().getString(R.string.quit_queue));
    }

    /**
     * 轮到排队
     *
     * @param optimal     是否是最优网络
     * @param immediately 是否立即开始播放
     */
    public abstract void onQueueTurn(Bundle bundle, boolean optimal, boolean immediately);

    public abstract void onSwitchQueue(Bundle bundle);
}
