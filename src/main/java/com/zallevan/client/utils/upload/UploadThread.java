/*
 * HandlerThread that publishes UploadManager.workerHandler as soon as its looper exists, so
 * messages posted there run UploadMessageCallback on this thread.
 */
package com.zallevan.client.utils.upload;

import android.os.Handler;
import android.os.HandlerThread;

import com.cylara.utils.LogFacade;

class UploadThread extends HandlerThread {

    UploadThread(String name) {
        super(name);
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        UploadManager.workerHandler = new Handler(this.getLooper(), new UploadMessageCallback(this));
    }

    @Override
    public void run() {
        super.run();
        // super.run() loops until the looper quits, so this is logged only after the thread stops.
        LogFacade.logInfo("OBSUploader", " ===running== ");
    }

}
