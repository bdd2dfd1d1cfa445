/*
 * Runs the client queue flow as a singleton with two handlers that share this class as their
 * callback. threadHandler, on a worker looper, makes the blocking request calls: join, poll,
 * refuse, quit, token check and streaming. mainHandler delivers listener callbacks on the main
 * thread through the MSG_DISPATCH_* codes. Public entry points only post messages, and
 * handleMessage dispatches on msg.what. Shared state includes the token, the index, the current
 * package, the attached fragment and CloudAppRequestManager's request bundle. A volatile quit flag
 * is set by a quit and cleared by endQuit after the next prepareQueue; while it is set, turn,
 * streaming and queue notifications that arrive late do nothing.
 */
package com.zallevan.client.queue;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppQueueListener;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.player.AcsPlayerActivity;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.player.PlayerService;
import com.zallevan.client.request.CloudAppRequestManager;
import com.zallevan.client.trace.AcsTracer;
import com.cylara.acsdk.widget.PlayerFragment;
import com.cylara.utils.AppContext;
import com.cylara.utils.BSLog;
import com.cylara.utils.LogFacade;
import ixdevia.launcher.PlayerLauncher;

public final class AcsQueueManager implements Handler.Callback {
    /**
     * volatile so that double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile AcsQueueManager instance;
    private PlayerFragment playerFragment;
    Handler threadHandler;
    private Handler mainHandler;

    /**
     * Set only when PlayerService has no looper; otherwise the worker handler shares that
     * service's looper.
     */
    private HandlerThread workThread;
    private String queueToken;
    private CloudAppQueueListener listener;
    /**
     * 0 means no position is known. startPolling and MSG_UPDATE_QUEUING both branch on this value.
     */
    private int queueIndex;
    /**
     * Null at first, so the first prepareQueue always takes the package-change path, even for a
     * missing pkgName (""), because "" does not equal null.
     */
    private String currentPkg;
    /** Set by a quit, cleared by the next queued start: a poll or turn answered after the quit moves nothing. */
    private volatile boolean quit;
    /** Clears the quit on the worker, once the work it has in hand (a quit start's request) is done. */
    private final Runnable endQuit = () -> quit = false;

    /**
     * Codes 0 to 9 are posted to threadHandler and codes from 10000 up to mainHandler. One
     * handleMessage serves both handlers, so the two ranges must not overlap.
     */
    private static final int MSG_JOIN_QUEUE = 0;
    private static final int MSG_POLLING = 1;
    private static final int MSG_TURN = 2;
    private static final int MSG_REFUSE = 3;
    private static final int MSG_STREAMING = 4;
    private static final int MSG_QUIT_QUEUE = 5;
    private static final int MSG_QUIT_QUEUE_NOTIFY = 6;
    private static final int MSG_CHECK_QUEUE_TOKEN = 7;
    private static final int MSG_SWITCH_QUEUE = 8;
    private static final int MSG_UPDATE_QUEUING = 9;


    private static final int MSG_DISPATCH_JOIN = 10000;
    private static final int MSG_DISPATCH_QUEUING = 10001;
    private static final int MSG_DISPATCH_TURN = 10002;
    private static final int MSG_DISPATCH_SWITCH = 10003;
    private static final int MSG_DISPATCH_PLAYING = 10004;
    private static final int MSG_DISPATCH_QUIT = 10005;
    private static final int MSG_DISPATCH_FAILURE = 10006;

    private AcsQueueManager() {
        BSLog.resetLogger();
        final String tagThread = "AcsQueue";
        mainHandler = new Handler(Looper.getMainLooper(), this);
        // Reuses the PlayerService looper when there is one. Otherwise a new thread is started,
        // and its handler is made here (getLooper waits for it), so the first join is not dropped.
        final Looper looper = PlayerService.getInstance().getLooper();
        if (looper == null) {
            LogFacade.logInfo(tagThread, "========AcsQueue looper is null=========");
            workThread = new QueueThread(tagThread);
            workThread.start();
            threadHandler = new Handler(workThread.getLooper(), this);
        } else {
            threadHandler = new Handler(looper, this);
        }
    }

    public static AcsQueueManager getInstance() {
        if (instance == null) {
            synchronized (AcsQueueManager.class) {
                if (instance == null) {
                    instance = new AcsQueueManager();
                }
            }
        }
        return instance;
    }

    public CloudAppQueueListener getListener() {
        return listener;
    }

    /**
     * Removing pending polls first keeps a single polling chain. With index 0, the poll is sent at
     * once. Otherwise, for example with index 4, the queuing callback is updated now and the next
     * getQueue runs 10000 ms later.
     */
    public void startPolling() {
        if (quit) {
            return;
        }
        threadHandler.removeMessages(MSG_POLLING);
        LogFacade.logInfo("AcsQueue", "============polling===========");
        if (queueIndex == 0) {
            threadHandler.sendMessage(threadHandler.obtainMessage(MSG_POLLING, CloudAppRequestManager.getRequest().getBundle()));
        } else {
            threadHandler.sendMessageDelayed(threadHandler.obtainMessage(MSG_POLLING, CloudAppRequestManager.getRequest().getBundle()), 10000);
            sendQueuingMessage();
        }
    }

    /**
     * quit is set before the quit message is posted, so any turn or streaming message already
     * queued is dropped by handleMessage's guard. Removing endQuit stops a pending clear from a
     * recent prepareQueue from undoing this quit.
     */
    public void quitQueue() {
        quit = true;
        threadHandler.removeCallbacks(endQuit);
        playerFragment = null;
        threadHandler.removeMessages(MSG_POLLING);
        LogFacade.logInfo("AcsQueue", "============quitQueue===========");
        threadHandler.obtainMessage(MSG_QUIT_QUEUE).sendToTarget();
    }

    public void refuseQueue() {
        // Drops an unhandled earlier refuse, so one click sequence sends at most one pending
        // refuse.
        threadHandler.removeMessages(MSG_REFUSE);
        LogFacade.logInfo("AcsQueue", "============refusedQueue===========");
        threadHandler.obtainMessage(MSG_REFUSE, CloudAppRequestManager.getRequest().getBundle()).sendToTarget();
    }

    public void attachPlayer(PlayerFragment playerFragment) {
        // Stored before MSG_STREAMING is posted, so prepareStreamBundle sees the fragment and
        // marks the stream as customized.
        this.playerFragment = playerFragment;
        threadHandler.obtainMessage(MSG_STREAMING, CloudAppRequestManager.getRequest().getBundle()).sendToTarget();
    }

    private void postFailure(int code, String msg) {
        // Carries the code in arg1 and the message in obj to the main thread; arg2 is not read.
        mainHandler.obtainMessage(MSG_DISPATCH_FAILURE, code, -1, msg).sendToTarget();
    }

    private void notifyFailure(int code, String msg) {
        if (listener != null)
            listener.onFailure(code, msg);
        CloudAppClientInternal.postFailureToUi(code, msg);
    }

    /**
     * Serves both handlers, so worker cases block the worker and dispatch cases run on the main
     * thread. Any exception becomes a failure callback through handleException. Returning false
     * also calls Handler.handleMessage, which does nothing for these plain handlers.
     */
    @Override
    public boolean handleMessage(Message msg) {
        try {
            Context context = AppContext.getContext();
            LogFacade.logInfo("AcsQueue", "=======handleMessage========" + msg.what);
            // After a quit, no turn, streaming, playing or queue dialog follows.
            if (quit && (msg.what == MSG_TURN || msg.what == MSG_STREAMING || msg.what == MSG_UPDATE_QUEUING
                    || msg.what == MSG_DISPATCH_JOIN || msg.what == MSG_DISPATCH_QUEUING || msg.what == MSG_DISPATCH_TURN
                    || msg.what == MSG_DISPATCH_PLAYING)) {
                // Join, poll, refuse, quit, token check, switch, and the quit, switch and failure
                // dispatches pass through the guard, so quit notices and errors still arrive.
                return true;
            }
            switch (msg.what) {
                case MSG_JOIN_QUEUE:
                    AcsTracer.getInstance().recordLastStatus(AcsTracer.QueueTraceStatus.START);
                    // A saved token is sent with the join so the server can resume the earlier
                    // place. Otherwise the key is removed so that a stale token does not ride
                    // along.
                    if (!TextUtils.isEmpty(queueToken)) {
                        CloudAppRequestManager.getRequest().getBundle().putString("queueToken", queueToken);
                    } else {
                        CloudAppRequestManager.getRequest().getBundle().remove("queueToken");
                    }

                    // The join callback is posted before the blocking start, so the listener hears
                    // about the join while the request runs.
                    postJoinQueue();

                    CloudAppRequestManager.syncRequestBundle(context);
                    CloudAppRequestManager.getRequest().start(context);
                    break;
                case MSG_REFUSE:
                    CloudAppRequestManager.getRequest().refuseQueue(context, CloudAppRequestManager.getRequest().getBundle());
                    break;
                case MSG_POLLING:
                    AcsTracer.getInstance().recordLastStatus(AcsTracer.QueueTraceStatus.QUEUING);
                    CloudAppRequestManager.getRequest().getQueue(context, CloudAppRequestManager.getRequest().getBundle());
                    sendQueuingMessage();
                    break;
                case MSG_TURN:
                    AcsTracer.getInstance().recordLastStatus(AcsTracer.QueueTraceStatus.QUEUE_TURN);
                    AcsTracer.getInstance().recordQueueTurn();
                    final Bundle bundle = (Bundle) msg.obj;
                    // The flag is removed after it is read so it does not stay in the bundle. For
                    // turns that come from a token check, that bundle is the shared request
                    // bundle.
                    boolean isImmediately = bundle != null && bundle.getBoolean("immediately", false);
                    bundle.remove("immediately");

                    postTurnResult(isImmediately);

                    break;
                case MSG_STREAMING:
                    AcsTracer.getInstance().recordLastStatus(AcsTracer.QueueTraceStatus.STREAMING);
                    autoStreamPlayer(context);
                    break;
                case MSG_QUIT_QUEUE_NOTIFY:
                    AcsTracer.getInstance().recordLastStatus(AcsTracer.QueueTraceStatus.QUIT_QUEUE);
                    quitQueueAsync(context);
                    // obj is the notifyListener Boolean from quitQueueNotify; onQuitQueue is
                    // dispatched only when it is true.
                    if (msg.obj != null && (msg.obj instanceof Boolean) && (boolean) msg.obj) {
                        postQuitQueue();
                    }
                    break;
                case MSG_SWITCH_QUEUE:
                    // Quits the current queue at once (the new start drops pending work), then starts
                    // again with the new bundle. Errors are reported to the listener as failures.
                    try {
                        new QuitQueueTask(this, context, CloudAppRequestManager.getRequest().getBundle()).run();
                        startWithBundle(null, (Bundle) msg.obj);
                    } catch (Exception e) {
                        handleException(e);
                        e.printStackTrace();
                    }
                    break;
                case MSG_QUIT_QUEUE:
                    quitQueueAsync(context);
                    break;
                case MSG_CHECK_QUEUE_TOKEN:
                    // On success the queue goes straight to a turn with immediately set to true.
                    // On failure the token is cleared and the queue rejoins, and the join case
                    // then removes queueToken from the bundle.
                    boolean checkQueueTokenSuccess = CloudAppRequestManager.getRequest().checkQueueToken(context, queueToken);
                    AcsTracer.getInstance().recordCheckQueueToken();
                    if (checkQueueTokenSuccess) {
                        sendQueueTurn(CloudAppRequestManager.getRequest().getBundle(), true);
                    } else {
                        queueToken = null;
                        threadHandler.obtainMessage(MSG_JOIN_QUEUE).sendToTarget();
                    }
                    break;
                case MSG_UPDATE_QUEUING:
                    // With no known position there is nothing to show, so no queuing callback is
                    // sent.
                    if (queueIndex == 0)
                        return true;
                    postQueuing();
                    break;
                case MSG_DISPATCH_JOIN:
                    dispatchJoinQueue();
                    break;
                case MSG_DISPATCH_QUEUING:
                    dispatchQueuing();
                    break;
                case MSG_DISPATCH_TURN:
                    final boolean isOnTurnImmediately = (boolean) msg.obj;
                    dispatchQueueTurn(isOnTurnImmediately);
                    break;
                case MSG_DISPATCH_PLAYING:
                    dispatchPlaying();
                    break;
                case MSG_DISPATCH_QUIT:
                    dispatchQuitQueue();
                    break;
                case MSG_DISPATCH_SWITCH:
                    dispatchSwitchQueue((Bundle) msg.obj);
                    break;
                case MSG_DISPATCH_FAILURE:
                    notifyFailure(msg.arg1, (String) msg.obj);
                    break;
            }
        } catch (Exception e) {
            handleException(e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * prepareStreamBundle may open AcsPlayerActivity early for a fast launch before the blocking
     * autoStream request runs.
     */
    void autoStreamPlayer(Context context) {
        final Bundle streamBundle = prepareStreamBundle(playerFragment, CloudAppRequestManager.getRequest().getBundle());
        CloudAppRequestManager.getRequest().autoStream(context);
        // A quit made while the start was under way launches nothing and tells no playing.
        if (!quit) {
            startStreaming(streamBundle);
            postPlaying();
        }
    }


    /**
     * With useQueue false (the default is true), the bundle is streamed directly and no queue
     * state is touched. Only the queued path stores the fragment.
     */
    public void startWithBundle(PlayerFragment playerFragment, Bundle bundle) {
        LogFacade.logInfo("AcsQueue",
                String.format("bundle is %s , current bundle is %s mQueuePkg is %s",
                        bundle.toString(),
                        CloudAppRequestManager.getRequest().getBundle().toString(),
                        this.currentPkg));
        if (!bundle.getBoolean("useQueue", true)) {
            final Bundle streamBundle = prepareStreamBundle(playerFragment, bundle);
            startStreaming(streamBundle);
        } else {
            this.playerFragment = playerFragment;
            prepareQueue(bundle);
        }
    }

    /**
     * A new package while a poll is pending ends here: the poll is removed and the switch goes to
     * the listener, while currentPkg and the request bundle stay as they were. For example,
     * polling "a" and receiving "b" asks the user. If no poll is pending, the old token is dropped
     * and "b" becomes current.
     */
    public void prepareQueue(Bundle bundle) {
        final String pkg = bundle.getString("pkgName", "");
        if (!pkg.equals(this.currentPkg)) {
            if (threadHandler != null && threadHandler.hasMessages(MSG_POLLING)) {
                LogFacade.logInfo("AcsQueue", "switch package callbackSwitchPackage");
                threadHandler.removeMessages(MSG_POLLING);
                postSwitchQueue(bundle);
                return;
            } else {
                LogFacade.logInfo("AcsQueue", "switch package normal");
                queueToken = null;
                currentPkg = pkg;
            }
        }

        // Stored before the join is posted, because the join case reads the request bundle.
        CloudAppRequestManager.getRequest().putBundle(bundle);

        if (threadHandler == null) {
            LogFacade.logInfo("AcsQueue", "mThreadHandler is null");
            return;
        }
        // Drops all pending worker work, including queued QuitQueueTasks, before the join. A quit
        // ends only after the work in hand, so a stopped start's answer still moves nothing.
        threadHandler.removeCallbacksAndMessages(null);
        // Posted between the clear and the join, so quit is reset on the worker after the message
        // in hand and before the new join runs.
        threadHandler.post(endQuit);
        threadHandler.obtainMessage(MSG_JOIN_QUEUE).sendToTarget();
    }

    private void quitQueueAsync(Context context) {
        final Bundle bundle = CloudAppRequestManager.getRequest().getBundle();
        // An empty bundle means no queue was started. useQueue false means the bundle was streamed
        // without a queue, so in both cases there is nothing to quit.
        if (bundle == null || bundle.isEmpty())
            return;
        if (!bundle.getBoolean("useQueue", true))
            return;
        // Posted instead of run inline, so the quit request runs after the current worker message
        // finishes.
        threadHandler.post(new QuitQueueTask(this, context, bundle));
    }

    /**
     * Same as quitQueue, but the attached fragment is kept and the flag decides whether the
     * listener gets onQuitQueue.
     */
    public void quitQueueNotify(boolean notifyListener) {
        quit = true;
        threadHandler.removeCallbacks(endQuit);
        threadHandler.removeMessages(MSG_POLLING);
        LogFacade.logInfo("AcsQueue", "============quitQueue===========");
        threadHandler.obtainMessage(MSG_QUIT_QUEUE_NOTIFY, notifyListener).sendToTarget();
    }

    public void checkQueueToken(Bundle bundle) {
        // The handler checks the stored queueToken against the current request bundle rather than
        // against this argument.
        threadHandler.obtainMessage(MSG_CHECK_QUEUE_TOKEN, bundle).sendToTarget();
    }

    public void setQueueToken(String queueToken) {
        this.queueToken = queueToken;
        LogFacade.logInfo("AcsQueue", "======setQueueToken=====");
    }

    /**
     * Removes pending polls, joins and earlier switches so that only this switch runs. With polls
     * removed, prepareQueue then normally takes the plain package-change branch and adopts the new
     * package.
     */
    public void retryWithBundle(Bundle bundle) {
        threadHandler.removeMessages(MSG_POLLING);
        threadHandler.removeMessages(MSG_JOIN_QUEUE);
        threadHandler.removeMessages(MSG_SWITCH_QUEUE);
        threadHandler.obtainMessage(MSG_SWITCH_QUEUE, bundle).sendToTarget();
    }

    private void postSwitchQueue(Bundle bundle) {
        mainHandler.obtainMessage(MSG_DISPATCH_SWITCH, bundle).sendToTarget();
    }

    private void sendQueuingMessage() {
        LogFacade.logInfo("AcsQueue", "=======sendQueuingMessage=======");
        // Removes any pending update first, so a burst of polls yields at most one waiting queuing
        // callback.
        threadHandler.removeMessages(MSG_UPDATE_QUEUING);
        threadHandler.obtainMessage(MSG_UPDATE_QUEUING).sendToTarget();
    }

    /**
     * Ignored after a quit. Stopping polls and pending queuing updates keeps the UI from going
     * back to the queuing state after the turn. The flag is written into the caller's bundle.
     */
    public void sendQueueTurn(Bundle bundle, boolean immediately) {
        if (quit) {
            return;
        }
        threadHandler.removeMessages(MSG_POLLING);
        threadHandler.removeMessages(MSG_UPDATE_QUEUING);
        bundle.putBoolean("immediately", immediately);
        threadHandler.obtainMessage(MSG_TURN, bundle).sendToTarget();
    }

    private void postTurnResult(boolean isImmediately) {
        mainHandler.obtainMessage(MSG_DISPATCH_TURN, isImmediately).sendToTarget();
    }

    private void postJoinQueue() {
        mainHandler.obtainMessage(MSG_DISPATCH_JOIN).sendToTarget();
    }

    private void postQueuing() {
        mainHandler.obtainMessage(MSG_DISPATCH_QUEUING).sendToTarget();
    }

    private void postQuitQueue() {
        mainHandler.obtainMessage(MSG_DISPATCH_QUIT).sendToTarget();
    }

    private void postPlaying() {
        mainHandler.obtainMessage(MSG_DISPATCH_PLAYING).sendToTarget();
    }

    private void dispatchSwitchQueue(Bundle bundle) {
        if (listener == null) {
            return;
        }
        listener.onSwitchQueue(bundle);
    }

    private void dispatchQuitQueue() {
        if (listener == null) {
            return;
        }
        listener.onQuitQueue(CloudAppRequestManager.getRequest().getBundle());
    }

    private void dispatchPlaying() {
        if (listener == null) {
            return;
        }
        listener.onPlaying();
    }

    private void dispatchQueueTurn(boolean isImmediately) {
        final Bundle bundle = CloudAppRequestManager.getRequest().getBundle();
        // Only "0" means not optimal. A missing optimalType gives "" and so counts as optimal.
        boolean isOptimal = !"0".equals(bundle.getString("optimalType", ""));
        if (listener == null) {
            return;
        }
        listener.onQueueTurn(bundle, isOptimal, isImmediately);
    }

    private void dispatchQueuing() {
        if (listener == null) {
            return;
        }
        listener.onQueuing(CloudAppRequestManager.getRequest().getBundle(), queueIndex);
    }

    private void dispatchJoinQueue() {
        if (listener == null) {
            return;
        }
        listener.onJoinQueue(CloudAppRequestManager.getRequest().getBundle());
    }

    private void startStreaming(Bundle bundle) {
        LogFacade.logInfo("AcsQueue", "[trace] startStreaming ");
        // Sets workmode to 1 in the same bundle before it is handed to PlayerLauncher.
        bundle.putInt("workmode", 1);
        PlayerLauncher.getInstance().launch(bundle);
    }

    private void handleException(Exception e) {
        // Exceptions get this default code unless they are AcsPlayerException, which supplies its
        // own code.
        int errCode = 5021000;
        if (e instanceof AcsPlayerException) {
            errCode = ((AcsPlayerException) e).getCode();
        }
        postFailure(errCode, e.getMessage());
    }

    public void setListener(CloudAppQueueListener listener) {
        this.listener = listener;
    }

    public void setQueueIndex(int queueIndex) {
        LogFacade.logInfo("AcsQueue", "======setQueueIndex=====" + queueIndex);
        this.queueIndex = queueIndex;
    }

    /**
     * Mutates and returns the same bundle. For example, with fastLaunch true and no fragment
     * player, customize is false and AcsPlayerActivity starts immediately. With a fragment that
     * has a player, customize is true and no activity is started.
     */
    Bundle prepareStreamBundle(PlayerFragment playerFragment, Bundle bundle) {
        boolean isFastLaunch = bundle.getBoolean("fastLaunch", false);
        boolean isCustomize = false;
        if (playerFragment != null && playerFragment.getPlayer() != null) {
            isCustomize = true;
        }
        bundle.putBoolean("customize", isCustomize);
        bundle.putString("method", "start");
        if (isFastLaunch && !isCustomize) {
            LogFacade.logInfo("AcsQueue", "====fastLaunch====");
            AcsPlayerActivity.start(bundle);
        }
        return bundle;
    }
}
