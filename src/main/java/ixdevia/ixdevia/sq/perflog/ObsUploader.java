/*
 * Uploads a local file to object storage in two phases. First a GET to the info endpoint, carrying
 * the access token, object path and device identity, returns an upload descriptor. Then the file
 * is PUT to the descriptor's signed URL with its signed headers copied onto the request.
 * uploadFile drives both phases and tries each up to three times, pausing one second after a
 * failed response; an exception is retried at once with no pause. All PUTs go through one shared
 * static OkHttp client.
 */
package ixdevia.ixdevia.sq.perflog;

import android.text.TextUtils;

import com.cylara.acsdk.adapter.AcsRuntimeConfig;
import com.cylara.utils.HttpHelper;
import com.cylara.utils.LogFacade;
import com.cylara.utils.StringUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 通过签名URL上传文件到OBS对象存储
 */
final class ObsUploader {
    /**
     * The 6000 ms limit applies to connect, read and write separately, and redirects and
     * connection retries are off, so each attempt in uploadFile is exactly one request.
     */
    static final OkHttpClient httpClient = createHttpClient(6000); // timeout in milliseconds

    private static OkHttpClient createHttpClient(int timeoutMillis) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .followRedirects(false)
                .retryOnConnectionFailure(false)
                .cache(null)
                .build();
    }

    /**
     * Checks the "data" object, which is still null when every info request failed.
     */
    private static boolean isValidUploadInfo(JSONObject info) {
        return info != null && info.has("signedUrl") && info.has("headers");
    }

    /**
     * Returns the response body parsed as JSON with "rspCode" added, or only "rspCode" when the
     * body is empty; a non-JSON body throws, so uploadFile counts that attempt as failed even with
     * status 200.
     */
    private static JSONObject putToSignedUrl(JSONObject uploadInfo, File file) throws Exception {
        Request.Builder builder = new Request.Builder();

        builder.url(uploadInfo.getString("signedUrl"));

        JSONObject signedHeaders = uploadInfo.getJSONObject("headers");
        Iterator<String> keys = signedHeaders.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            builder.header(key, signedHeaders.getString(key));
        }

        // The body is read from the file on disk, and its content type is always text/plain.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), file);
        builder.put(body);

        Request req = builder.build();
        // try-with-resources closes the response, releasing the connection back to the shared
        // client.
        try (Response rsp = httpClient.newCall(req).execute()) {
            ResponseBody rspBody = rsp.body();
            if (rspBody != null) {
                String result = rspBody.string();
                if (!TextUtils.isEmpty(result)) {
                    return new JSONObject(result).put("rspCode", rsp.code());
                }
            }

            return new JSONObject().put("rspCode", rsp.code());
        }
    }

    /**
     * Returns the whole parsed reply, which uploadFile unwraps to "data", or null on any status
     * other than 200 or an empty body.
     */
    private static JSONObject requestUploadInfo(String infoUrl, String accessToken, String objectKey) throws Exception {
        HttpHelper.HttpRequest req = new HttpHelper.HttpRequest(infoUrl, 3000); // 3 seconds
        req.headers = new HashMap<>();
        req.headers.put("ACCESS_TOKEN", accessToken);
        req.headers.put("os", "android");

        req.params = new HashMap<>();
        req.params.put("objectPath", objectKey);

        String boxid = AcsRuntimeConfig.getBoxId();
        // With no box id, deviceId is left out and a fresh random 6-character phone_id is sent, so
        // each retry sends a different one.
        if (TextUtils.isEmpty(boxid)) {
            String phoneid = StringUtils.randomString(6);
            req.headers.put("phone_id", phoneid);
        } else {
            req.params.put("deviceId", boxid);
            req.headers.put("phone_id", boxid);
        }

        HttpHelper.HttpResponse rsp = HttpHelper.get(req);
        if (rsp.statusCode != HttpURLConnection.HTTP_OK || TextUtils.isEmpty(rsp.body))
            return null;

        return new JSONObject(rsp.body);
    }

    /**
     * OBS文件上传
     */
    static boolean uploadFile(String infoUrl, String accessToken, String objectKey, File file) {
        JSONObject uploadInfo = null;
        for (int i = 3; i > 0; --i) { // try up to 3 times
            try {
                uploadInfo = requestUploadInfo(infoUrl, accessToken, objectKey);
                if (null != uploadInfo) {
                    // A reply without a "data" object makes getJSONObject throw, and the catch
                    // counts it as a failed attempt.
                    uploadInfo = uploadInfo.getJSONObject("data");
                    break;
                } else {
                    // The pause follows only a null reply; the exception path loops again
                    // immediately.
                    Thread.sleep(1000); // 1 second
                }
            } catch (Exception e) {
                LogFacade.logError("OBSHelper", e.toString());
                e.printStackTrace();
            }
        }

        if (!isValidUploadInfo(uploadInfo)) {
            return false;
        }

        for (int i = 3; i > 0; --i) { // try up to 3 times
            try {
                JSONObject response = putToSignedUrl(uploadInfo, file);
                // Only exactly 200 counts as success, so for example a 201 or 204 reply is retried
                // and then reported as failure.
                if (null != response && 200 == response.getInt("rspCode")) {
                    return true;
                } else {
                    Thread.sleep(1000); // 1 second
                }
            } catch (Exception e) {
                LogFacade.logError("OBSHelper", e.toString());
                e.printStackTrace();
            }
        }

        return false;
    }
}
