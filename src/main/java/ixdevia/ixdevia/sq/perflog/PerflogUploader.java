/*
 * Zips performance log text files and uploads them to object storage under a path built from the
 * account and device identity. Before the first log, an info.json describing the account and the
 * native consumer and producer configuration is uploaded once. Date and time are captured at
 * construction, so every upload from one instance lands under the same folder. Uploads run on
 * TaskExecutor, and infoUploaded holds back log uploads until the info upload succeeds. The
 * constructor also adjusts the video-perf setting according to whether the account configuration
 * is complete.
 */
package ixdevia.ixdevia.sq.perflog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ixdevia.ixdevia.cloud.DeviceInfo;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.AcsRuntimeConfig;
import com.cylara.utils.FileUtils;
import com.cylara.utils.LogFacade;
import com.cylara.utils.TaskExecutor;
import com.cylara.utils.ZipCompressor;
import com.sq.sdk.zennorio.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public final class PerflogUploader {
    /**
     * Shared by all instances and used only from the constructor.
     */
    final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH-mm-ss");
    final Context context;
    final ZipCompressor zipper = new ZipCompressor();
    String date, time, devType,
            memberId, accessToken, packages, token, obsInfoUrl;

    /**
     * Stays false until info.json uploads successfully; each queued task tries the info upload
     * first while it is false.
     */
    boolean infoUploaded;

    public PerflogUploader(Context ctx, Bundle account) {
        this.context = ctx;
        this.date = dateFormat.format(new Date());
        this.time = timeFormat.format(new Date());
        // devType comes from a string resource rather than from the account bundle.
        this.devType = ctx.getString(R.string.devType);
        this.memberId = account.getString("memberId");
        this.accessToken = account.getString("accessToken");
        this.packages = account.getString("pkgs");
        this.token = account.getString("token");
        this.obsInfoUrl = account.getString("obsInfoUrl");

        // With complete config video perf is set to 2; otherwise it is reset to 0 only when it is
        // 2 and the video perf level is negative.
        if (!hasRequiredConfig()) {
            if (0 > DeviceInfo.getPerfSettings().getStreamPerf().videoPerfLevel && 2 == AcsRuntimeConfig.getEnableVideoPerf()) {
                AcsRuntimeConfig.setEnableVideoPerf(0);
            }
        } else {
            AcsRuntimeConfig.setEnableVideoPerf(2);
        }
    }

    /**
     * Throws when the box id is empty; for memberId m, packages p, devType d and token t the
     * result is "perf_log/m/<date>/<boxid>/<time>/p/d/t/".
     */
    private String buildUploadPrefix() {
        final String boxid = AcsRuntimeConfig.getBoxId();
        if (TextUtils.isEmpty(boxid)) {
            throw new RuntimeException("Invalid @boxid");
        }

        return "perf_log/" +
                memberId + "/" +
                date + "/" +
                boxid + "/" +
                time + "/" +
                packages + "/" +
                devType + "/" +
                token + "/";
    }

    /**
     * All five account strings must be non-empty; this gates addFile and decides the constructor's
     * video-perf setting.
     */
    private boolean hasRequiredConfig() {
        return
                !TextUtils.isEmpty(memberId) &&
                        !TextUtils.isEmpty(accessToken) &&
                        !TextUtils.isEmpty(packages) &&
                        !TextUtils.isEmpty(token) &&
                        !TextUtils.isEmpty(obsInfoUrl);
    }

    /**
     * Builds info.json in the cache directory, uploads it, and deletes it in finally whatever the
     * outcome; any failure, including a missing box id, is logged and returns false.
     */
    private boolean uploadInfo(Context ctx) {
        final String objectName = "info.json";
        boolean b = false;
        File file = new File(ctx.getCacheDir(), objectName);

        try {
            JSONObject consumer = new JSONObject(AcsConfigEx.nativeMakeConsumer());
            JSONObject producer = new JSONObject(AcsConfigEx.nativeGetPushProducer());
            JSONObject info = new JSONObject();

            info.put("memberId", memberId);
            info.put("pkg", packages);
            info.put("devType", devType);
            info.put("token", token);
            // getJSONObject throws if the native JSON has no "consumer" or "producer" object,
            // which is caught and returns false.
            info.put("consumer", consumer.getJSONObject("consumer"));
            info.put("producer", producer.getJSONObject("producer"));

            // Removes any leftover file from an earlier run before writing.
            file.delete();
            FileUtils.writeJsonToFile(file, info);
            b = ObsUploader.uploadFile(obsInfoUrl, accessToken, buildUploadPrefix() + objectName, file);
        } catch (Exception e) {
            LogFacade.logError("PerflogUploader", e.toString());
            e.printStackTrace();
        } finally {
            file.delete();
            LogFacade.logInfo("PerflogUploader", "obsUpload(" + objectName + ") = " + b);
        }

        return b;
    }

    /**
     * Unlike uploadInfo there is no catch, so an exception from buildUploadPrefix propagates out
     * of the executor task after finally deletes the file.
     */
    private boolean uploadObject(File file, String objectName) {
        boolean b = false;

        try {
            b = ObsUploader.uploadFile(obsInfoUrl, accessToken, buildUploadPrefix() + objectName, file);
        } finally {
            file.delete();
            LogFacade.logInfo("PerflogUploader", "obsUpload(" + objectName + ") = " + b);
        }

        return b;
    }

    /**
     * 添加文件
     */
    public void addFile(File file) {
        final String objectName = file.getName();

        // Only .txt files are accepted, and nothing is queued without complete account config.
        if (hasRequiredConfig() && objectName.endsWith(".txt")) {
            // replace changes every ".txt" in the name, so "log.txt" becomes "log.zip" and
            // "a.txt.txt" becomes "a.zip.zip"; the zip goes next to the source file.
            File zipped = new File(file.getParent(), objectName.replace(".txt", ".zip"));

            TaskExecutor.getInstance().execute(() -> {
                if (!infoUploaded) {
                    // If the info upload fails, this file's zip is never made or uploaded, and the
                    // next addFile tries the info upload again.
                    infoUploaded = uploadInfo(context);
                }

                if (infoUploaded && zipper.compress(file, zipped)) {
                    uploadObject(zipped, zipped.getName());
                }
            });
        }
    }
}
