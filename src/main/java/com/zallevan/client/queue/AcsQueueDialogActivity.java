/*
 * Shows the queue dialog, which the user cannot dismiss. Its content follows the queue's state.
 * startQueueDialog opens it with an extras bundle. Later updates arrive either as new intents or
 * as broadcasts caught by QueueReceiver, and both go through handleIntent. handleIntent reads the
 * "handle" key and switches the shared views into the queuing, position, ready, error or switch
 * layout, or finishes the dialog. Each state wires its buttons to small listener classes, which
 * call back into pollQueue, startPlay, quitQueue and refuseQueue. While the receiver is
 * registered, the default UI listener's register status is set by reflection; onDestroy clears it
 * again.
 */
package com.zallevan.client.queue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.client.api.CloudAppDefaultQueueUiListener;
import com.zallevan.client.api.CloudAppQueueHelper;
import com.zallevan.client.api.CloudAppQueueListener;
import com.zallevan.client.widget.GifView;
import com.cylara.utils.AppContext;
import com.cylara.utils.LogFacade;
import com.sq.sdk.zennorio.R;

import java.lang.reflect.Method;

/**
 * 排队弹窗Activity
 */
public class AcsQueueDialogActivity extends Activity {
    private String TAG = "AcsQueueDialogActivity";

    private QueueReceiver receiver;

    private GifView loadingView;
    private TextView queueIndexView;
    private View queueSpace;
    private LinearLayout queueContainer;
    private TextView dialogContent;
    private TextView dialogCancel;
    /**
     * Package-private so that CountdownHandler can rewrite this button's text on each countdown
     * tick.
     */
    TextView dialogConfirm;
    private ImageView queueBackground;
    private TextView errMsg;
    private LinearLayout parentLayout;
    private TextView queueLabel;
    /**
     * pollQueue, startPlay, quitQueue and refuseQueue forward to this helper rather than to
     * AcsQueueManager directly.
     */
    private final CloudAppQueueHelper queueHelper = new CloudAppQueueHelper();

    /**
     * Must run after setContentView, because findViewById searches the inflated layout; every
     * show*State method assumes these fields are non-null.
     */
    private void initViews() {
        loadingView = findViewById(R.id.queue_loading);
        queueIndexView = findViewById(R.id.queue_index);
        queueSpace = findViewById(R.id.queue_space);
        queueContainer = findViewById(R.id.queue_container);
        dialogContent = findViewById(R.id.dialog_content);
        dialogCancel = findViewById(R.id.dialog_cancel);
        dialogConfirm = findViewById(R.id.dialog_confirm);


        parentLayout = findViewById(R.id.parent);
        queueLabel = findViewById(R.id.queue_label);
        errMsg = findViewById(R.id.err_msg);
        queueBackground = findViewById(R.id.queue_background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_queue);

        // Together with the empty onBackPressed, this means the dialog closes only through a
        // button, the countdown or a state that calls finish.
        setFinishOnTouchOutside(false);

        // Also marks the default UI listener as registered, through setListenerRegistered.
        registerQueueReceiver();

        // Full width with wrap-content height, so the dialog window spans the screen horizontally.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        initViews();
        handleIntent(getIntent());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered and the listener flag is cleared, so the listener no longer
        // counts this dialog as showing.
        unregisterQueueReceiver();
        setListenerRegistered(false);
        if (loadingView != null)
            loadingView.pause();
        // Drops any pending countdown tick, so no finish, refuse or quit fires after destruction.
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent for this running instance is handled like the first one and updates the
        // same dialog.
        handleIntent(intent);
    }

    /**
     * Shows the known position with a quit button and a "got it" button. For example, queueIndex 5
     * puts "5" in the index view and formats queuing_tip with 5.
     */
    private void showIndexState(Context context, int queueIndex) {
        dialogConfirm.setVisibility(View.VISIBLE);
        queueSpace.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        queueContainer.setVisibility(View.VISIBLE);
        queueLabel.setVisibility(View.VISIBLE);

        // The number is concatenated to a String because setText(int) would treat the value as a
        // string resource id.
        queueIndexView.setText("" + queueIndex);
        dialogCancel.setText(R.string.quit_queue);
        dialogConfirm.setText(R.string.queue_know);
        // The formatted tip is parsed with Html.fromHtml, so markup in the resource string is
        // rendered.
        dialogContent.setText(Html.fromHtml(String.format(getString(R.string.queuing_tip), queueIndex)));

        dialogCancel.setOnClickListener(new FinishClickListener(this));
        // Confirm closes the dialog and lets queuing continue in the background.
        dialogConfirm.setOnClickListener(new BackgroundQueueClickListener(this));
    }

    /**
     * The intent is started from the application context, which is not an Activity, so
     * FLAG_ACTIVITY_NEW_TASK is required.
     */
    public static void startQueueDialog(Bundle bundle) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(context, AcsQueueDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Maps the "handle" value to a state. "join" with queueIndex 3 shows position 3; with
     * queueIndex 1, 0 or missing (-1) it shows the spinner instead. "queuing" defaults the index
     * to 1, "onTurn" defaults optimal to true, and "onPlaying" or any unknown value finishes the
     * dialog.
     */
    private void handleIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        final String action = bundle.getString("handle");
        switch (action) {
            case "join":
                int queueIndex = bundle.getInt("queueIndex", -1);
                if (queueIndex > 1) {
                    showIndexState(this, queueIndex);
                } else {
                    showQueuingState(this);
                }
                break;
            case "queuing":
                showIndexState(this, bundle.getInt("index", 1));
                break;
            case "onTurn":
                showOptimalState(this, bundle.getBoolean("optimal", true));
                break;
            case "failure":
                // Same default code that AcsQueueManager.handleException uses for exceptions that
                // carry no code.
                int code = bundle.getInt("code", 5021000);
                String msg = bundle.getString("message");
                showErrorState(this, code, msg);
                break;
            case "switch":
                showSwitchState(this, bundle);
                break;
            case "onPlaying":
            default:
                closeDialog(bundle);
                break;
        }
    }


    private void closeDialog(Bundle bundle) {
        finish();
    }

    /**
     * Shown when the package changes while the queue is polling. Cancel passes this whole extras
     * bundle to retryWithBundle, which quits the current queue and starts a new one with it.
     * Confirm keeps the current queue by polling again.
     */
    private void showSwitchState(Context context, Bundle bundle) {
        dialogConfirm.setVisibility(View.VISIBLE);
        dialogCancel.setVisibility(View.VISIBLE);

        dialogCancel.setText(R.string.switch_queue);
        dialogConfirm.setText(R.string.waiting_again);
        dialogContent.setText(R.string.switch_queue_tip);
        dialogCancel.setOnClickListener(new RetryBundleClickListener(this, bundle));
        dialogConfirm.setOnClickListener(new PollingClickListener(this));

    }

    /**
     * 正在排队
     */
    final void showQueuingState(Context context) {
        // Hides the error and background views, which an earlier error state may have shown.
        errMsg.setVisibility(View.GONE);
        queueBackground.setVisibility(View.GONE);
        dialogConfirm.setVisibility(View.GONE);
        queueSpace.setVisibility(View.GONE);
        queueLabel.setVisibility(View.GONE);


        // Starts the loading animation; the error state and onDestroy pause it.
        loadingView.play();
        dialogContent.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        queueContainer.setVisibility(View.VISIBLE);
        queueIndexView.setText("");
        errMsg.setText("");

        dialogCancel.setText(R.string.quit_queue);
        dialogContent.setText(R.string.queuing);
        // Unlike the position state's cancel, this one quits the queue and does not only close the
        // dialog.
        dialogCancel.setOnClickListener(new QuitQueueClickListener(this));
    }

    /**
     * Created with the no-argument Handler constructor on the main thread, so countdown ticks run
     * there. Each message's obj holds the number of seconds left.
     */
    Handler countdownHandler = new CountdownHandler(this);

    /**
     * Ready state. If the match is optimal, cancel refuses the turn and quits. Otherwise cancel
     * offers to wait again. Confirm always enters the game, and a countdown runs in both cases.
     */
    private void showOptimalState(Context context, boolean isOptimal) {
        dialogConfirm.setVisibility(View.VISIBLE);
        queueContainer.setVisibility(View.INVISIBLE);
        queueLabel.setVisibility(View.GONE);
        dialogConfirm.setText(R.string.enter_game);
        if (isOptimal) {
            dialogCancel.setText(R.string.queue_cancel);
            dialogContent.setText(R.string.queue_ready_tip);
            dialogCancel.setOnClickListener(new RefuseQueueClickListener(this));
        } else {
            dialogCancel.setText(R.string.waiting_again);
            dialogContent.setText(R.string.queue_ready_opt_tip);
            dialogCancel.setOnClickListener(new QueueCancelClickListener(this));
        }
        dialogConfirm.setOnClickListener(new StartPlayClickListener(this));
        // Removes any countdown already running, so a repeated onTurn restarts from 60 instead of
        // running two chains.
        countdownHandler.removeMessages(0);
        // The first tick runs at once and shows 59. Each later tick comes one second after the
        // last, so the count reaches 0 and auto-refuses about 59 seconds after the dialog appears.
        final Message message = countdownHandler.obtainMessage(0, Integer.valueOf(60));
        message.sendToTarget();
    }

    /**
     * Only the confirm button remains visible. It closes the dialog and quits the queue, and
     * errMsg shows the message passed in.
     */
    private void showErrorState(Context context, int code, String message) {
        queueIndexView.setVisibility(View.GONE);
        dialogContent.setVisibility(View.GONE);
        queueSpace.setVisibility(View.GONE);
        dialogCancel.setVisibility(View.GONE);
        queueLabel.setVisibility(View.GONE);

        loadingView.setVisibility(View.INVISIBLE);
        queueContainer.setVisibility(View.INVISIBLE);
        loadingView.pause();

        errMsg.setVisibility(View.VISIBLE);
        queueBackground.setVisibility(View.VISIBLE);
        dialogConfirm.setVisibility(View.VISIBLE);

        dialogConfirm.setText(R.string.queue_know);
        errMsg.setText(message);
        dialogConfirm.setOnClickListener(new ExitQueueClickListener(this));
    }

    final void pollQueue() {
        queueHelper.pollingQueue();
    }

    final void startPlay() {
        queueHelper.startPlay(null);
    }

    final void quitQueue() {
        queueHelper.quitQueue(true);
    }

    final void refuseQueue() {
        queueHelper.refusedQueue();
    }

    /**
     * Calls setRegisterStatus by reflection, with setAccessible, and only when the manager's
     * listener is the default UI listener. Any exception is printed and ignored, so the dialog's
     * lifecycle continues.
     */
    private void setListenerRegistered(final boolean isRegistered) {
        try {
            final AcsQueueManager instance = AcsQueueManager.getInstance();
            final CloudAppQueueListener listener = instance.getListener();
            if (listener == null)
                return;
            if (listener instanceof CloudAppDefaultQueueUiListener) {
                final Method declaredMethod = CloudAppDefaultQueueUiListener.class.getDeclaredMethod("setRegisterStatus", boolean.class);
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(listener, isRegistered);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On Android 13 and later, the flag form of registerReceiver marks the receiver as not
     * exported, so broadcasts from other apps are not delivered to it. Older versions use the
     * two-argument form.
     */
    private void registerQueueReceiver() {
        receiver = new QueueReceiver();
        IntentFilter filter = new IntentFilter("com.ixdevia.queue.action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        setListenerRegistered(true);

        LogFacade.logInfo(TAG, "=========registerBroadCast=========");
    }

    /**
     * Each broadcast with the queue action is handled on the main thread, exactly like an incoming
     * intent.
     */
    private class QueueReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleIntent(intent);
        }
    }

    private void unregisterQueueReceiver() {
        if (receiver == null)
            return;
        unregisterReceiver(receiver);
    }

    /**
     * super is not called, so the back key does nothing.
     */
    @Override
    public void onBackPressed() {
        //不允许用户按返回键关闭
    }
}
