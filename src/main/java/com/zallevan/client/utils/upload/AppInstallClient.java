/*
 * Runs one socket connection that carries app-install traffic for the upload code, kept under
 * clientKey in UploadManager's shared static maps and queue. Once the connection is ready, it
 * registers an InstallTransferManager under that key. Binary ack frames go to that manager.
 * "installApk" JSON results settle the matching upload task and notify the UI handler or finish
 * the task with an error. On close, the connection's queued entries, socket client and transfer
 * manager are removed under the same key.
 */
package com.zallevan.client.utils.upload;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.zallevan.client.utils.InstallErrorUtils;
import com.cylara.utils.AppContext;
import com.cylara.utils.LogFacade;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONObject;

import ixdevia.ixdevia.sq.sqch.WsClient;
import ixdevia.ixdevia.ixdevia.FileTransferManager;

class AppInstallClient extends WsClient {

    /**
     * Key shared by socketClients and transferManagers, and compared with each queued entry's
     * "userPhoneId" on close.
     */
    final String clientKey;
    /**
     * Bundle sent as the payload of every success message; each success overwrites its "data"
     * entry.
     */
    final Bundle resultExtras;

    AppInstallClient(String name, String key, Bundle extras) {
        super(name);
        clientKey = key;
        resultExtras = extras;
    }

    @Override
    protected void onReady() {
        // No download directory (null), a 1000 ms callback timeout and a cancel timeout of
        // 2*60*1000 = 120000 ms.
        InstallTransferManager manager = new InstallTransferManager(this, AppContext.getContext(),
                null, 1000L, 2L * 60 * 1000);
        // onBinary and ShortcutCreateTask find the manager through this entry, so it only exists
        // from the moment the connection is ready.
        UploadManager.transferManagers.put(clientKey, manager);
    }

    @Override
    protected void onJsonMessage(JSONObject root) {
        // The base class handles the message first; only then is the action dispatched here.
        super.onJsonMessage(root);
        try {
            // Only "installApk" is acted on; any other action, or a missing one (optString gives
            // ""), falls through to the empty default.
            switch (root.optString("action")) {
                case "installApk": {
                    String result = root.optString("result");
                    String pkgName = root.optString("pkgName");
                    JSONObject taskObj = new JSONObject();
                    UploadManager.UploadTaskInfo task = UploadManager.findTaskByPkg(pkgName);
                    if ("success".equals(result)) {
                        try {
                            if (task == null) {
                                // With no in-memory task, the first snapshot queue entry with the
                                // same pkgName is used; if none matches, taskObj stays an empty
                                // object.
                                for (String s : UploadManager.copyUploadQueue()) {
                                    JSONObject tmpData = new JSONObject(s);
                                    if (pkgName.equals(tmpData.optString("pkgName"))) {
                                        taskObj = tmpData;
                                        break;
                                    }
                                }
                            } else {
                                taskObj = task.toJson();
                            }

                            //缓存保存
                            UploadManager.removeTaskAndRefresh(pkgName, task, taskObj.toString());

                            //此处清除一下云端缓存文件
                            deleteCloudFile(root);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // "data" holds the task's JSON when a task exists, otherwise the matched
                        // queue entry or "{}".
                        resultExtras.putString("data", task == null ? taskObj.toString() : task.toJson().toString());

                        // The message carries code 65280 and the task's listener, or null when no
                        // task was found.
                        Message message = UploadManager.uiCallbackHandler.obtainMessage(65280, task == null ? null : task.listener);
                        message.setData(resultExtras);
                        message.sendToTarget();
                        UploadManager.removeTasksForPkg(pkgName);
                    } else if ("rejected".equals(result)) {
                        // Fixed message handed to finishTask. In this branch and the fail branch
                        // taskObj is still the empty object, because only the success branch fills
                        // it.
                        String msg = "\u5e94\u7528\u5b89\u88c5\u5931\u8d25\uff0c\u9ed1\u540d\u5355\u5e94\u7528\u7981\u6b62\u5b89\u88c5\uff01";
                        UploadManager.finishTask(msg, pkgName, taskObj, task);
                    } else if ("fail".equals(result)) {
                        String msg = "\u5e94\u7528\u5b89\u88c5\u5931\u8d25\uff01";
                        String stderr = root.optString("stderr");
                        if (TextUtils.isEmpty(stderr)) {
                            // Some failures report only on stdout, so it is used whenever stderr
                            // is empty.
                            stderr = root.optString("stdout");
                        }
                        String installFailedCode = InstallErrorUtils.parseInstallError(stderr);
                        if (!TextUtils.isEmpty(installFailedCode)) {
                            // A parsed error code is appended to the message; an empty code leaves
                            // it unchanged.
                            msg += installFailedCode;
                        }
                        LogFacade.logInfo(tag, String.format(" handleInstallFailed  , stdout is %s  , stderr is %s ",root.optString("stdout"),stderr ));
                        // The uploaded file is deleted remotely only for codes that
                        // InstallErrorUtils allows.
                        if (InstallErrorUtils.isCacheDeletable(installFailedCode)) {
                            LogFacade.logInfo(tag, String.format(" deleteCloudCacheFile  , installFailedCode is %s  , root is %s ", installFailedCode,root));
                            deleteCloudFile(root);
                        }
                        UploadManager.finishTask(msg, pkgName, taskObj, task);
                    }
                    // Also runs for any result string other than "success", "rejected" or "fail",
                    // so a known task is still saved and refreshed.
                    if (task != null && !"success".equals(result)) {
                        UploadManager.removeTaskAndRefresh(pkgName, task, task.toJson().toString());
                    }
                    break;
                }
                default:
            }
        } catch (Exception e) {
            // Any failure while processing is printed and not propagated to the socket client.
            e.printStackTrace();
        }
    }

    /**
     * Sends {"action":"deleteFile","filename":...} on this connection. A missing "filename" makes
     * getString throw, and it is rethrown unchecked. In the fail branch the outer catch then takes
     * it, so finishTask there does not run.
     */
    private void deleteCloudFile(JSONObject root) {
        try {
            String filename = root.getString("filename");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "deleteFile");
            jsonObject.put("filename", filename);
            sendText(jsonObject.toString());
        } catch (Throwable tr) {
            throw sneakyThrow(tr);
        }
    }

    @Override
    protected void onClosed(int code, String reason) {
        super.onClosed(code, reason);
        LogFacade.logInfo(tag, " ===onCloseImpl=== ");
        // Only this connection's pending tasks are cleared; other phones' connections keep theirs.
        for (String item : UploadManager.copyUploadQueue()) {
            try {
                if (clientKey.equals(new JSONObject(item).optString("userPhoneId"))) {
                    // Items are removed by value from the live queue while looping over a copy.
                    // Entries that are not valid JSON are printed and skipped.
                    UploadManager.uploadQueue.remove(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Once these are gone, later lookups by this key return null.
        UploadManager.socketClients.remove(clientKey);
        UploadManager.transferManagers.remove(clientKey);
    }

    @Override
    protected void onBinary(ByteBuffer bytes) {
        try {
            // getShort(0) reads the first two bytes at an absolute index, so the buffer's position
            // is unchanged when it is dispatched; the byte order must be set before that read.
            bytes.order(ByteOrder.BIG_ENDIAN);
            short ack = bytes.getShort(0);
            if (FileTransferManager.isAckType(ack)) {
                FileTransferManager ftm = (FileTransferManager) UploadManager.transferManagers.get(clientKey);
                // Frames whose leading short is not an ack type are ignored.
                ftm.dispatch(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown as-is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
