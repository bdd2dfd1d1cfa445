/*
 * Handler callback that turns player and service messages into calls on CloudAppClientInternal.
 * Each message code maps to one notify call, and some codes fall back to a default value when obj
 * is null. Nothing is dispatched unless a host callback is set, and codes not listed are ignored.
 * The method always returns false, so no message is reported as consumed.
 */
package com.zallevan.client.player;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cylara.utils.AppContext;
import com.cylara.utils.LogFacade;
import com.sq.sdk.zennorio.R;

import org.json.JSONObject;

 class PlayerMessageHandler  implements Handler.Callback {

    @Override
    public boolean handleMessage(Message message) {
        // Without a host callback, every message is dropped here, a termination included.
        if (CloudAppClientInternal.getCallback() != null) {
            switch (message.what) {
                case 1201:
                    Object obj = message.obj;
                    int i = message.arg1;
                    // Code 7001 is only logged here, because the 7001 case reports it. Other codes
                    // reach the host and terminate only when no session is up (a refused launch: the
                    // player idle, or only set up, as a share's launch leaves it):
                    // a session's own error terminates it and then retries or stops, and the
                    // termination's own 1201 finds it stopped. Otherwise it only logs.
                    if (7001 != i) {
                        LogFacade.logInfo("CloudAppClientInternal",
                                String.format("===handleTermination code is %s , message is %s== retrying is %s  setup state is %s ",
                                        i, obj, RetryHelper.getInstance().isRetrying(), PlayerService.getInstance().isPaused2()));
                        if (!PlayerService.getInstance().isReady() && (PlayerService.getInstance().isIdle() || PlayerService.getInstance().getState() == 1)
                                && !PlayerService.stopped.get() && !RetryHelper.getInstance().isRetrying()) {
                            // A null obj is passed to the host as an empty message.
                            // terminate2(false) then ends the session after the host has been
                            // told.
                            PlayerService.getInstance().uiPostTermination(i, obj == null ? "" : String.valueOf(obj));
                            PlayerService.getInstance().terminate2(false);
                            break;
                        }
                    } else {
                        LogFacade.logInfo("CloudAppClientInternal", "MSGID_UI_TERMINATE -> MSGID_UI_PAUSE_TIMEOUT has callback not do sth.");
                        break;
                    }
                    break;
                case 1206:
                    CloudAppClientInternal.dispatchProfileObject(message.obj);
                    break;
                case 1208:
                    CloudAppClientInternal.parseResolution(message.obj.toString());
                    break;
                case 1210:
                    // arg1 is turned into the orientation flag by toBooleanFlag.
                    CloudAppClientInternal.notifyOrientationChange(CloudAppClientInternal.toBooleanFlag(message.arg1));
                    break;
                case 1217:
                    CloudAppClientInternal.notifyExitConfirm();
                    break;
                case 7000:
                    LogFacade.logInfo("CloudAppClientInternal", "MSGID_UI_PAUSE_TIMEOUT callbackFailure");
                    CloudAppClientInternal.notifyFailure(5021017, AppContext.getContext().getResources().getString(R.string.background_timeout));
                    break;
                case 7001:
                    Object obj2 = message.obj;
                    // When obj is null, the poor_network string resource becomes the failure text;
                    // otherwise obj's own text is used.
                    CloudAppClientInternal.notifyFailure(5021019, obj2 == null ? AppContext.getContext().getResources().getString(R.string.poor_network) : obj2.toString());
                    break;
                case 30000:
                    CloudAppClientInternal.notifySuccess();
                    break;
                case 30001:
                    CloudAppClientInternal.notifyTerminated();
                    break;
                case 30002:
                    // arg1 is the failure code, and obj must be a String or null. Any other type
                    // throws ClassCastException out of this method.
                    CloudAppClientInternal.notifyFailure(message.arg1, (String) message.obj);
                    break;
                case 30003:
                    CloudAppClientInternal.handleExtMessage(null, (String) message.obj);
                    break;
                case 30004:
                    CloudAppClientInternal.notifyExpiredTick(null, (Long) message.obj);
                    break;
                case 30005:
                    CloudAppClientInternal.notifyRoomInfoUpdate((String) message.obj);
                    break;
                case 30007:
                    CloudAppClientInternal.notifyUserIdle();
                    break;
                case 30009:
                    CloudAppClientInternal.notifyScreenshotUpdate((String) message.obj);
                    break;
                case 30012:
                    CloudAppClientInternal.notifyScreenshotAuthFailed((String) message.obj);
                    break;
                case 30013:
                    CloudAppClientInternal.notifyScreenshotFailed((String) message.obj);
                    break;
                case 30014:
                    Object obj3 = message.obj;
                    // A null obj reports RetryHelper's last retry code; otherwise obj must be an
                    // Integer.
                    CloudAppClientInternal.notifyRetry(obj3 == null ? RetryHelper.getInstance().getLastRetryCode() : ((Integer) obj3).intValue());
                    break;
                case 300060:
                    CloudAppClientInternal.notifyAcquireCtrl((String) message.obj);
                    break;
                case 300061:
                    CloudAppClientInternal.notifyPermissionRequest((String) message.obj);
                    break;
                case 300070:
                    CloudAppClientInternal.notifyPermissionResult((String) message.obj);
                    break;
                case 300080:
                    CloudAppClientInternal.notifyHttpResponse((String) message.obj);
                    break;
                case 300090:
                    try {
                        Object obj4 = message.obj;
                        // A null or empty result counts as a reboot failure with a fixed text.
                        // Otherwise the JSON must carry code 1 for success, which passes the whole
                        // JSON on. Any other or missing code passes the message field instead,
                        // which optString returns as empty when it is absent.
                        if (obj4 == null || TextUtils.isEmpty(obj4.toString())) {
                            CloudAppClientInternal.notifyRebootFailed("重启失败");
                        } else {
                            JSONObject jsonObject = new JSONObject(message.obj.toString());
                            if (1 == jsonObject.optInt("code", -1)) {
                                CloudAppClientInternal.notifyRebootSuccess(jsonObject.toString());
                            } else {
                                String optString = jsonObject.optString("message");
                                CloudAppClientInternal.notifyRebootFailed(optString);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Unparsable JSON reports a failure carrying the parse exception's
                        // message.
                        CloudAppClientInternal.notifyRebootFailed(e.getMessage());
                    }
                    break;
            }

            return false;
        }
        return false;

    }
}
