/*
 * Posts runnables to the main thread, with an optional delay, through one Handler bound to the
 * main Looper. The handler is created when the class loads and again in getInstance if it is null.
 * postToUi logs and drops the runnable instead of throwing when no handler exists.
 */
package ixdevia.launcher;

import android.os.Handler;
import android.os.Looper;

import com.cylara.utils.LogFacade;

public class UiPoster {
    private static volatile UiPoster instance;
    private static Handler handler;

    static {
        UiPoster.handler = new Handler(Looper.getMainLooper());
    }

    private UiPoster() {
        super();
    }

    public static UiPoster getInstance() {
        if(UiPoster.instance == null) {
            synchronized(UiPoster.class) {
                if(UiPoster.instance == null) {
                    UiPoster.instance = new UiPoster();
                }
            }
        }

        if(UiPoster.handler == null) {
            UiPoster.handler = new Handler(Looper.getMainLooper());
        }

        return UiPoster.instance;
    }

    public void postToUi(Runnable runnable, long delayMillis) {
        if(UiPoster.handler == null) {
            LogFacade.logInfo("UILauncher", " mUiHandler is null ");
            return;
        }

        // The delay is in milliseconds; 0 queues the runnable to run on the main thread as soon as
        // the queue reaches it.
        UiPoster.handler.postDelayed(runnable, delayMillis);
    }
}
