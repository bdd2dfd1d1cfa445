/*
 * Tracks whether the app is in the foreground using activity lifecycle callbacks, and runs a
 * periodic report Timer. Each tick adds minutes to onlineDuration and, for a non-adult user, asks
 * the server whether play may continue. A pause with no resume within 500 ms marks the app as
 * backgrounded and starts a one-shot 60 s countdown that stops the report timer. Returning to the
 * foreground cancels that countdown and restarts reporting if it had been stopped and is still
 * enabled. init must run once with the Application, and startReportTimer must have run for the
 * countdown to start. The timer methods synchronize on the single instance.
 */
package com.xh.sdk.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.LogUtil;
import com.xh.sdk.SDKManager;
import com.xh.sdk.bean.IdAuthPping;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.DialogManager;

import java.util.Timer;
import java.util.TimerTask;

public class ReportOnlineDurationUtil {
    /**
     * Grace period in ms between a pause and treating the app as backgrounded. It lets one
     * activity pause and another resume without that counting as leaving the app.
     */
    public static final int CHECK_DELAY = 500;
    /**
     * Time in the background, 60 s, before reporting stops.
     */
    public static final int MONITOR_INTERVAL = 60000;

    /**
     * Volatile so that getInstance's double-checked locking publishes a fully built instance.
     */
    public static volatile ReportOnlineDurationUtil instance = null;

    public Timer reportTimer = null;
    /**
     * Minutes per tick. It is both the report period and the amount added to onlineDuration each
     * tick.
     */
    public long timeIntervalLimit = 3;
    public long onlineDuration = 0;

    public Timer monitorTimer = null;//监听时长
    /**
     * Set by stopReportTimer and read on resume. It starts false, so the first resume does not
     * start reporting.
     */
    public boolean mReportTimerStopped = false;
    public boolean isReportTimerAvailable = true;

    public boolean mForeground = false;
    public boolean mPaused = true;
    public Handler mHandler = new Handler();
    /**
     * Pending background check, kept so that a later pause or resume can cancel it.
     */
    public Runnable mCheck;

    public static ReportOnlineDurationUtil getInstance() {
        if (instance == null) {
            synchronized (ReportOnlineDurationUtil.class) {
                if (instance == null) {
                    instance = new ReportOnlineDurationUtil();
                }
            }
        }
        return instance;
    }


    /**
     * Each call registers another callback, so it should run once. A failure to register is
     * swallowed.
     */
    public void init(Application app) {
        try {
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    mPaused = false;
                    // True on the first resume and after a background check has cleared
                    // mForeground.
                    boolean wasBackground = !mForeground;
                    mForeground = true;

                    // Cancels the check, so a pause followed by a resume within 500 ms never
                    // counts as background.
                    if (mCheck != null)
                        mHandler.removeCallbacks(mCheck);

                    if (wasBackground) {
                        stopMonitorTimer(activity);
                        // Restarts only if the report timer was stopped and reporting is still
                        // enabled.
                        if (mReportTimerStopped && isReportTimerAvailable) {
                            mReportTimerStopped = false;
                            startReportTimer(activity);
                        }
                    }
                }

                @Override
                public void onActivityPaused(final Activity activity) {
                    mPaused = true;

                    if (mCheck != null)
                        mHandler.removeCallbacks(mCheck);

                    // For example, a pause at t=0 with no resume leaves both flags true at t=500
                    // ms. The app is then marked backgrounded and the 60 s countdown begins.
                    mHandler.postDelayed(mCheck = new Runnable() {
                        @Override
                        public void run() {
                            if (mForeground && mPaused) {
                                if (reportTimer != null || monitorTimer != null) {
                                }
                                mForeground = false;
                                startMonitorTimer();
                            }
                        }
                    }, CHECK_DELAY);

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        } catch (Exception e) {
        }
    }

    public void setReportTimerAvailable(boolean isReportTimerAvailable) {
        this.isReportTimerAvailable = isReportTimerAvailable;
    }

    /**
     * The period is read only when startReportTimer schedules. Ticks already scheduled still add
     * the new value to onlineDuration.
     */
    public void setTimeIntervalLimit(long timeIntervalLimit) {
        this.timeIntervalLimit = timeIntervalLimit;
    }

    /**
     * Starts only while a report timer exists and no countdown is pending. The countdown runs
     * once, after 60 s.
     */
    public synchronized void startMonitorTimer() {
        try {
            if (reportTimer != null && monitorTimer == null) {
                LogUtil.d("ReportOnlineDurationUtil...startMonitorTimer");
                // Kept in a local so the task can check that it is still the current countdown.
                final Timer timer = new Timer();
                monitorTimer = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (ReportOnlineDurationUtil.this) {
                            // Skips when this countdown was cancelled or replaced meanwhile.
                            if (monitorTimer == timer) {
                                stopReportTimer();
                            }
                        }
                    }
                }, MONITOR_INTERVAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void stopMonitorTimer(Activity activity) {
        try {
            if (monitorTimer != null) {
                LogUtil.d("ReportOnlineDurationUtil...stopMonitorTimer");
                // Cancelling discards the countdown before it fires, so the report timer keeps
                // running.
                monitorTimer.cancel();
                monitorTimer = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void startReportTimer(final Context context) {
        LogUtil.d("ReportOnlineDurationUtil...startReportTimer");
        // Ensures at most one report timer, replacing any that is already running.
        stopReportTimer();
        //针对未成年做防沉迷，每隔timeIntervalLimit分钟上报一次时长
        TimerTask activateTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread. The interval is added before the adult check, so the
                // last tick is counted as well.
                onlineDuration += timeIntervalLimit;
                LogUtil.d("ReportOnlineDurationUtil...onlineDuration: " + onlineDuration);
                if (SDKManager.getInstance().isAdult()){
                    LogUtil.d("ReportOnlineDurationUtil...stopUploadTouristStatusTimer: tourist has been an adult");
                    // Cancelling from within its own task makes this run the timer's last.
                    stopReportTimer();
                    return;
                } else {
                    // Only a success code updates SDKManager. When enter_game is false, open
                    // dialogs are closed and the server's message is shown. Errors are ignored and
                    // the timer keeps running.
                    HttpApi.idAuthPping(new CallBack<IdAuthPping>() {
                        @Override
                        public void onSuccess(final IdAuthPping idAuthPping) {
                            if (idAuthPping != null && idAuthPping.code == SDKConstants.Codes.success) {
                                SDKManager.getInstance().setIdAuthPping(idAuthPping);
                                if (!idAuthPping.data.enter_game){
                                    DialogStack.closeAll(SDKManager.getInstance().getGameActivity());
                                    DialogManager.getInstance().showDurationTips(idAuthPping.data.msg);
                                }
                            }
                        }
                        @Override
                        public void onError(String message) {
                        }
                    });
                }
            }
        };

        reportTimer = new Timer();
        // First run after one interval, then every interval. An interval of zero or less (which
        // Timer.schedule would reject) falls back to the default of 3 minutes.
        long period = (timeIntervalLimit > 0 ? timeIntervalLimit : 3) * 60 * 1000;
        reportTimer.schedule(activateTask, period, period);
    }

    public synchronized void stopReportTimer() {
        if (reportTimer != null) {
            LogUtil.d("ReportOnlineDurationUtil...stopReportTimer");
            // Only when a timer existed are its queued tasks dropped, the timer cancelled and the
            // stopped flag set, so the next return to the foreground can restart it.
            reportTimer.purge();
            reportTimer.cancel();
            reportTimer = null;
            mReportTimerStopped = true;
        }
    }


    public static boolean hasShownRemainingDialog = false;

   public static boolean hasShownRestDurationDialog = false;

    public static int status = 0;
}
