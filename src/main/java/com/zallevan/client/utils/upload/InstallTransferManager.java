/*
 * Transfer manager bound to one AppInstallClient. It sends its outgoing buffers through the socket
 * client registered under that client's key. Transfer callbacks, keyed by the local file path, are
 * turned into UploadManager task updates: progress percentages, a final 100 with a success trace,
 * or a UI error, queue removal and a failure trace. Every callback calls the base implementation
 * first and swallows its own exceptions.
 */
package com.zallevan.client.utils.upload;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallevan.client.trace.ServiceTrace;
import com.cylara.utils.LogFacade;

import java.io.File;
import java.nio.ByteBuffer;

import ixdevia.ixdevia.sq.sqch.WsClient;
import ixdevia.ixdevia.ixdevia.FileTransferManager;
import ixdevia.launcher.PlayerLauncher;

class InstallTransferManager extends FileTransferManager {

    final AppInstallClient installClient;

    InstallTransferManager(AppInstallClient client, Context context, File downloadDestDir, long callbackTimeout, long cancelTimeout) {
        super(context, downloadDestDir, callbackTimeout, cancelTimeout);
        installClient = client;
    }

    @Override
    public boolean sendBuffer(ByteBuffer message) {
        ((WsClient) UploadManager.socketClients.get(installClient.clientKey)).sendBytes(message);
        return true;
    }

    @Override
    public void onFinish(String filePath, String saveFile, String remoteFile) {
        super.onFinish(filePath, saveFile, remoteFile);
        try {
            // uploadTasks is keyed by local file path; when no task matches, only the trace and
            // log run.
            UploadManager.UploadTaskInfo task = (UploadManager.UploadTaskInfo) UploadManager.uploadTasks.get(filePath);
            if (task != null) {
                // The task's progress is forced to 100.0 on finish, whatever the last step was.
                UploadManager.onProgressUpdate(100.0f, task);
            }
            Bundle trace = new Bundle();
            trace.putAll(PlayerLauncher.getInstance().getBundle2());
            // When no task is known, the trace names the saved file in place of a package.
            trace.putString("pkgName", task == null ? saveFile : task.pkgName);
            ServiceTrace.getInstance().reportPlayerBehavior(trace, "UploadApp success", "");
            LogFacade.logInfo(installClient.tag, "onSuccess: " + filePath + ", " + saveFile + ", " + remoteFile + "," + UploadManager.uploadQueue.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String filePath, String action, long totalFileLength, String saveFile, Exception exp) {
        super.onFailure(filePath, action, totalFileLength, saveFile, exp);
        LogFacade.logInfo(installClient.tag, "onFailure: "+ filePath + ", " + action + ", " + totalFileLength + ", " + exp);
        try {
            UploadManager.UploadTaskInfo task = (UploadManager.UploadTaskInfo) UploadManager.uploadTasks.get(filePath);
            if (task != null) {
                String msg = exp.getMessage();
                // Fixed message prefix, followed by the exception message when it is non-empty.
                msg = "\u4e0a(\u7eed)\u4f20\u5e94\u7528\u5931\u8d25,\u8bf7\u9000\u51fa\u91cd\u8bd5\u6216\u8054\u7cfb\u5ba2\u670d!" + (TextUtils.isEmpty(msg) ? "" : msg);
                // Order: the UI error goes out before the package's upload entries are removed,
                // then the trace is reported and finally the task is saved and refreshed.
                UploadManager.sendUiError(task, msg, task.listener);
                UploadManager.removeUploadByPkg(task.pkgName, msg);
                Bundle trace = new Bundle();
                trace.putAll(PlayerLauncher.getInstance().getBundle2());
                trace.putString("pkgName", task == null ? action : task.pkgName);
                ServiceTrace.getInstance().reportPlayerBehavior(trace, "UploadApp failure", "");
                UploadManager.removeTaskAndRefresh(task.pkgName, task, task.toJson().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgress(String filePath, String remoteFile, float step, float progress) {
        super.onProgress(filePath, remoteFile, step, progress);
        try {
            UploadManager.UploadTaskInfo task = (UploadManager.UploadTaskInfo) UploadManager.uploadTasks.get(filePath);
            if(task != null) {
                // step is scaled to a percentage, so a step of 0.25 reports 25.0, on the same
                // scale as the 100.0 sent on finish.
                UploadManager.onProgressUpdate(step * 100, task);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
