/*
 * Runnable that looks up a package's title and icon path, then uploads the icon file through the
 * transfer manager registered under connKey. The JSON header it sends has action "createShortcut"
 * and carries the package, app name and session. If no manager is registered for that key, it only
 * logs.
 */
package com.zallevan.client.utils.upload;

import com.cylara.utils.AppContext;
import com.cylara.utils.LogFacade;

import org.json.JSONObject;

import ixdevia.ixdevia.ixdevia.FileTransferManager;

class ShortcutCreateTask implements Runnable {

    final String userPhoneId;
    final long session;
    final String connKey;
    final String pkgName;

    ShortcutCreateTask(String pkg, String userId, long session, String con) {
        pkgName = pkg;
        userPhoneId = userId;
        this.session = session;
        connKey = con;
    }

    @Override
    public void run() {
        // Called outside the try, so exceptions from buildAppInfo escape run.
        JSONObject appInfo = UploadManager.buildAppInfo(AppContext.getContext(), pkgName, userPhoneId);
        try {
            String appName = appInfo.optString("title");
            String iconPath = appInfo.optString("iconPath");
            JSONObject root = new JSONObject();
            root.putOpt("action", "createShortcut");
            root.putOpt("pkgName", pkgName);
            root.putOpt("appName", appName);
            root.putOpt("session", session);
            LogFacade.logInfo("OBSUploader", " submitFile == " + root);
            // Looked up when the task runs, so a connection closed in the meantime yields null
            // here.
            FileTransferManager lfts = (FileTransferManager) UploadManager.transferManagers.get(connKey);
            if(lfts == null) {
                LogFacade.logInfo("OBSUploader", " mLfts is null ");
            } else {
                // The upload is throttled to the shared UploadManager.uploadBandwidth value.
                lfts.startUpload(iconPath, root, UploadManager.uploadBandwidth);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
