/*
 * Turns queue events into UI work. Most events become a Bundle tagged with a "handle" string
 * (join, queuing, onTurn, switch, failure) and open the queue dialog activity; dismissing the
 * dialog and, once registered, queuing updates go out instead as broadcasts with
 * CLOUD_APP_BROADCAST_ACTION_QUEUE. Two atomic flags are shared by the callbacks: one for whether
 * a broadcast receiver is registered and one for whether queuing runs in the background. Commands
 * from subclasses (poll, switch, quit, refuse, play) go through a CloudAppQueueHelper to the queue
 * manager.
 */
package com.zallevan.client.api;

import android.content.Intent;
import android.os.Bundle;

import com.zallevan.client.queue.AcsQueueDialogActivity;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.AppContext;
import com.cylara.utils.LogFacade;

import java.util.concurrent.atomic.AtomicBoolean;

public class CloudAppDefaultQueueUiListener extends CloudAppQueueListener {

    private final static String TAG = "AcsDefaultQueueUiListener";

    /**
     * When true, onQueuing sends a broadcast to the dialog that is already up instead of starting
     * the dialog activity again.
     */
    private final AtomicBoolean mBroadcastRegister = new AtomicBoolean(false);

    /**
     * Set only by onQueuingBackground and cleared by join, quit and switch; while it is set,
     * onQueuing drops each update.
     */
    private final AtomicBoolean mBackground = new AtomicBoolean(false);

    private final CloudAppQueueHelper mQueueHelper = new CloudAppQueueHelper();

    private final void setRegisterStatus(boolean register) {
        mBroadcastRegister.set(register);
    }

    /**
     * 开始轮询
     * <p>发送轮询请求</p>
     */
    protected final void pollingQueue() {
        mQueueHelper.pollingQueue();
    }

    /**
     * 切换游戏
     */
    protected final void switchQueue(Bundle bundle) {
        mQueueHelper.switchQueue(bundle);
    }

    /**
     * 退出排队
     * <p>停止发送轮询保持请求</p>
     *
     */
    protected final void quitQueue() {
        quitQueue(true);
    }

    /**
     * 退出排队
     * <p>停止发送轮询保持请求</p>
     *
     * @param clean 是否清理缓存
     */
    protected final void quitQueue(boolean clean) {
        mQueueHelper.quitQueue(clean);
    }


    /**
     * 拒绝排队
     * <p>停止发送轮询保持请求</p>
     */
    protected final void refusedQueue() {
        mQueueHelper.refusedQueue();
    }

    /**
     * 关闭排队对话框
     */
    protected void dismissDialog() {
        // Carries only handle "onPlaying"; whoever registered for the queue action decides how to
        // close.
        Bundle bundle = new Bundle();
        bundle.putString("handle", "onPlaying");
        Intent intent = new Intent(CloudAppConst.CLOUD_APP_BROADCAST_ACTION_QUEUE);
        intent.putExtras(bundle);
        AppContext.getContext().sendBroadcast(intent);
    }

    /**
     * 开始播放
     * <p>需要显示播放界面控件{@link PlayerFragment}</p>
     *
     */
    protected final void startPlay(PlayerFragment fragment) {
        mQueueHelper.startPlay(fragment);
    }

    private void handleDialog(Bundle bundle) {
        AcsQueueDialogActivity.startQueueDialog(bundle);
    }

    @Override
    public void onFailure(int code, String message) {
        // The superclass dispatches event 1200 with a null payload before the failure dialog
        // opens.
        super.onFailure(code, message);
        LogFacade.logInfo(TAG, "==onFailure====code==" + code + "==message==" + message);
        Bundle bundle = new Bundle();
        bundle.putString("handle", "failure");
        bundle.putInt(CloudAppConst.CLOUD_APP_LAUNCH_KEY_CODE, code);
        bundle.putString(CloudAppConst.CLOUD_APP_LAUNCH_KEY_MESSAGE, message);
        handleDialog(bundle);
    }

    @Override
    public void onJoinQueue(Bundle bundle) {
        // On a fast launch no dialog opens and the background flag keeps its value.
        if (bundle.getBoolean(CloudAppConst.CLOUD_APP_KEY_FAST_LAUNCH)) {
            LogFacade.logInfo(TAG, "====== onJoinQueue fast launch no handle====" + Thread.currentThread().toString());
            return;
        }
        // A new join brings queuing updates back into view, even after an earlier move to the
        // background.
        mBackground.set(false);
        LogFacade.logInfo(TAG, "==onJoinQueue==" + bundle.toString());
        bundle.putString("handle", "join");
        handleDialog(bundle);
    }

    @Override
    public void onPlaying() {
        super.onPlaying();
        LogFacade.logInfo(TAG, "==onPlaying==");
        dismissDialog();
    }

    @Override
    public void onQueueTurn(Bundle bundle, boolean optimal, boolean immediately) {
        LogFacade.logInfo(TAG, "==onQueueTurn==" + bundle.toString() + "==optimal==" + optimal + "==immediately==" + immediately);
        // With immediately true the player attaches at once and no dialog opens; otherwise a new
        // bundle holding only handle and optimal goes to the dialog, so the incoming bundle's data
        // does not reach it.
        if (immediately) {
            startPlay(Utils.getPlayerFragment());
        } else {
            Bundle bundle1 = new Bundle();
            bundle1.putString("handle", "onTurn");
            bundle1.putBoolean("optimal", optimal);
            handleDialog(bundle1);
        }
    }

    /**
     * 排队中
     */
    @Override
    public void onQueuing(Bundle bundle, int index) {
        LogFacade.logInfo(TAG, "==onQueuing==" + bundle.toString() + "==queueIndex==" + index);
        // The caller's bundle is changed in place and gains the handle and index entries.
        bundle.putString("handle", "queuing");
        bundle.putInt("index", index);
        Intent intent = new Intent(CloudAppConst.CLOUD_APP_BROADCAST_ACTION_QUEUE);
        intent.putExtras(bundle);
        // The background check runs after the intent is built, so a backgrounded update is built
        // and then thrown away.
        if (mBackground.get()) {
            return;
        }
        // For example, at index 3 with a receiver registered, the dialog gets a broadcast; with
        // none registered, the dialog activity is started with the same bundle.
        if (mBroadcastRegister.get()) {
            AppContext.getContext().sendBroadcast(intent);
        } else {
            handleDialog(bundle);
        }
    }

    /**
     * 排队中后台运行
     */
    public void onQueuingBackground() {
        mBackground.set(true);
    }

    @Override
    public void onQuitQueue(Bundle bundle) {
        // The superclass posts CLOUD_APP_RET_CODE_QUIT_QUEUE with the quit_queue text before the
        // background flag is reset.
        super.onQuitQueue(bundle);
        mBackground.set(false);
        // The queue was left: no queue dialog stays up (the turn and failure dialogs lie over the queuing one).
        dismissDialog();
    }

    @Override
    public void onSwitchQueue(Bundle bundle) {
        mBackground.set(false);
        LogFacade.logInfo(TAG, "==onSwitchQueue==" + bundle.toString());
        bundle.putString("handle", "switch");
        handleDialog(bundle);
    }

}
