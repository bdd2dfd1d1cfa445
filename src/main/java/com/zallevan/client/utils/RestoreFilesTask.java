/*
 * Downloads an app-restore archive off the main thread and reports the outcome to the callback
 * from CloudAppClientInternal. If the player is playing, doInBackground first starts a storage
 * backup and waits for it to finish. It then requests a download URL, downloads the archive to the
 * bundle's restore path, and rewrites the archive without its data/local entries. A non-null
 * returned path reaches onPostExecute. Each failure is sent through publishProgress as a code and
 * message pair, which onProgressUpdate hands to the failure callback.
 */
package com.zallevan.client.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.player.PlayerService;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.request.CloudAppRequestManager;
import com.zallevan.client.request.IRequest;
import com.cylara.utils.AppContext;
import com.cylara.utils.HttpHelper;
import com.cylara.utils.LogFacade;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONObject;

class RestoreFilesTask extends AsyncTask<Object, Object, String> {
    final Bundle params;

    RestoreFilesTask(Bundle params) {
        this.params = params;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        CloudAppClient.Callback client = CloudAppClientInternal.getCallback();
        if (client != null) {
            Bundle bundle = new Bundle();
            bundle.putAll(params);
            // The copy, not params itself, loses roomSession, so the session value is never passed
            // to the failure callback.
            bundle.remove("roomSession");
            // values[0] is a String server code, an int HTTP status or an int error code, so
            // String.valueOf turns each into text.
            client.onRestoreFilesDownloadFailure(bundle, String.valueOf(values[0]), (String) values[1]);
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // Every failure path returns null and has already been reported through onProgressUpdate,
        // so there is nothing more to do here.
        if (TextUtils.isEmpty(path)) {
            LogFacade.logInfo("Utils", "path is null");
            return;
        }
        CloudAppClient.Callback client = CloudAppClientInternal.getCallback();
        if (client != null) {
            client.onRestoreFilesDownloadComplete(path);
        } else {
            LogFacade.logInfo("Utils", "callback is null");
        }
    }

    @Override
    protected String doInBackground(Object... args) {
        IRequest request = CloudAppRequestManager.getRequest();
        request.putBundle(params);
        try {
            boolean needBackup = PlayerService.getInstance().isPlaying();
            Context ctx = AppContext.getContext();
            String roomSession = params.getString("roomSession");
            // The backup step runs only while PlayerService reports playing; otherwise the
            // download starts at once.
            if (needBackup) {
                request.batchStorage(ctx, roomSession, params);
                boolean backupState = false;
                // Polls with no pause until getBackupSate returns true, which keeps this
                // background thread busy until the backup completes.
                while (!backupState) {
                    backupState = request.getBackupSate(ctx, roomSession, params);
                }
            }
            String data = request.getDownloadUrl(AppContext.getContext(), params);
            JSONObject json = new JSONObject(data);
            String code = json.optString("code");
            // Any code other than "1" counts as a failure, including a missing code, for which
            // optString returns an empty string.
            if (!"1".equals(code)) {
                publishProgress(code, json.optString("message"));
                return null;
            }
            String url = json.optString("data");
            String path = params.getString("appBackupFileRestorePath");
            HttpHelper.HttpResponse response = HttpHelper.downloadTo(url, 20000, new File(path), new HashMap<String, String>());
            LogFacade.logInfo("Utils", response.statusCode + "");
            if (HttpURLConnection.HTTP_OK == response.statusCode) {
                File file = new File(path);
                if (!file.exists() && file.mkdirs()) {
                    file.createNewFile();
                }
                if (file.exists()) {
                    // The scratch folder sits beside the archive, so the archive path needs a
                    // parent folder.
                    File unCompressTmp = new File(file.getParent() + "/unCompress_tmp");
                    if (!unCompressTmp.exists()) {
                        unCompressTmp.mkdirs();
                    }
                    // Unpacks the archive, deletes the data/local subtree, repacks the remaining
                    // top-level entries over the same archive path, and then removes the scratch
                    // folder.
                    ZipUtils.decompress(file.getAbsolutePath(), unCompressTmp);
                    Utils.deleteRecursively(new File(unCompressTmp.getAbsolutePath() + "/data/local"));
                    ZipUtils.compress(file.getAbsolutePath(), new File(unCompressTmp.getAbsolutePath()).listFiles());
                    Utils.deleteRecursively(new File(unCompressTmp.getAbsolutePath()));
                }
                LogFacade.logInfo("Utils", "return path " + path);
                return path;
            }
            // A non-200 status, for example 404, is reported as the code with a fixed message.
            publishProgress(response.statusCode, "http download request failure");
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions other than AcsPlayerException are reported under the fixed code 5021000.
            publishProgress(e instanceof AcsPlayerException ? ((AcsPlayerException) e).getCode() : 5021000, e.getMessage());
        }
        return null;
    }
}
