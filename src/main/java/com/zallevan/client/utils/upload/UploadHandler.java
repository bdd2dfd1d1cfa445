/*
 * Delivers upload events on the looper it was built with. UploadManager posts messages whose what
 * code selects one of two things: a reload of pending uploads, or a finish, progress or error
 * callback. The message's obj carries the per-task listener. Each callback goes first to
 * UploadManager.globalListener when one is set. It then goes to the message's own listener only if
 * that is an IRequestListener; otherwise the event is only logged.
 */
package com.zallevan.client.utils.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zallevan.client.api.IRequestListener;
import com.cylara.utils.LogFacade;

/**
 * UploadManager.initUploader builds this handler on the main looper, so every listener callback
 * here runs on the main thread.
 */
class UploadHandler extends Handler {
    UploadHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // This is the listener handed to obtainMessage and may be null; reloaded uploads are
        // resubmitted with a null listener, so only globalListener hears about them.
        Object listener = msg.obj;
        switch (msg.what) {
            case UploadManager.MESSAGE_RELOAD_UPLOADS_WHAT:
                UploadManager.reloadUploads();
                break;
            case UploadManager.UI_CALLBACK_FINISH_WHAT: {
                // The finish payload is the task's JSON string from UploadTaskInfo.toJson.
                String result = msg.getData().getString("data");
                if (UploadManager.globalListener != null) {
                    UploadManager.globalListener.onSuccess(result);
                }
                if (listener == null || !(listener instanceof IRequestListener)) {
                    LogFacade.logInfo(UploadManager.TAG, String.format(" callback onSuccess  %s", listener));
                } else {
                    LogFacade.logInfo(UploadManager.TAG, String.format(" callback onSuccess  %s , result is %s ", listener, result));
                    ((IRequestListener) listener).onSuccess(result);
                }
            }
            break;
            case UploadManager.UI_CALLBACK_PROGRESS_WHAT: {
                // Progress arrives as a float under "data", with the task JSON under
                // "uploadModel"; UploadManager treats 100 or more as complete.
                float progress = msg.getData().getFloat("data");
                String uploadModel = msg.getData().getString("uploadModel");
                if (UploadManager.globalListener != null) {
                    UploadManager.globalListener.onProgress(uploadModel, progress);
                }
                if (listener == null || !(listener instanceof IRequestListener)) {
                    LogFacade.logInfo(UploadManager.TAG, String.format(" callback onProgress  %s", listener));
                } else {
                    LogFacade.logInfo(UploadManager.TAG, String.format(" callback onProgress  %s , result is %s ", listener, progress));
                    ((IRequestListener) listener).onProgress(uploadModel, progress);
                }
            }
            break;
            case UploadManager.UI_CALLBACK_ERROR_WHAT: {
                // The error payload is a JSON string with "message" and an "uploadModel" object,
                // built by UploadManager.sendUiError.
                String errorJson = msg.getData().getString("data");
                if (UploadManager.globalListener != null) {
                    UploadManager.globalListener.onError(errorJson);
                }
                if (listener == null || !(listener instanceof IRequestListener)) {
                    LogFacade.logInfo(UploadManager.TAG, String.format(" callback onError  %s , result is %s ", listener, errorJson));
                } else {
                    LogFacade.logInfo(UploadManager.TAG, String.format(" callback onError  %s , result is %s ", listener, errorJson));
                    ((IRequestListener) listener).onError(errorJson);
                }
            }
            break;
        }
    }

}
