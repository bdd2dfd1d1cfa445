/*
 * Handles messages for the upload worker handler. Code 0xff44 carries an upload request: its
 * fields are in the Bundle and its listener in obj, and they are passed to
 * UploadManager.enqueueUpload. Code 0xff55 shows the String in obj. Other codes are ignored. It
 * always returns false, so the Handler's own handleMessage also runs.
 */
package com.zallevan.client.utils.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.cylara.utils.LogFacade;

class UploadMessageCallback implements Handler.Callback {

    final UploadThread thread;

    UploadMessageCallback(UploadThread ut) {
        thread = ut;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0xff44: {
                try {
                    Bundle data = msg.getData();
                    LogFacade.logInfo("OBSUploader", " ===handleMessage== " + data.toString());
                    String userPhoneId = data.getString("userPhoneId");
                    String pkgName = data.getString("pkgName");
                    // getLong gives 0 when "session" is absent.
                    long session = data.getLong("session");
                    String filePath = data.getString("filePath");
                    String saveTargetDir = data.getString("saveTargetDir");
                    // valueOf throws for a null or unknown name. The catch below then drops the
                    // request without enqueuing it.
                    FileMimeType fileMimeType = FileMimeType.valueOf(data.getString("fileMimeType"));
                    UploadManager.enqueueUpload(userPhoneId, pkgName,
                            session, filePath, saveTargetDir, fileMimeType,
                            (IRequestListener) msg.obj
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 0xff55: {
                UploadManager.showMessage((String) msg.obj);
                break;
            }
        }
        return false;
    }

}
