/*
 * Static entry points that turn each named server call into a RequestTask, run with the app-wide
 * context and answered through the listener. Most calls go through request, which makes a single
 * attempt. setAfkTime and pollCaptureScreenshotUrl instead start a loop count at 0, so RequestTask
 * retries while the answer has no data or the call fails. Each method-name string must name a
 * public IRequestV2 method taking (Context, Bundle), because RequestTask looks it up by
 * reflection; the string, not the Java method name, is what counts, as with "getUserPhoneIP".
 */
package com.zallevan.client.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.AppContext;
import com.cylara.utils.LogFacade;

public final class RequestHelper {
    /**
     * Goes to whichever request getRequest picks right now, so call it after setPlayerType has
     * chosen the player.
     */
    public static final void putRequestBundle(Bundle bundle) {
        CloudAppRequestManager.getRequest().putBundle(bundle);
    }

    public static void notifyScreenshot(Bundle bundle, IRequestListener listener) {
        request(AppContext.getContext(), "notifyScreenshot", bundle, listener);
    }

    public static void roomRightRefresh(Bundle bundle, IRequestListener listener) {
        request(AppContext.getContext(), "roomRightRefresh", bundle, listener);
    }

    public static void deviceRenewal(Bundle bundle, IRequestListener listener) {
        request(AppContext.getContext(), "deviceRenewal", bundle, listener);
    }

    public static void getServiceAlertInfo(Bundle bundle, IRequestListener listener) {
        request(AppContext.getContext(), "getServiceAlertInfo", bundle, listener);
    }

    public static void requestAuthToken(Bundle bundle, IRequestListener listener) {
        LogFacade.logInfo("HttpRequester", "requestTempAuthToken begin ");
        request(AppContext.getContext(), "getAuthToken", bundle, listener);
    }

    public static void deviceDistribute(Bundle bundle, IRequestListener listener) {
        request(AppContext.getContext(), "deviceDistribute", bundle, listener);
    }

    public static void deviceRecycle(Bundle bundle, IRequestListener listener) {
        request(AppContext.getContext(), "deviceRecycle", bundle, listener);
    }

    public static void captureScreenshot(Bundle bundle, IRequestListener listener) {
        request(AppContext.getContext(), "captureScreenshot", bundle, listener);
    }

    public static void roomRightGrant(Bundle bundle, IRequestListener listener) {
        request(AppContext.getContext(), "roomRightGrant", bundle, listener);
    }

    public static void deviceList(Bundle bundle, IRequestListener listener) {
        request(AppContext.getContext(), "deviceList", bundle, listener);
    }

    public static void deviceFreeze(Bundle bundle, IRequestListener listener) {
        request(AppContext.getContext(), "deviceFreeze", bundle, listener);
    }

    public static void getUserPhoneIp(Bundle bundle, IRequestListener listener) {
        request(AppContext.getContext(), "getUserPhoneIP", bundle, listener);
    }

    public static void queryConfigInfo(Bundle bundle, IRequestListener listener) {
        request(AppContext.getContext(), "queryConfigInfo", bundle, listener);
    }

    public static void setAfkTime(Bundle bundle, IRequestListener listener) {
        // Attempts with loop counts 0 through 3 may each retry, so this makes up to five attempts,
        // 500 ms apart.
        launchTask(AppContext.getContext(), "setAFKTime", bundle, listener, 0, 3, 500L);
    }

    public static void pollCaptureScreenshotUrl(final Bundle bundle, final IRequestListener listener, int maxCount, long waitMillis) {
        LogFacade.logInfo("HttpRequester", " --- pollingGetCaptureScreenshotUrl begin ----");
        // -1 selects the default polling limits
        int maxLoopCount = -1 == maxCount ? 60 : maxCount;
        long onceWait = -1L == waitMillis ? 1000L : waitMillis;
        // With the defaults, attempts numbered 0 through 60 may retry, giving up to 62 attempts
        // 1000 ms apart, about a minute of waiting.
        launchTask(AppContext.getContext(), "getCaptureScreenshotUrl", bundle, listener, 0, maxLoopCount, onceWait);
    }

    /**
     * Every attempt, retries included, passes through here, so the secret key is set again from
     * the bundle before each one; a fresh task is built each time because an AsyncTask can execute
     * only once.
     */
    static void launchTask(final Context context, final String methodName, final Bundle bundle, final IRequestListener listener, final int loopCount, final int maxLoopCount, final long onceWait) {
        Utils.setSecretKey(bundle.getString("secretKey"));
        (new RequestTask(methodName, loopCount, maxLoopCount, onceWait, context, bundle, listener)).execute();
    }

    /**
     * An unmatched or null type leaves the name empty, and then nothing is sent and the listener
     * is never called.
     */
    public static void requestShareApi(CloudShareApiType type, Bundle bundle, IRequestListener listener) {
        String methodName = "";
        if (type == CloudShareApiType.SHARE_API_TYPE_AVAILABLE_DEVICES) {
            methodName = "getAvailableDevices";
        } else if (type == CloudShareApiType.SHARE_API_TYPE_DEVICE_SHARING_LIST) {
            methodName = "getDevicesShareList";
        } else if (type == CloudShareApiType.SHARE_API_TYPE_CHECK_RECONNECT) {
            methodName = "getShareDevicesReconnect";
        } else if (type == CloudShareApiType.SHARE_API_TYPE_CREATE_SHARE) {
            methodName = "createShare";
        } else if (type == CloudShareApiType.SHARE_API_TYPE_BE_SHARED) {
            methodName = "getShearedDevices";
        } else if (type == CloudShareApiType.SHARE_API_TYPE_SHARING_LIST) {
            methodName = "getSharingDevices";
        } else if (type == CloudShareApiType.SHARE_API_TYPE_END_SHARE) {
            methodName = "finishShare";
        }

        if (!TextUtils.isEmpty(methodName)) {
            request(AppContext.getContext(), methodName, bundle, listener);
        }

    }

    public static void getInstallBlackList(Bundle bundle, IRequestListener listener) {
        request(AppContext.getContext(), "getInstallBlackList", bundle, listener);
    }

    // a loop count of -1 runs the request once without retries
    private static void request(Context context, String methodName, Bundle bundle, IRequestListener listener) {
        launchTask(context, methodName, bundle, listener, -1, 0, 1000L);
    }
}
