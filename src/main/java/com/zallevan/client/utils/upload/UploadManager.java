/*
 * Uploads app packages and files from this device to a cloud phone. submitUpload validates a
 * request and records it as a JSON string in uploadQueue. It persists that set to
 * SharedPreferences, reports it to the cloud app, and posts an upload job to workerHandler when
 * one exists. submitFile hands the file to the per-phone FileTransferManager and keeps an
 * UploadTaskInfo in uploadTasks under the returned task id. Progress, completion and errors return
 * through onProgressUpdate and sendUiError as messages to uiCallbackHandler, which UploadHandler
 * turns into listener calls. initUploader creates the thread, the UI handler and the phone socket,
 * so it comes before uploads and reload scheduling; reloadUploads resubmits entries persisted
 * earlier.
 */
package com.zallevan.client.utils.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.widget.Toast;

import com.zallevan.client.api.FileMimeType;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.request.CloudAppRequestManager;
import com.zallevan.client.trace.ServiceTrace;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.utils.AppContext;
import com.cylara.utils.CryptoUtils;
import com.cylara.utils.LogFacade;
import com.cylara.utils.StringUtils;
import com.cylara.utils.TaskExecutor;
import com.sq.sdk.zennorio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import ixdevia.launcher.PlayerLauncher;
import player.sdk.cloud.helper.ExtendMessageHandler;
import ixdevia.ixdevia.sq.sqch.WsClient;
import ixdevia.ixdevia.ixdevia.FileTransferManager;

public class UploadManager {

    static final String TAG = "OBSUploader";
    /**
     * Message what codes: the first four are handled by UploadHandler on uiCallbackHandler, and
     * the two worker codes are sent to workerHandler by submitUpload and sendWorkerMessage.
     */
    static final int UI_CALLBACK_FINISH_WHAT = 65280;
    static final int UI_CALLBACK_ERROR_WHAT = 65297;
    static final int UI_CALLBACK_PROGRESS_WHAT = 65314;
    static final int MESSAGE_RELOAD_UPLOADS_WHAT = 65331;
    static final int WORKER_MESSAGE_UPLOAD = 65348;
    static final int WORKER_MESSAGE_WHAT = 65365;
    /**
     * Upper bound on entries in uploadQueue; submitUpload answers with an error callback once the
     * queue already holds this many.
     */
    private static final int FILE_LIMIT = 5;

    /**
     * Shared HTTP client with 30-second connect, write and read timeouts; initUploader limits its
     * dispatcher to one request at a time.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
            .build();
    /**
     * Passed as the bandwidth argument of FileTransferManager.startUpload for each file; being
     * public and mutable, a new value applies to transfers started afterwards.
     */
    public static int uploadBandwidth = 100 * 1000;
    private static HandlerThread uploadThread;
    /**
     * release clears both handlers by setting them to null; callers that read them without a
     * check, such as sendWorkerMessage and scheduleReload, need initUploader and a worker to have
     * set them.
     */
    static Handler workerHandler;
    static Handler uiCallbackHandler;
    /**
     * Receives every finish, progress and error callback in addition to each task's own listener.
     */
    static IRequestListener globalListener;
    /**
     * Queued uploads as JSON strings with userPhoneId, pkgName, session, filePath, saveTargetDir
     * and fileMimeType. Set membership is by whole-string equality, so removal needs the exact
     * text that was added. This set is what saveUploadQueue persists.
     */
    static volatile Set<String> uploadQueue = new HashSet<>();

    /**
     * Active transfers keyed by the task id that FileTransferManager.startUpload returned.
     */
    static Map<String, UploadTaskInfo> uploadTasks = new HashMap<>();

    /**
     * One socket client and one transfer manager per userPhoneId; release closes every client and
     * cancels every manager.
     */
    static ArrayMap<String, WsClient> socketClients = new ArrayMap<>();
    static ArrayMap<String, FileTransferManager> transferManagers = new ArrayMap<>();
    /**
     * Preferences file name built from adapter info; it stays null while adapter info is empty,
     * and then saving and reloading are skipped.
     */
    private static String spName;

    /**
     * 上报安装失败状态
     *
     * @param pkgName 安装包名
     * @param message 错误消息
     */
    public static void sendInstallFailed(String pkgName, String message) {
        // Any exception from building or sending the report is only printed, so callers never see
        // a failure.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("funcName", "install_failed");
            jsonObject.putOpt("pkgName", pkgName);
            jsonObject.putOpt("message", message);
            ExtendMessageHandler.sendCloudAppMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a short message to the user (posted from the upload thread).
     */
    static void showMessage(String message) {
        // Toasts must be shown on the main thread, so the call is posted to a handler on the main
        // looper whatever thread calls this.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show());
    }

    /**
     * Asks the cloud phone to remove the app's icon from its launcher; the forced form also removes
     * an icon the launcher did not add itself.
     */
    public static void removeIcon(String pkgName, String className) {
        sendRemoveIcon(pkgName, className, false);
    }

    public static void removeIconForced(String pkgName, String className) {
        sendRemoveIcon(pkgName, className, true);
    }

    /**
     * Both public forms send the same removeIcon message and differ only in the force flag.
     */
    private static void sendRemoveIcon(String pkgName, String className, boolean force) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("funcName", "removeIcon");
            jsonObject.putOpt("pkgName", pkgName);
            jsonObject.putOpt("className", className);
            jsonObject.putOpt("force", force);
            ExtendMessageHandler.sendCloudAppMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载未完成任务列表，执行继续上传
     */
    public static void reloadUploads() {
        Context context = AppContext.getContext();
        if (TextUtils.isEmpty(spName)) {
            spName = buildSpName();
        }
        if (TextUtils.isEmpty(spName)) {
            LogFacade.logInfo(TAG, " ===== spName is null ==== ");
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // getStringSet returns the null default when the key was never written; in that case the
        // cloud app is asked for its list. An empty stored set means nothing is pending.
        Set<String> reloadList = sharedPreferences.getStringSet("reload_list_key", null);
        if (reloadList == null) {
            requestLocalUploadList();
        } else {
            if (reloadList.isEmpty()) {
                LogFacade.logInfo(TAG, " no reload list");
                return;
            }
            // Each saved entry is resubmitted through submitUpload with its saved session and a
            // null listener.
            reloadPendingUploads(reloadList);
        }
    }

    /**
     * Returns a copy, so callers such as removeUploadByPkg and finishTask can iterate while the
     * real queue is changed.
     */
    public static Set<String> copyUploadQueue() {
        Set<String> currentUploadList = new HashSet<>();
        currentUploadList.addAll(uploadQueue);
        LogFacade.logInfo(TAG, " getCurrentSet = " + currentUploadList.toString());
        return currentUploadList;
    }

    public static Set<String> getUploadQueue() {
        return copyUploadQueue();
    }

    public static void scheduleReload() {
        // Runs reloadUploads 2000 ms later on the main looper; initUploader must have created
        // uiCallbackHandler first.
        uiCallbackHandler.sendEmptyMessageDelayed(MESSAGE_RELOAD_UPLOADS_WHAT, 2000);
    }

    /**
     * Drops pending messages on both handlers and nulls them, closes each socket with a 200 ms
     * timeout, cancels each transfer manager, then empties the in-memory queue. The persisted list
     * is not rewritten here, so a later reloadUploads still finds the saved entries.
     */
    public static void release() {
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }
        if (uiCallbackHandler != null) {
            uiCallbackHandler.removeCallbacksAndMessages(null);
            uiCallbackHandler = null;
        }
        for (String key : socketClients.keySet()) {
            WsClient webSocketClient = socketClients.get(key);
            if (webSocketClient != null) {
                webSocketClient.closeWithTimeout(200);
            }
        }

        for (String key : transferManagers.keySet()) {
            FileTransferManager manager = transferManagers.get(key);
            if (manager != null) {
                manager.cancelAll();
            }
        }
        uploadQueue.clear();
    }

    public static void refreshSpName() {
        // Rebuilds the name unconditionally, unlike the lazy build in reloadUploads and
        // saveUploadQueue, so later saves and reloads use the current adapter info.
        spName = buildSpName();
    }

    private static String buildSpName() {
        String adapterInfo = Utils.getAdapterInfo();
        if (TextUtils.isEmpty(adapterInfo)) {
            return null;
        }
        // Example: adapter info "abc" gives "reload_list_abc", so each adapter value keeps its own
        // pending list.
        return String.format("reload_list_%s", adapterInfo);
    }

    private static void saveUploadQueue() {
        Context context = AppContext.getContext();
        if (TextUtils.isEmpty(spName)) {
            spName = buildSpName();
        }
        if (TextUtils.isEmpty(spName)) {
            LogFacade.logInfo(TAG, " ===== spName is null ==== ");
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        // commit writes synchronously, so the list is stored before syncUploadList reports it to
        // the cloud app.
        sharedPreferences.edit().putStringSet("reload_list_key", uploadQueue).commit();
        syncUploadList();
    }

    /**
     * 上报应用当前上传列表数据
     */
    private static void syncUploadList() {
        try {
            Set<String> uploadList = copyUploadQueue();
            JSONObject jsonObject = new JSONObject();
            JSONArray uploadArray = new JSONArray();

            jsonObject.putOpt("funcName", "syncUploadList");
            if (uploadList != null && !uploadList.isEmpty()) {
                for (String item : uploadList) {
                    uploadArray.put(item);
                }
            }
            // The array goes under "data" as its string form, not as a nested array; an empty
            // queue sends "[]".
            jsonObject.putOpt("data", uploadArray.toString());
            ExtendMessageHandler.sendCloudAppMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void requestLocalUploadList() {
        try {
            JSONObject jsonObject = new JSONObject();

            // Sent only when reloadUploads finds no stored key, asking the cloud app for its
            // record of uploads.
            jsonObject.putOpt("funcName", "getLocalUploadList");
            ExtendMessageHandler.sendCloudAppMessage(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns sourceDir, title and iconPath for a package, taken from the installed app when
     * present, else from the archive at sourceDir. An exception leaves the object partly filled or
     * empty, and callers read it with optString.
     */
    static JSONObject buildAppInfo(Context context, String packageName, String sourceDir) {
        JSONObject appInfo = new JSONObject();
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            if (Utils.isPackageInstalled(context, packageName)) {
                applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            } else {
                // For an uninstalled archive, sourceDir and publicSourceDir are set by hand so
                // loadLabel and loadIcon can read resources from the file. getPackageArchiveInfo
                // returns null for an unparsable file, which lands in the catch with an empty
                // result.
                PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(sourceDir, PackageManager.GET_ACTIVITIES);
                applicationInfo = packageArchiveInfo.applicationInfo;
                if (applicationInfo != null) {
                    applicationInfo.sourceDir = sourceDir;
                    applicationInfo.publicSourceDir = sourceDir;
                }
            }
            if (applicationInfo != null) {
                appInfo.putOpt("sourceDir", applicationInfo.sourceDir);
                appInfo.putOpt("title", applicationInfo.loadLabel(packageManager).toString());
                Drawable icon = applicationInfo.loadIcon(packageManager);
                if (icon != null) {
                    Bitmap iconBitmap = Utils.drawableToBitmap(icon);
                    if (iconBitmap == null) {
                        // Falls back to the default upload icon when the drawable cannot be
                        // converted to a bitmap.
                        iconBitmap = BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.ic_default_upload);
                    }
                    File file = new File(context.getExternalCacheDir() + File.separator + packageName + ".png");
                    // The PNG is cached per package name in the external cache and written only
                    // once, so an existing file is reused even if the app's icon has changed.
                    if (!file.exists()) {
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                    }
                    appInfo.putOpt("iconPath", file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    public static void initUploader(Bundle bundle) {
        // The upload thread and UI handler are created only when missing or dead, so repeated
        // calls reuse them; the socket is opened only when this phone has no client or its client
        // is not open.
        httpClient.dispatcher().setMaxRequests(1);
        if (uploadThread == null || !uploadThread.isAlive()) {
            uploadThread = new UploadThread("OBSUploader");
            uploadThread.start();
        }
        if (uiCallbackHandler == null) {
            uiCallbackHandler = new UploadHandler(Looper.getMainLooper());
        }
        String userPhoneId = bundle.getString("userPhoneId", "");
        if (TextUtils.isEmpty(userPhoneId)) {
            LogFacade.logInfo(TAG, " ==== userPhoneId is null , no handle ==== ");
            return;
        }
        if (socketClients.get(userPhoneId) == null || !socketClients.get(userPhoneId).isOpen()) {
            WsClient webSocketClient = new AppInstallClient(userPhoneId, userPhoneId, bundle);
            try {
                // The query signs a random 10-character token with the current time: sign is the
                // MD5 of t, "&", token, "&" and a fixed suffix. For example, t=1000 and token=abc
                // hash "1000&abc&SIGN_SALT".
                webSocketClient.setKeyStore(JniNative.getKeyStore(), "KEYSTORE_PASSWORD");
                Map<String, String> query = new HashMap<>();
                query.put("token", StringUtils.randomString(10));
                query.put("t", "" + System.currentTimeMillis());
                query.put("sign", CryptoUtils.md5(query.get("t") + "&" + query.get("token") + "&SIGN_SALT"));

                int port = bundle.getInt("aport");
                // The "aport" value is used as is when feature mode is 1 and plus 2 otherwise; for
                // example, 8000 becomes 8000 or 8002.
                if (AcsBackend.getFeatureMode() != 1) {
                    port = port + 2;
                }
                String socketUrl = String.format("wss://%s:%s/" + "setup/lfts", bundle.getString("address"), port);
                webSocketClient.connectWithQuery(socketUrl, query);
                // The client is stored only after connectWithQuery returns without throwing, so
                // after a failed connect the next initUploader call tries again.
                socketClients.put(userPhoneId, webSocketClient);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public static void setGlobalListener(IRequestListener listener) {
        globalListener = listener;
    }

    public static void removeUploadByPkg(String pkgName, String message) {
        // The install_failed report is sent even when nothing matches, and also on a user cancel
        // coming from cancelUpload.
        sendInstallFailed(pkgName, message);
        if (uploadQueue == null) {
            return;
        }
        String removeItem = null;
        Set<String> currentUploadList = copyUploadQueue();
        UploadManager.UploadTaskInfo removeTask = null;
        Iterator<String> iterator = currentUploadList.iterator();
        while (iterator.hasNext()) {
            String item = iterator.next();
            try {
                JSONObject jsonObject = new JSONObject(item);
                // Only the first queued entry for the package is removed; an empty pkgName matches
                // nothing, and entries that are not valid JSON are skipped.
                if (!TextUtils.isEmpty(pkgName) && pkgName.equals(jsonObject.optString("pkgName"))) {
                    removeItem = item;
                    removeTask = uploadTasks.get(jsonObject.optString("userPhoneId"));
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(removeItem)) {
            LogFacade.logInfo(TAG, " remove item is " + removeItem);
            removeTaskAndRefresh(pkgName, removeTask, removeItem);
            LogFacade.logInfo(TAG, " reload list is " + uploadQueue);
        }
    }

    public static void sendWorkerMessage(String data) {
        // Needs workerHandler to be set; it is null before that and after release.
        workerHandler.obtainMessage(WORKER_MESSAGE_WHAT, data).sendToTarget();
    }

    public static void cancelUpload(String pkgName) {
        LogFacade.logInfo(TAG, "cancelUpload " + pkgName + " begin ");
        String cancelTaskId = null;
        if (uploadTasks == null) {
            LogFacade.logInfo(TAG, " mUploadModelMap  is null");
            return;
        }
        if (TextUtils.isEmpty(pkgName)) {
            LogFacade.logInfo(TAG, " pkgName  is null");
            return;
        }
        // Stops the first task whose pkgName matches. Its transfer manager drops it by task id,
        // removeUploadByPkg reports the cancel and clears the queue entry, and then the record
        // leaves uploadTasks. Without a transfer manager for that phone, only the record is
        // removed and the queue entry stays.
        Iterator<String> iterator = uploadTasks.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            UploadManager.UploadTaskInfo value = uploadTasks.get(key);
            if (value != null) {
                if (value.pkgName.equals(pkgName)) {
                    LogFacade.logInfo(TAG, " find cancel pkg is " + value.toJson());
                    FileTransferManager transferManager = transferManagers.get(value.userPhoneId);
                    if (transferManager != null) {
                        LogFacade.logInfo(TAG, " ========== cancel =========" + key);
                        transferManager.removeTask(key);
                        removeUploadByPkg(value.pkgName, " 用户取消上传 ");
                    }
                    cancelTaskId = key;
                    // This break must stay: removeUploadByPkg has already removed this task from
                    // uploadTasks, and advancing the HashMap key iterator after that change would
                    // throw ConcurrentModificationException.
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(cancelTaskId)) {
            LogFacade.logInfo(TAG, " ========== remove =========" + cancelTaskId);
            uploadTasks.remove(cancelTaskId);
        } else {
            LogFacade.logInfo(TAG, String.format(" ====== not found cancel pkg is %s  set is %s ====== ", pkgName, uploadTasks.toString()));
        }
    }

    /**
     * Returns the first task for the package in HashMap iteration order, or null when none
     * matches.
     */
    static UploadTaskInfo findTaskByPkg(String pkgName) {

        Iterator<String> iterator = uploadTasks.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            UploadManager.UploadTaskInfo value = uploadTasks.get(key);
            if (value != null) {
                if (value.pkgName.equals(pkgName)) {
                    return value;
                }
            }
        }
        return null;
    }


    /**
     * Per-transfer record kept in uploadTasks. toJson writes the same keys in the same insertion
     * order as the entry submitUpload adds to uploadQueue, so its string can remove that entry.
     */
    public static class UploadTaskInfo {
        private String userPhoneId;
        String pkgName;
        private long session;
        private String filePath;
        private String saveTargetDir;
        private FileMimeType fileMimeType;
        IRequestListener listener;

        public UploadTaskInfo(String userPhoneId,
                              String pkgName, long session, String filePath, String saveTargetDir, FileMimeType fileMimeType, IRequestListener listener) {
            this.userPhoneId = userPhoneId;
            this.pkgName = pkgName;
            this.session = session;
            this.filePath = filePath;
            this.saveTargetDir = saveTargetDir;
            this.fileMimeType = fileMimeType;
            this.listener = listener;
        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("userPhoneId", userPhoneId);
                jsonObject.putOpt("pkgName", pkgName);
                jsonObject.putOpt("session", session);
                jsonObject.putOpt("filePath", filePath);
                jsonObject.putOpt("saveTargetDir", saveTargetDir);
                jsonObject.putOpt("fileMimeType", fileMimeType.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * Reports the failure and posts an error callback when a task record exists, then removes the
     * queue entry. The entry is found from the task's own JSON, or, when taskInfo is null, by
     * scanning the queue for the package. If that scan finds nothing, the removeModel passed in is
     * used as it is.
     */
    static void finishTask(String message, String pkgName, JSONObject removeModel, UploadTaskInfo taskInfo) {
        sendInstallFailed(pkgName, message);
        if (taskInfo != null) {
            sendUiError(taskInfo, message, taskInfo.listener);
        }
        try {
            if (taskInfo == null) {
                Set<String> currentList = copyUploadQueue();
                for (String item : currentList) {
                    JSONObject jsonObject = new JSONObject(item);
                    if (pkgName.equals(jsonObject.optString("pkgName"))) {
                        removeModel = jsonObject;
                        break;
                    }
                }
            } else {
                removeModel = taskInfo.toJson();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeTaskAndRefresh(pkgName, taskInfo, removeModel.toString());
    }


    /**
     * 上传文件 预备
     */
    public static void upload(final String pkgName, final String filePath, final String dir, final FileMimeType fileMimeType,
                              final IRequestListener listener) {

        Bundle bundle = new Bundle();
        bundle.putAll(PlayerLauncher.getInstance().getBundle2());
        bundle.putString("pkgName", pkgName);
        //接口调用埋点
        ServiceTrace.getInstance().reportPlayerBehavior(bundle, "UploadApp begin", "");


        // A session of -1 makes submitUpload stamp the current time; the phone id is taken from
        // the current request bundle.
        submitUpload(CloudAppRequestManager.getRequest().getBundle().getString("userPhoneId"), pkgName, -1, filePath, dir, fileMimeType, listener, 0);
    }

    /**
     * Order: drop the queue entry, drop the package's task record, then persist and report the
     * shorter queue. The queue changes only if model equals the queued string exactly.
     */
    static void removeTaskAndRefresh(String pkgName, UploadManager.UploadTaskInfo taskInfo, String model) {
        uploadQueue.remove(model);
        removeTasksForPkg(pkgName);
        saveUploadQueue();
        LogFacade.logInfo(TAG, " ======UPLOAD====== " + uploadQueue.toString());
    }

    static void removeTasksForPkg(String pkgName) {
        // At most one record is removed per call: the last match in iteration order.
        String removeId = null;
        Iterator<String> iterator = uploadTasks.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            UploadManager.UploadTaskInfo value = uploadTasks.get(key);
            if (value != null) {
                if (value.pkgName.equals(pkgName)) {
                    removeId = key;
                }
            }
        }
        if (!TextUtils.isEmpty(removeId)) {
            uploadTasks.remove(removeId);
        }
    }

    private static void submitUploadShortcut(String userPhoneId, String pkgName, String filePath, long session, FileMimeType fileMimeType) {
        // Only APK uploads get a shortcut task; any other type does nothing here.
        if (FileMimeType.APK == fileMimeType) {
            submitApkShortcut(userPhoneId, pkgName, filePath, session);
        }
    }


    private static void submitApkShortcut(String userPhoneId, String pkgName, String filePath, long session) {
        // The shortcut task runs on the shared executor, not on the caller's thread.
        TaskExecutor.getInstance().execute(new ShortcutCreateTask(pkgName, filePath, session, userPhoneId));
    }

    private static void submitFile(String userPhoneId, String pkgName, long session, String filePath, String saveTargetDir, FileMimeType fileMimeType, IRequestListener listener, int retryCount) {
        // Sends action, optional dir, pkgName and a fileMd5 of "0" as extra data with the file.
        // The record goes into uploadTasks only when a non-empty task id comes back.
        JSONObject extra = new JSONObject();
        try {
            extra.putOpt("action", fileMimeType.getAction());
            if (!TextUtils.isEmpty(saveTargetDir)) {
                extra.putOpt("dir", saveTargetDir);
            }
            extra.putOpt("pkgName", pkgName);
            extra.putOpt("fileMd5", "0");
            LogFacade.logInfo(TAG, " ======submitFile====== " + extra.toString());
            String taskId = transferManagers.get(userPhoneId).startUpload(filePath, extra, uploadBandwidth);
            if (!TextUtils.isEmpty(taskId)) {
                uploadTasks.put(taskId, new UploadTaskInfo(userPhoneId, pkgName, session, filePath, saveTargetDir, fileMimeType, listener));
            }
        } catch (Exception e) {
            // Any exception here goes straight to the listener on the calling thread, not through
            // uiCallbackHandler, and globalListener is not told. This includes a missing transfer
            // manager for userPhoneId.
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e.toString());
            }
        }

    }

    static void sendUiError(UploadManager.UploadTaskInfo taskInfo, String error, IRequestListener listener) {
        // Only logs when initUploader has not created the UI handler or release has cleared it;
        // otherwise UploadHandler receives the message text and the task JSON.
        if (uiCallbackHandler == null) {
            LogFacade.logInfo(TAG, " UI_CALLBACK_HANDLER is null");
            return;
        }
        Bundle data = new Bundle();

        JSONObject errorJson = new JSONObject();
        try {
            errorJson.putOpt("message", error);
            errorJson.putOpt("uploadModel", taskInfo.toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        data.putString("data", errorJson.toString());
        Message message = uiCallbackHandler.obtainMessage(UI_CALLBACK_ERROR_WHAT, listener);
        message.setData(data);
        message.sendToTarget();
    }

    private static void submitUpload(String userPhoneId, String pkgName, long session, String filePath, String saveTargetDir, FileMimeType fileMimeType, IRequestListener listener, int retryCount) {
        String currentPhoneId = CloudAppRequestManager.getRequest().getBundle().getString("userPhoneId");
        // Drops a request saved for another phone: when both ids are set and differ, the package
        // is removed from the queue with a failure report. An empty id on either side skips this
        // check.
        if (!TextUtils.isEmpty(userPhoneId) && !TextUtils.isEmpty(currentPhoneId) && !userPhoneId.equals(currentPhoneId)) {
            removeUploadByPkg(pkgName, String.format("current userPhoneId %s  not equal  saved userPhoneId %s ", currentPhoneId, userPhoneId));
            return;
        }
        UploadTaskInfo taskInfo = new UploadTaskInfo(userPhoneId, pkgName, session, filePath, saveTargetDir, fileMimeType, listener);
        // Counts every queued entry, reloaded ones included; with 5 queued, a sixth request gets
        // an error callback and is not queued.
        if (uploadQueue.size() >= FILE_LIMIT) {
            //最多支持5个应用同时上传，请稍后再试
            sendUiError(taskInfo, String.format(" 最多支持5个应用同时上传，请稍后再试 ", pkgName), listener);
            return;
        }
        File newFile = new File(filePath);
        // For an APK, blocked packages are rejected first. If the given path is gone, buildAppInfo
        // supplies the installed app's sourceDir as the new path. When that fails too, sourceDir
        // is empty and the existence check below rejects it.
        if (FileMimeType.APK == fileMimeType) {
            if (Utils.isInstallBlocked(pkgName)) {
                sendUiError(taskInfo, String.format(" 应用包名%s在黑名单内，停止上传 ", pkgName), listener);
                return;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                JSONObject appInfo = buildAppInfo(AppContext.getContext(), pkgName, filePath);
                String sourceDir = appInfo.optString("sourceDir");
                LogFacade.logInfo(TAG, String.format(" origin file path %s not found , change to local path  %s ", filePath, sourceDir));
                taskInfo.filePath = sourceDir;
                filePath = sourceDir;
                newFile = new File(filePath);
            }
        }
        if (!new File(filePath).exists()) {
            sendUiError(taskInfo, String.format(" file %s  not found ", filePath), listener);
            return;
        }
        if (newFile.isDirectory()) {
            //不支持文件夹上传，请检查后重试
            sendUiError(taskInfo, String.format(" 不支持文件夹上传，请检查后重试 ", pkgName), listener);
            return;
        }
        if ((FileMimeType.FILES == fileMimeType || FileMimeType.IMAGE == fileMimeType) && TextUtils.isEmpty(saveTargetDir)) {
            //云机文件保存路径不能为空，请检查后重试
            sendUiError(taskInfo, String.format(" 云机文件保存路径不能为空，请检查后重试 ", pkgName), listener);
            return;
        }

        // -1 marks a new request; reloaded entries keep their saved session, so later progress
        // reports carry the original value.
        if (session == -1) {
            session = System.currentTimeMillis();
        }

        // A package already queued is not queued or sent again; for an APK only the shortcut task
        // is resubmitted.
        boolean foundSamePkg = false;
        Set<String> currentUploadList = copyUploadQueue();
        for (String item : currentUploadList) {
            try {
                JSONObject jsonObject = new JSONObject(item);
                if (pkgName.equals(jsonObject.optString("pkgName"))) {
                    foundSamePkg = true;
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long finalSession = session;
        if (foundSamePkg) {
            LogFacade.logInfo(TAG, " pkg has cache queue , no handle " + pkgName);
            submitUploadShortcut(userPhoneId, pkgName, filePath, finalSession, fileMimeType);
            return;
        }

        // Same keys in the same order as UploadTaskInfo.toJson, so later removals by string find
        // this entry; it is persisted and reported before the worker gets the job.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("userPhoneId", userPhoneId);
            jsonObject.putOpt("pkgName", pkgName);
            jsonObject.putOpt("session", session);
            jsonObject.putOpt("filePath", filePath);
            jsonObject.putOpt("saveTargetDir", saveTargetDir);
            jsonObject.putOpt("fileMimeType", fileMimeType.toString());

            uploadQueue.add(jsonObject.toString());
            LogFacade.logInfo(TAG, " ======UPLOAD====== " + uploadQueue.toString());
            saveUploadQueue();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The job travels as Bundle extras with the listener in obj; it is posted only when a
        // worker handler exists, while the queue entry above is kept either way.
        if (workerHandler != null) {
            Message message = workerHandler.obtainMessage();
            message.what = WORKER_MESSAGE_UPLOAD;
            message.obj = listener;
            Bundle data = new Bundle();
            data.putString("userPhoneId", userPhoneId);
            data.putString("pkgName", pkgName);
            data.putString("filePath", filePath);
            data.putLong("session", finalSession);
            data.putString("saveTargetDir", saveTargetDir);
            data.putString("fileMimeType", fileMimeType.toString());
            message.setData(data);
            message.sendToTarget();
        }
        // The APK shortcut task starts alongside the upload, not after it finishes.
        submitUploadShortcut(userPhoneId, pkgName, filePath, finalSession, fileMimeType);

    }

    private static void reloadPendingUploads(Set<String> reloadList) {
        LogFacade.logInfo(TAG, " reload list == " + reloadList.toString());
        for (String item : reloadList) {
            try {
                LogFacade.logInfo(TAG, " start reload " + item);
                JSONObject jsonObject = new JSONObject(item);
                String userPhoneId = jsonObject.optString("userPhoneId");
                String pkgName = jsonObject.optString("pkgName");
                long session = jsonObject.optLong("session");
                String filePath = jsonObject.optString("filePath");
                String saveTargetDir = jsonObject.optString("saveTargetDir");
                // A missing or unknown fileMimeType makes valueOf throw; that entry is skipped and
                // the rest are still resubmitted.
                FileMimeType fileMimeType = FileMimeType.valueOf(jsonObject.optString("fileMimeType"));
                submitUpload(userPhoneId, pkgName, session, filePath, saveTargetDir, fileMimeType, null, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    static void enqueueUpload(String userPhoneId, String pkgName, long session, String filePath, String saveTargetDir, FileMimeType fileMimeType, IRequestListener listener) {
        // Starts the transfer with a retry count of 0.
        submitFile(userPhoneId, pkgName, session, filePath, saveTargetDir, fileMimeType, listener, 0);
    }


    /**
     * APK progress is reported to the cloud app on every call. At 100 or more, non-APK uploads are
     * treated as done: their queue entry is removed and a finish callback is posted. APK entries
     * stay queued at 100.
     */
    static void onProgressUpdate(float progress, UploadTaskInfo taskInfo) {
        LogFacade.logInfo(TAG, " onProgress = " + progress);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("funcName", "update_progress");
            jsonObject.putOpt("userPhoneId", taskInfo.userPhoneId);
            jsonObject.putOpt("pkgName", taskInfo.pkgName);
            jsonObject.putOpt("progress", progress);
            jsonObject.putOpt("session", taskInfo.session);
            jsonObject.putOpt("filePath", taskInfo.filePath);
            jsonObject.putOpt("saveTargetDir", taskInfo.saveTargetDir);
            jsonObject.putOpt("fileMimeType", taskInfo.fileMimeType.toString());

            if (FileMimeType.APK == taskInfo.fileMimeType) {
                ExtendMessageHandler.sendCloudAppMessage(jsonObject.toString());
            }
            if (progress >= 100) {
                // Removing funcName and progress leaves the same keys in the same order as the
                // queued entry, so its string matches for removal.
                jsonObject.remove("funcName");
                jsonObject.remove("progress");
                if (FileMimeType.APK != taskInfo.fileMimeType) {
                    removeTaskAndRefresh(taskInfo.pkgName, taskInfo, jsonObject.toString());
                    Bundle data = new Bundle();
                    data.putString("data", taskInfo.toJson().toString());
                    Message message = uiCallbackHandler.obtainMessage(UI_CALLBACK_FINISH_WHAT, taskInfo == null ? null : taskInfo.listener);
                    message.setData(data);
                    message.sendToTarget();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uiCallbackHandler == null) {
            LogFacade.logInfo(TAG, " UI_CALLBACK_HANDLER is null");
            return;
        }
        // Posted after any finish message on the same handler, so for a non-APK upload listeners
        // see onSuccess before the final onProgress.
        Bundle data = new Bundle();
        data.putFloat("data", progress);
        data.putString("uploadModel", taskInfo.toJson().toString());
        Message message = uiCallbackHandler.obtainMessage(UI_CALLBACK_PROGRESS_WHAT, taskInfo.listener);
        message.setData(data);
        message.sendToTarget();
    }

}
