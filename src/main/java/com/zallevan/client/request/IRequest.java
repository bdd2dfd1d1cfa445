/*
 * Builds, signs, sends and checks HTTP requests to the cloud-app backend, and turns the replies
 * into session state for a streaming player. Nearly every call takes its URL from string resources
 * picked by the static env, with an optional static projectId path segment and a domain from
 * DomainUtils. The request fields come from the shared sessionBundle. Replies go through
 * checkHttpResult, which turns failures into AcsPlayerException, and several callers retry on
 * chosen codes up to a count of 3. The main path is putBundle, then start, then queue handling or
 * autoStream, optional async polling, parseStreamingResult, state polling, openStreaming, and
 * finally assembleStreamBundle writing the stream endpoint into the bundle. Side helpers upload
 * traces, cache server config rates in preferences and download language packs.
 */
package com.zallevan.client.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudAppEnv;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.player.CloudAppClientInternal;
import com.zallevan.client.queue.AcsQueueManager;
import com.zallevan.client.trace.AcsTracer;
import com.zallevan.client.trace.ServiceTrace;
import com.zallevan.client.trace.StreamStatusTracer;
import com.zallevan.client.utils.DomainUtils;
import com.zallevan.client.utils.IspUtils;
import com.zallevan.client.utils.SpUtils;
import com.zallevan.client.utils.UrlUtils;
import com.zallevan.client.utils.Utils;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.utils.AppContext;
import com.cylara.utils.CryptoUtils;
import com.cylara.utils.DeviceHelper;
import com.cylara.utils.HttpHelper;
import com.cylara.utils.HttpHelper.HttpRequest;
import com.cylara.utils.HttpHelper.HttpResponse;
import com.cylara.utils.LogFacade;
import com.cylara.utils.StringUtils;
import com.sq.sdk.zennorio.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

import ixdevia.ixdevia.cloud.DeviceInfo;
import ixdevia.launcher.PlayerLauncher;

/**
 * Abstract base for backend requests; subclasses supply recycle. Per-instance state is the session
 * bundle and start time, while env, memberId and projectId are static and therefore shared by
 * every instance and subclass. Most POST methods repeat one pattern: fill params, add location and
 * headers, encode params into body (signed in clientTokenMode), null params, post, then
 * checkHttpResult.
 */
public abstract class IRequest {

    /**
     * Final, so it is never replaced, only cleared and refilled by putBundle and getUserPhoneIP.
     * getBundle hands out this same object, and buildParams always signs with this bundle's
     * userId, userPhoneId and secretKey, whatever bundle a caller passes in.
     */
    protected final Bundle sessionBundle = new Bundle();//会话信息
    /**
     * Static, shared across instances. getMemId and queryConfigInfo fill a default when it is
     * empty, setEnv resets it when the environment changes, and setMemberId overwrites it with the
     * value from an autostream reply.
     */
    private static String memberId;
    /**
     * Several readers reset this to PRO_CLUSTER when they find it null before calling getValue on
     * it.
     */
    protected static CloudAppEnv env = CloudAppEnv.PRO_CLUSTER;

    /**
     * When non-empty, getHost puts it as a path segment between the resolved host and the command;
     * it is static, so it affects every instance.
     */
    protected static String projectId;
    /**
     * Set by autoStream(Context) and read by parseStreamingResult to log the total cost; it stays
     * 0 if the three-argument autoStream is called directly.
     */
    protected long startTime = 0;


    static CloudAppEnv getEnv() {
        return env;
    }


    /**
     * Concatenates url and cmd directly with no separator, so the resource strings must already
     * carry any slash. It uses a 20000 ms timeout and a fresh mutable params map for callers to
     * fill.
     */
    protected HttpRequest buildHttpRequest(Context context, String url, String cmd) {
        HttpRequest httpRequest = new HttpRequest(url + cmd, 20000);
        httpRequest.params = new HashMap<>();
        return httpRequest;
    }

    /**
     * A timeout of 0 means "use 5000 ms"; any other value is used as given.
     */
    protected HttpRequest buildHttpRequest(Context context, String url, String cmd, int timeout) {
        HttpRequest httpRequest =
                new HttpRequest(url + cmd, timeout == 0 ? 5000 : timeout);
        httpRequest.params = new HashMap<>();
        return httpRequest;
    }

    /**
     * Resolves the host from the string resource named "access_url_" plus the env value, falling
     * back to access_url_pro_cluster when the lookup returns 0. DomainUtils may then substitute
     * another domain. The result is host + [projectId + "/"] + cmd; for example host "H/",
     * projectId "p" and cmd "c" give "H/p/c", and an empty projectId gives "H/c".
     */
    protected static String getHost(Context context, String cmd) {
        if (env == null) {
            env = CloudAppEnv.PRO_CLUSTER;
        }
        int hostId = Utils.getStringResId(context, "access_url_" + env.getValue());
        String host = context.getString(hostId == 0 ? R.string.access_url_pro_cluster : hostId);

        // An empty answer keeps the resource host; any non-empty answer replaces it completely.
        String callBack = DomainUtils.getAvailableDomain(env, host);
        if (TextUtils.isEmpty(callBack)) {
            LogFacade.logInfo("IRequest", " getAvailableDomain is empty , use default resource domain");
        } else {
            host = callBack;
        }
        String url = host + cmd;
        if (!TextUtils.isEmpty(projectId)) {
            url = host + projectId + "/" + cmd;
        }
        LogFacade.logInfo("IRequest", String.format("getHost env is %s , host is %s", env.toString(), url));
        return url;
    }

    /**
     * Restarts the whole start sequence through autoStream(Context), which resets startTime and
     * reads the instance sessionBundle; the bundle argument is not used here. openStreaming calls
     * this when the server reports originCode 10008.
     */
    protected void restartAfterBusy(Context context, Bundle sessionBundle) {
        autoStream(context);
    }


    public String notifyScreenshot(Context context, Bundle session) {
        return notifyScreenshot(context, session, context.getString(R.string.api_screenshot));
    }


    /**
     * Returns null without sending anything unless all five bundle values (callback URL,
     * userPhoneId, pkgName, accessToken, secretKey) are non-empty. Otherwise it posts them plus
     * every other bundle entry and returns the raw reply body once checkHttpResult has accepted
     * it.
     */
    public String notifyScreenshot(Context context, Bundle session, String cmd) {
        if (TextUtils.isEmpty(session.getString("screenshot_callback_url"))
                || TextUtils.isEmpty(session.getString("userPhoneId"))
                || TextUtils.isEmpty(session.getString("pkgName"))
                || TextUtils.isEmpty(session.getString("accessToken"))
                || TextUtils.isEmpty(session.getString("secretKey"))) {
            LogFacade.logInfo("IRequest", "screenCallBackUrl or userPhoneId " +
                    "invalid params return .");
            return null;
        }
        // This key is only used for signing or query building; parseBundleRequestParams keeps it
        // out of the params.
        String secretKey = session.getString("secretKey", "");
        HttpRequest httpRequest = getHttpRequest(context, cmd);
        httpRequest.params.put("pkg", session.getString("pkgName"));
        httpRequest.params.put("uid", session.getString("userPhoneId"));
        httpRequest.params.put("userPhoneId", session.getString("userPhoneId"));
        httpRequest.params.put("url", session.getString("screenshot_callback_url"));

        // Copies every remaining session entry as well, so the server gets both the explicit names
        // set above (pkg, url) and the bundle's own names (pkgName, screenshot_callback_url).
        parseBundleRequestParams(session, httpRequest);

        httpRequest.headers = buildHeader(session, "ACCESS_TOKEN");

        // buildParams signs with the instance sessionBundle's userId and userPhoneId, so those are
        // copied over from the caller's bundle first to make the signature match the header values
        // built from the caller's bundle.
        if (sessionBundle != null) {
            String userId = session.getString("userId", "");
            if (!TextUtils.isEmpty(userId)) {
                sessionBundle.putString("userId", userId);
            }
            String userPhoneId = session.getString("userPhoneId");
            if (!TextUtils.isEmpty(userPhoneId)) {
                sessionBundle.putString("userPhoneId", userPhoneId);
            }
        }

        // In clientTokenMode the body is the signed query from buildParams; otherwise
        // HttpHelper.buildQuery builds it with the same key. Either way params is nulled once it
        // has been encoded into the body.
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, secretKey).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, secretKey).getBytes();
        }
        httpRequest.params = null;

        // checkHttpResult throws (via SneakyThrows) on any transport, HTTP or business failure, so
        // a returned body always had code "1" and a data field.
        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        checkHttpResult(httpResponse);
        return httpResponse.body;
    }

    /**
     * Copies every bundle entry into params except secretKey, ACCESS_TOKEN, accessToken and any
     * key starting with "rtsa". Values are stringified with String.valueOf, so {pkgName:"a",
     * bizType:21, flag:null} becomes pkgName="a", bizType="21", flag="null". Existing params with
     * the same key are overwritten.
     */
    protected void parseBundleRequestParams(Bundle session, HttpRequest httpRequest) {
        Set<String> keys = session.keySet();
        for (String key : keys) {
            if ("secretKey".equals(key) || "ACCESS_TOKEN".equals(key) || "accessToken".equals(key)
                    || key.startsWith("rtsa")) {
                continue;
            }
            httpRequest.params.put(key, String.valueOf(session.get(key)));
        }
    }


    /**
     * URL = trace_url + api_profile_trace_upload formatted with the channel and today's date as
     * yyyy-MM-dd in the default time zone. UrlUtils.signUrl then signs it, and the JSON is sent
     * with postJsonUnSign, whose reply is discarded.
     */
    public void uploadProfileTrace(Context context, JSONObject jsonObject) {
        String url = context.getString(R.string.trace_url) + String.format(context.getString(R.string.api_profile_trace_upload),
                CloudAppClient.getChannel(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        String urlStr = UrlUtils.signUrl(url);

        postJsonUnSign(jsonObject, urlStr);
    }


    /**
     * Same as uploadProfileTrace except the caller supplies the format pattern, which receives the
     * channel first and the date second.
     */
    public void uploadStatusTrace(Context context, String apiName, JSONObject jsonObject) {
        String url = context.getString(R.string.trace_url) + String.format(apiName,
                CloudAppClient.getChannel(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        String urlStr = UrlUtils.signUrl(url);

        postJsonUnSign(jsonObject, urlStr);
    }

    public void uploadTraceBehaviorInfo(Context context, JSONObject jsonObject) {
        String url = context.getString(R.string.trace_url) + String.format(context.getString(R.string.api_trace_behavior_info),
                CloudAppClient.getChannel(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        String urlStr = UrlUtils.signUrl(url);
        postJsonUnSign(jsonObject, urlStr);
    }

    public void uploadTrace(Context context, JSONObject jsonObject) {
        String url = context.getString(R.string.trace_url) + String.format(context.getString(R.string.api_trace_upload),
                CloudAppClient.getChannel(), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        String urlStr = UrlUtils.signUrl(url);

        postJsonUnSign(jsonObject, urlStr);
    }



    /**
     * Loads server-side config entries and stores three of them in the play-config preferences for
     * later polling and language-pack checks. The request URL is a format pattern filled with
     * memberId; when that yields no data (including any failure, which is only printed), it asks
     * again with 0 in place of the member id.
     */
    public void queryConfigInfo(Context context, Bundle session) {
        if (env == null) {
            env = CloudAppEnv.PRO_CLUSTER;
        }
        String envValue = env.getValue();
        if (TextUtils.isEmpty(memberId)) {
            // Here only PRO maps to "415" and every other env, LOCAL included, to "159", whereas
            // getMemId maps LOCAL to "415"; this runs only while memberId is empty.
            if (env == CloudAppEnv.PRO) {
                memberId = "415";
            } else {
                memberId = "159";
            }
        }

        ServiceTrace.getInstance().setMemberId(memberId);

        LogFacade.logInfo("IRequest", "queryConfigInfo Env " + envValue + ", mMemberId = " + memberId);
        // Unlike getHost, this host comes straight from resources with no DomainUtils
        // substitution, falling back to access_url_extra_service_sqc when no env-specific resource
        // exists.
        int hostId = Utils.getStringResId(context, "access_url_" + envValue);
        String sqcHost = hostId == 0 ? "" : context.getResources().getString(hostId);
        if (TextUtils.isEmpty(sqcHost)) {
            sqcHost = context.getResources().getString(R.string.access_url_extra_service_sqc);
        }
        String sqcUrl = sqcHost + context.getResources().getString(R.string.access_app_sc);
        HttpRequest httpRequest =
                buildHttpRequest(context, sqcUrl, context.getString(R.string.api_query_config_info));

        // The api_query_config_info resource must contain a format specifier; the member id is
        // substituted into the whole URL string here.
        String requestPath = String.format(httpRequest.url, memberId);
        // Plain GET with a 5000 ms timeout and no headers or signing, unlike the session calls
        // below.
        HttpRequest httpRequest2 = new HttpRequest(requestPath, 5000);

        HttpResponse httpResponse = HttpHelper.get(httpRequest2);
        Object configData = null;
        try {
            checkHttpResult(httpResponse);
            JSONObject jsonObj = new JSONObject(httpResponse.body);
            configData = jsonObj.opt("data");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both a failed first request and a successful one whose data is missing leave configData
        // null and trigger the fallback query.
        if (configData == null) {
            try {
                LogFacade.logInfo("IRequest", " MemberId data is null , query " +
                        "default " +
                        "info " +
                        ", mMemberId is " + memberId);
                String requestPath2 = String.format(httpRequest.url, 0);
                HttpRequest httpRequest3 = new HttpRequest(requestPath2, 5000);
                HttpResponse httpResponse3 = HttpHelper.get(httpRequest3);
                checkHttpResult(httpResponse3);
                JSONObject jsonObj = new JSONObject(httpResponse3.body);
                configData = jsonObj.opt("data");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        LogFacade.logInfo("IRequest", " data is " + configData);
        // Only an array of {code, value} objects is used; any other data shape is logged and
        // ignored.
        if (configData != null && configData instanceof JSONArray) {
            JSONArray paramArray = (JSONArray) configData;

            String rate;
            String code;

            for (int i = 0, size = paramArray.length(); i < size; i++) {
                JSONObject jsonObject = paramArray.optJSONObject(i);
                code = jsonObject.optString("code");
                rate = jsonObject.optString("value");

                // Each stored value is a comma-separated list read back through parseConfigValue:
                // REQUEST_RATE_ISOK paces getBackupSate, REQUEST_RATE_GET_JOB_RESULT paces
                // getAsyncAutoStreamResult, and LANGUAGE_PACKAGE_UPDATETIME is the version marker
                // the i18n downloads compare. Empty values never overwrite an earlier stored one.
                if ("REQUEST_RATE_ISOK".equals(code)) {
                    if (!TextUtils.isEmpty(rate)) {
                        Utils.getPlayConfigPrefs().edit().putString("REQUEST_RATE_ISOK", rate)
                                .commit();
                    }
                } else if ("REQUEST_RATE_GET_JOB_RESULT".equals(code)) {
                    if (!TextUtils.isEmpty(rate)) {
                        Utils.getPlayConfigPrefs().edit().putString("REQUEST_RATE_GET_JOB_RESULT", rate)
                                .commit();
                    }
                } else if ("LANGUAGE_PACKAGE_UPDATETIME".equals(code)) {
                    if (!TextUtils.isEmpty(rate)) {
                        Utils.getPlayConfigPrefs().edit().putString("LANGUAGE_PACKAGE_UPDATETIME", rate).commit();
                    }
                } else {
                    LogFacade.logInfo("IRequest", " do nothing ");
                }
            }
        }
    }

    /**
     * Starts a stream request unless the current thread is already interrupted, resets startTime
     * for the cost log, and begins the retry count at 0.
     */
    public void autoStream(Context context) {
        if (Thread.currentThread().isInterrupted()) {
            LogFacade.logInfo("IRequest", " =====isInterrupted==== ");
            return;
        }
        startTime = System.currentTimeMillis();
        LogFacade.logInfo("IRequest", "autoStream start  = " + startTime);
        autoStream(context, context.getString(R.string.api_start), 0);
    }

    /**
     * Requests a device for pkgName from the pool host, adding boxId, sessionId, gameId and
     * queueToken only when the bundle has non-empty values. SneakyThrows lets checked exceptions
     * from sleeping and JSON parsing escape unchecked. On failure it retries on the codes
     * needRetry accepts, so counts 0 to 3 allow at most four attempts; on success it either polls
     * an async task or parses the result directly.
     */
    @SneakyThrows
    protected void autoStream(Context context, String cmd, int count) {
        AcsTracer.getInstance().recordRequestPath("auto_stream");
        HttpRequest httpRequest = getPoolHttpRequest(context, cmd);
        httpRequest.params.put("pkg", sessionBundle.getString("pkgName"));

        String assignDevice = sessionBundle.getString("assign_device");
        String gameId = sessionBundle.getString("gameId");


        if (!TextUtils.isEmpty(assignDevice)) {
            httpRequest.params.put("boxId", assignDevice);
        }

        String session_id = sessionBundle.getString("session_id", "");
        if (!TextUtils.isEmpty(session_id)) {
            httpRequest.params.put("sessionId", session_id);
        }

        if (!TextUtils.isEmpty(gameId)) {
            httpRequest.params.put("gameId", gameId);
        }

        // start() stores an empty queueToken when the queue is disabled, so no queueToken
        // parameter is sent in that case.
        String queueToken = sessionBundle.getString("queueToken", "");

        if (!TextUtils.isEmpty(queueToken)) {
            httpRequest.params.put("queueToken", queueToken);
        }

        // Tells the server whether to answer with a taskId for getAsyncAutoStreamResult or with
        // the stream data at once.
        httpRequest.params.put("async", String.valueOf(CloudAppClientInternal.FeatureFlags.asyncRequest));

        setLocationParams(httpRequest);
        setBizType(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);

        LogFacade.logInfo("IRequest", sessionBundle.keySet().toString());
        // A null secretKey makes buildSignValue fall back to the secretKey in sessionBundle.
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;
        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        try {
            // Records the URL when it carries a "t=" parameter; otherwise it decodes and records
            // the request body.
            String traceStr = httpRequest.url;
            if (TextUtils.isEmpty(traceStr) || -1 == traceStr.indexOf("t=")) {
                traceStr = new String(httpRequest.body, "UTF-8");
            }
            AcsTracer.getInstance().recordRequestParams(traceStr);

            checkHttpResult(httpResponse);
            StreamStatusTracer.getInstance().reportAutoStream("", "", true, count);
        } catch (Exception e) {
            e.printStackTrace();
            // Non-player exceptions, such as a JSONException from an unparsable body, escape at
            // once with no retry and no failure report.
            if (!(e instanceof AcsPlayerException)) {
                throw e;
            }
            AcsPlayerException playerException = (AcsPlayerException) e;
            String originCode = playerException.getOriginCode();
            String message = e.getMessage();
            StreamStatusTracer.getInstance().reportAutoStream(originCode, message, false, count);

            // Checked before needRetry, so a failure at count 3 always escapes: attempts run with
            // counts 0, 1, 2 and 3.
            if (count >= 3) {
                throw e;
            }
            int code = playerException.getCode();
            LogFacade.logInfo("IRequest", String.format("autoStream code is %s , originCode is %s " +
                            ", message is %s",
                    code, originCode, message));
            if (needRetry(originCode, code)) {
                // Waits 1000 ms when originCode contains "10023" and 500 ms for the other
                // retryable codes; the match is a substring test.
                Thread.sleep(originCode.contains(String.valueOf(10023)) ? 1000 : 500);
                LogFacade.logInfo("IRequest", "============autoStream retry  ===========" + (++count));
                autoStream(context, cmd, count);
            } else {
                throw e;
            }
            // The retry has either finished the whole flow or thrown, so this attempt must not go
            // on to parse its own failed reply.
            return;
        }

        JSONObject jsonObject = new JSONObject(httpResponse.body);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        String taskId = dataObj.optString("taskId");
        LogFacade.logInfo("IRequest", " taskId == " + taskId);

        // With async requests on and a taskId present, the result is fetched by polling from count
        // 0; without a taskId it falls through and parses this reply synchronously.
        if (CloudAppClientInternal.FeatureFlags.asyncRequest) {
            if (!TextUtils.isEmpty(taskId)) {
                getAsyncAutoStreamResult(context, sessionBundle, taskId, 0);
                return;
            }
        }
        parseStreamingResult(context, count, jsonObject, dataObj);
    }

    protected void getAsyncAutoStreamResult(final Context context, final Bundle session,
            final String taskId, int count) {
        getAsyncAutoStreamResult(context, session, taskId, context.getString(R.string.api_device_get_asyn_autostream), count);
    }

    /**
     * Polls for an async autostream result. Before each request it sleeps the
     * REQUEST_RATE_GET_JOB_RESULT entry at index count, clamped to the last entry, or 1000 ms when
     * unset. With "1000,2000,3000", count 0 waits 1000 ms and count 5 waits 3000 ms.
     */
    @SneakyThrows
    protected void getAsyncAutoStreamResult(final Context context, final Bundle session,
            final String taskId, String cmd, int count) {
        AcsTracer.getInstance().recordRequestPath("auto_stream_async");
        HttpRequest httpRequest = getPoolHttpRequest(context, cmd);
        httpRequest.params.put("taskId", taskId);

        setLocationParams(httpRequest);

        // Headers come from the caller's session, but buildParams signs with the instance
        // sessionBundle and, with this null key, with its secretKey.
        String secretKey = null;
        httpRequest.headers = buildHeader(session);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, secretKey).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, secretKey).getBytes();
        }
        httpRequest.params = null;

        long sleepTime = 1000;

        try {
            String stringSet = Utils.getPlayConfigPrefs().getString("REQUEST_RATE_GET_JOB_RESULT", "");
            if (!TextUtils.isEmpty(stringSet)) {
                LogFacade.logInfo("IRequest", "stringSet is " + stringSet);
                List<String> strings = parseConfigValue(stringSet);
                if (strings != null && !strings.isEmpty()) {
                    int index = count > strings.size() - 1 ? strings.size() - 1 : count;

                    // A non-numeric entry throws NumberFormatException, which this catch does not
                    // handle, so it leaves the method.
                    sleepTime = Integer.parseInt(strings.get(index));
                }
            }

            LogFacade.logInfo("IRequest", "==========sleep========" + sleepTime);
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        HttpResponse httpResponse = HttpHelper.post(httpRequest);

        try {
            String traceStr = httpRequest.url;
            if (TextUtils.isEmpty(traceStr) || -1 == traceStr.indexOf("t=")) {
                traceStr = new String(httpRequest.body, "UTF-8");
            }
            AcsTracer.getInstance().recordRequestParams(traceStr);

            checkHttpResult(httpResponse);
        } catch (Exception e) {
            e.printStackTrace();
            if (!(e instanceof AcsPlayerException)) {
                throw e;
            }
            // Tested before either retry branch, so neither retries once count has reached 3.
            if (count >= 3) {
                throw e;
            }

            AcsPlayerException playerException = (AcsPlayerException) e;
            int code = playerException.getCode();
            String originCode = playerException.getOriginCode();
            String message = e.getMessage();

            LogFacade.logInfo("IRequest",
                    String.format("getAsyncAutoStreamResult code is %s , originCode is %s " +
                            ", message is %s", code, originCode, message));

            // Retryable codes wait sleepTime here and again at the top of the next call, so the
            // gap is about twice the configured interval: 2000 ms with the default 1000.
            if (needRetry(originCode, code)) {
                Thread.sleep(sleepTime);
                LogFacade.logInfo("IRequest", "============getAsyncAutoStreamResult " +
                        "CLOUD_APP_INN_HTTP_LIMITING  retry  ===========" + (count + 1));
                getAsyncAutoStreamResult(context, session, taskId, cmd, count + 1);
            } else if (5021102 == code
                    &&
                    originCode.contains(String.valueOf(15003))) {
                Thread.sleep(sleepTime);
                LogFacade.logInfo("IRequest", "============getAsyncAutoStreamResult " +
                        " CLOUD_APP_INN_ASYNC_TASK_NOT_FINISH retry  ===========" + count);
                getAsyncAutoStreamResult(context, session, taskId, count);
            } else {
                throw e;
            }
            return;
        }
        JSONObject jsonObject = new JSONObject(httpResponse.body);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        parseStreamingResult(context, count, jsonObject, dataObj);
    }

    /**
     * Substring tests on originCode: any origin containing "10023" or "10008", or a 5021101 whose
     * origin contains "503". checkHttpResult raises 5021101 for non-200 HTTP statuses with the
     * status as text, so HTTP 503 retries while HTTP 404 does not.
     */
    protected boolean needRetry(String originCode, int code) {
        return originCode.contains(String.valueOf(10023))
                || originCode.contains(String.valueOf(10008)) || (5021101 == code && originCode.contains(String.valueOf(503)));
    }

    protected boolean openStreaming(Context context, String roomSession, String config) {
        return openStreaming(context, roomSession, config, context.getString(R.string.api_open_streaming), 0);
    }

    /**
     * Opens the stream for a roomSession with the transport mode (default "p2p"), frame aspect and
     * optional config. Returns true on success and false after handing a 10008 reply to
     * restartAfterBusy; other failures retry after 500 ms up to count 3 or throw.
     */
    @SneakyThrows
    protected boolean openStreaming(Context context, String roomSession, String config,
            String cmd, int count) {
        AcsTracer.getInstance().recordRequestPath("open_stream");
        HttpRequest httpRequest = getHttpRequest(context, cmd);
        String transportMode = "p2p";

        if (sessionBundle != null) {
            transportMode =
                    sessionBundle.getString("transportMode", "p2p");
        }

        LogFacade.logInfo("IRequest", "transportMode = " + transportMode);
        setLocationParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        httpRequest.params.put("roomSession", roomSession);
        httpRequest.params.put("transportMode", transportMode);

        String frameAspect = Utils.getAspectRatio();
        httpRequest.params.put("frameAspect", frameAspect);

        if (!TextUtils.isEmpty(config)) {
            httpRequest.params.put("config", config);
        }
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;
        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        try {
            String traceStr = httpRequest.url;
            if (TextUtils.isEmpty(traceStr) || -1 == traceStr.indexOf("t=")) {
                traceStr = new String(httpRequest.body, "UTF-8");
            }
            AcsTracer.getInstance().recordRequestParams(traceStr);
            checkHttpResult(httpResponse);
            StreamStatusTracer.getInstance().reportOpenStream("", "", true, count);
        } catch (Exception e) {
            e.printStackTrace();
            if (!(e instanceof AcsPlayerException)) {
                throw e;
            }
            AcsPlayerException playerException = (AcsPlayerException) e;
            String originCode = playerException.getOriginCode();
            String message = e.getMessage();
            StreamStatusTracer.getInstance().reportOpenStream(originCode, message, false, count);
            if (count >= 3) {
                throw e;
            }
            int code = playerException.getCode();
            LogFacade.logInfo("IRequest", String.format("openStreaming code is %s , originCode is %s " +
                            ", message is %s",
                    code, originCode, message));
            // Placed before needRetry, which also accepts 10008, so that code always leads to a
            // full restart and never to a plain retry. The restart runs the whole autoStream flow
            // nested inside this call, and false tells parseStreamingResult to stop its own, now
            // stale, flow.
            if (originCode.contains(String.valueOf(10008))) {
                restartAfterBusy(context, sessionBundle);
                return false;
            }
            if (needRetry(originCode, code)) {
                Thread.sleep(500);
                LogFacade.logInfo("IRequest", "============openStreaming retry  ===========" + (++count));
                return openStreaming(context, roomSession, config, cmd, count);
            } else {
                throw e;
            }
        }
        return true;
    }

    /**
     * Splits on commas without trimming, so "500,1000" gives ["500","1000"] while "500, 1000"
     * gives " 1000", which Integer.parseInt rejects. Trailing empty parts are dropped by split, so
     * ",," gives an empty array and this returns null; callers treat null or empty as "keep the
     * default".
     */
    protected List<String> parseConfigValue(String configValue) {
        String[] values = configValue.split(",");
        if (values == null || values.length <= 0) {
            return null;
        }
        List<String> valueList = new LinkedList<>();
        for (String value : values) {
            valueList.add(value);
        }
        return valueList;
    }

    /**
     * Continues after a successful autostream reply. A jobStatus other than "0" first polls
     * getBackupSate until it reports true or the thread is interrupted, then the stream is opened.
     * Next come the decoder optimisation flag, the HEVC choice, the device profile download,
     * assembleStreamBundle, and the memberId and OBS URL written into sessionBundle.
     */
    @SneakyThrows
    protected void parseStreamingResult(Context context, int count, JSONObject jsonObject,
            JSONObject dataObj) {
        String jobStatus = dataObj.optString("jobStatus", "");
        String roomSession = dataObj.optString("roomSession");
        int flag = dataObj.optInt("reconnectionFlag", 0);
        LogFacade.logInfo("IRequest", "===== autoStream reconnectionFlag====" + flag);
        LogFacade.logInfo("IRequest", "===== autoStream resultRoot = " + jsonObject);
        if (!"0".equals(jobStatus)) {
            while (true) {
                // getBackupSate always starts at count 0 here, so each pass sleeps the first
                // REQUEST_RATE_ISOK entry (500 ms by default) plus 100 ms below, about 600 ms per
                // poll. A request that still fails after its retries throws out of this loop.
                if (getBackupSate(context, roomSession, sessionBundle)) break;
                // An interrupt ends the polling but the flow still goes on to openStreaming.
                if (Thread.currentThread().isInterrupted()) {
                    LogFacade.logInfo("IRequest", " =====isInterrupted===== ");
                    break;
                }
                Thread.sleep(100);
            }
        }

        boolean openStreamResult = openStreaming(context, roomSession,
                sessionBundle.getString("config"));
        if (!openStreamResult) {
            return;
        }

        LogFacade.logInfo("IRequest", "===== openStreaming reconnectionFlag====" + flag);

        boolean supportDecOptimization = checkSupportDecOptimization(context);
        LogFacade.logInfo("IRequest", "supportDecOptimization == " + supportDecOptimization);
        AcsConfigEx.setVdecOptimize(supportDecOptimization ? 1 : 0);

        String codec = getProfileLastCodec(context, roomSession);
        LogFacade.logInfo("IRequest", "====codecId====" + codec);
        boolean support = Utils.supportsHevcDecode();
        // getProfileLastCodec gives null on failure and optString gives "null" for a JSON null;
        // both keep the local HEVC capability. Any other codec decides alone: "32" enables HEVC
        // and every other value disables it.
        if (!TextUtils.isEmpty(codec) && !"null".equals(codec)) {
            support = String.valueOf(32).equals(codec);
        }
        LogFacade.logInfo("IRequest", "useHevc == " + support);

        sessionBundle.putBoolean("useHEVC", support);
        downloadProfile(context, roomSession);

        // Throws when the reply's code is not 1 or roomSession or roomPlayerSession is missing,
        // which stops the rest of this method.
        assembleStreamBundle(sessionBundle, jsonObject);
        // Runs after assembleStreamBundle, so it replaces the getMemId value that method stored,
        // with an empty string when the reply has no memberId.
        String memberId = dataObj.optString("memberId");

        sessionBundle.putString("memberId", memberId);

        String baseConfig = context.getResources().getString(R.string.api_obs_upload);
        // getHost(context) already ends with the app id segment, so the OBS path is appended after
        // it.
        String obsInfoUrl = getHost(context) + baseConfig;

        sessionBundle.putString("obsInfoUrl", obsInfoUrl);

        long endTime = System.currentTimeMillis();
        ServiceTrace.getInstance().setMemberId(memberId);

        LogFacade.logInfo("IRequest", String.format("autoStream end  %s , " +
                        "retry  count %s , cost %s ",
                endTime, count, (endTime - startTime)));

        JSONObject external = dataObj.optJSONObject("external");
        // Caches the device's external endpoint for this userPhoneId, the same as getUserPhoneIP
        // does.
        if (external != null) {
            LogFacade.logInfo("IRequest", "openStreaming addUserPhoneInfo " + external.toString()
                    + ", " + dataObj.optString("deviceId"));
            SpUtils.addUserPhoneInfo(sessionBundle.getString("userPhoneId"),
                    external.optString("address"), external.optInt("aport"), dataObj.optString("deviceId"));
        }

        AcsTracer.getInstance().recordAutoStreamParams(sessionBundle);
    }

    @SneakyThrows
    protected void assembleStreamBundle(Bundle session, JSONObject jsonObject) {
        int code = jsonObject.getInt("code");
        if (code != 1) {
            throw new RuntimeException(jsonObject.getString("message"));
        }

        JSONObject dataObj = jsonObject.getJSONObject("data");
        session.putString("roomSession", dataObj.getString("roomSession"));
        String token = dataObj.getString("roomPlayerSession");
        session.putString("token", token);

        JSONObject external = dataObj.optJSONObject("external");
        JSONArray accessInfos = dataObj.optJSONArray("accessInfos");
        int maxTrialTime = dataObj.optInt("maxTrialTime", -1);
        // Written to the instance sessionBundle rather than the session argument; the callers
        // shown pass sessionBundle, so the two are the same there.
        if (-1 != maxTrialTime && null != sessionBundle) {
            sessionBundle.putInt("maxTrialTime", maxTrialTime);
        }
        String address = "";
        int aport = 0;
        int atype = 0;

        if (external != null) {
            address = external.optString("address");
            aport = external.optInt("aport", 0);
            atype = external.optInt("atype", 0);
        }

        if (address.isEmpty() || aport == 0) {
            JSONObject internal = dataObj.optJSONObject("internal");
            if (internal != null) {
                address = internal.optString("address");
                aport = internal.optInt("aport", 0);
                atype = internal.optInt("atype", 0);
            }
        }

        if (accessInfos != null) {
            LogFacade.logInfo("IRequest", " accessInfos == " + accessInfos);
            String isp = IspUtils.getIsp(AppContext.getContext());
            int size = accessInfos.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject1 = accessInfos.optJSONObject(i);
                if (isp.equals(jsonObject1.optString("isp"))) {
                    address = jsonObject1.optString("publicIp");
                    aport = jsonObject1.optInt("publicPort", 0);
                    break;
                }
            }
        }

        session.putString("address", address);
        session.putInt("aport", aport);
        session.putInt("atype", atype);

        String buildDevice = dataObj.optString("buildDevice", "");
        session.putString("buildDevice", buildDevice);

        String deviceId = dataObj.optString("deviceId", "");
        session.putString("deviceId", deviceId);

        String userPhoneId = session.getString("userPhoneId", "");

        // Falls back to userId so later requests and headers still carry a phone id.
        if (TextUtils.isEmpty(userPhoneId)) {
            session.putString("userPhoneId", session.getString("userId"));
        }

        String memberId = dataObj.optString("memberId", "");
        LogFacade.logInfo("IRequest", "autostream memberId = " + memberId);
        if (!TextUtils.isEmpty(memberId)) {
            setMemberId(memberId);
        }

        // Stores the server's memberId if one was given, otherwise getMemId's lazily chosen
        // default.
        session.putString("memberId", getMemId());
    }

    /**
     * Reads data as a boolean without checkHttpResult. Any failure, a null response included,
     * since its body is read inside the try, yields false instead of an exception.
     */
    protected boolean checkBoolResult(HttpResponse httpResponse) {
        boolean ok = false;
        try {
            JSONObject jsonObject = new JSONObject(httpResponse.body);
            LogFacade.logInfo("IRequest", "========checkBoolResult=========" + jsonObject);
            ok = jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * Maps every failure to AcsPlayerException, checked in this order: null response or status -1
     * gives 5021100; HTTP 401 gives 5021002; any other non-200 gives 5021101 with the status as
     * text, and 503 gets the limiting message; an empty body gives 5021102; a JSON code of "-401"
     * gives 502401; any other code but "1" gives 5021102 with that code; finally a missing data
     * field or the string "null" gives 5021102. A body that is not JSON raises JSONException
     * instead, which the retrying callers rethrow without retrying.
     */
    @SneakyThrows
    protected void checkHttpResult(HttpResponse httpResponse) {

        if (httpResponse == null || -1 == httpResponse.statusCode) {
            throw new AcsPlayerException(5021100,
                    Utils.getLocalizedMessage(String.valueOf(5021100), AppContext.getContext().getString(R.string.connect_fail)));
        }

        int statusCode = httpResponse.statusCode;
        LogFacade.logInfo("IRequest", " checkHttpResult statusCode  " + statusCode);
        if (401 == statusCode) {
            throw new AcsPlayerException(5021002,
                    Utils.getLocalizedMessage(String.valueOf(502401), AppContext.getContext().getString(R.string.invalid_token_401)));
        }
        if (200 != statusCode) {
            String message = AppContext.getContext().getString(R.string.connect_error) + "\n" + AppContext.getContext().getString(R.string.append_status_code) + statusCode;
            if (503 == statusCode) {
                message = AppContext.getContext().getString(R.string.connect_limiting);
            }
            throw new AcsPlayerException(5021101,
                    Utils.getLocalizedMessage(String.valueOf(5021101), message), "", String.valueOf(statusCode));
        }

        if (TextUtils.isEmpty(httpResponse.body)) {
            throw new AcsPlayerException(5021102,
                    AppContext.getContext().getString(R.string.response_empty_content));
        }

        JSONObject jsonObject = new JSONObject(httpResponse.body);
        String code = jsonObject.optString("code");
        boolean isSuccess = "1".equals(code);
        LogFacade.logInfo("IRequest", "checkHttpResult code = " + code);
        if (!isSuccess) {
            // A business-level token failure gets its own code, separate from the HTTP 401 case
            // above.
            if ("-401".equals(code)) {//token 失效
                throw new AcsPlayerException(502401, jsonObject.optString("message"), jsonObject.toString(), jsonObject.optString("code"));
            } else {
                String errorMessage = jsonObject.optString("message") + "\n"
                        + AppContext.getContext().getString(R.string.append_status_code) + jsonObject.optString("code");
                throw new AcsPlayerException(5021102,
                        Utils.buildErrorMessage(jsonObject.optString("code"), errorMessage,
                                true),
                        jsonObject.toString(), jsonObject.optString("code"));
            }
        }

        Object data = jsonObject.opt("data");
        // A JSON null in data is not the String "null", so this test catches only an absent key or
        // a literal "null" string.
        if (data == null || "null".equals(data)) {
            throw new AcsPlayerException(5021102,
                    AppContext.getContext().getString(R.string.response_empty_data),
                    jsonObject.toString());
        }
    }

    /**
     * bizType defaults to 21 when the bundle has none.
     */
    protected void setBizType(HttpRequest request) {
        request.params.put("bizType", String.valueOf(sessionBundle.getInt("bizType", 21)));
    }


    public boolean grantCtrl(Context context, String visitorUid, String rights) {
        return grantCtrl(context, context.getString(R.string.api_grant_ctrl), visitorUid, rights);
    }

    /**
     * Grants rights to visitorUid. The result is the reply's data as a boolean; transport or
     * business failures throw from checkHttpResult first, so false means the server answered with
     * data other than true.
     */
    public boolean grantCtrl(Context context, String cmd, String visitorUid, String rights) {
        HttpRequest httpRequest = getHttpRequest(context, cmd);
        httpRequest.params.put("visitorUid", visitorUid);
        httpRequest.params.put("rights", rights);
        setLocationParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        LogFacade.logInfo("IRequest", "======grantCtrl=====" + httpRequest.headers);
        httpRequest.params = null;
        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        checkHttpResult(httpResponse);
        boolean ok = false;
        try {
            JSONObject jsonObject = new JSONObject(httpResponse.body);
            ok = jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    public boolean countermandCtrl(Context context, String visitorUid, String rights) {
        return countermandCtrl(context, context.getString(R.string.api_countermand_ctrl), visitorUid,
                rights);
    }

    /**
     * String.valueOf turns a null visitorUid into the text "null" instead of leaving the parameter
     * out.
     */
    public boolean countermandCtrl(Context context, String cmd, String visitorUid, String rights) {
        HttpRequest httpRequest = getHttpRequest(context, cmd);
        httpRequest.params.put("visitorUid", String.valueOf(visitorUid));
        httpRequest.params.put("rights", rights);
        setLocationParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;
        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        checkHttpResult(httpResponse);
        boolean ok = false;
        try {
            JSONObject jsonObject = new JSONObject(httpResponse.body);
            ok = jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    public boolean kickAllUsers(Context context) {
        return kickAllUsers(context, context.getString(R.string.api_kick_all_users));
    }

    /**
     * Uses the local slot token from AcsBackend as masterUid, so the kick is issued in this
     * client's own name.
     */
    public boolean kickAllUsers(Context context, String cmd) {
        HttpRequest httpRequest = getHttpRequest(context, cmd);
        httpRequest.params.put("masterUid", AcsBackend.getInstance().getSlotInfo().token);
        setLocationParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;
        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        checkHttpResult(httpResponse);
        boolean ok = false;
        try {
            JSONObject jsonObject = new JSONObject(httpResponse.body);
            ok = jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    public boolean kickUser(Context context, String visitorUid) {
        return kickUser(context, context.getString(R.string.api_kick_user), visitorUid);
    }

    public boolean kickUser(Context context, String cmd, String visitorUid) {
        HttpRequest httpRequest = getHttpRequest(context, cmd);
        httpRequest.params.put("visitorUid", String.valueOf(visitorUid));
        setLocationParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;
        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        checkHttpResult(httpResponse);
        boolean ok = false;
        try {
            JSONObject jsonObject = new JSONObject(httpResponse.body);
            ok = jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    public String setAFKTime(Context context, Bundle session) {
        return setAFKTime(context, session, context.getString(R.string.api_device_set_afk_time));
    }

    /**
     * hangUpTime must be present and numeric: String.valueOf(null) yields "null", which parseLong
     * rejects. Values above Integer.MAX_VALUE are clamped before the bundle is copied into params,
     * so 3000000000 is sent as "2147483647". The putString also replaces a numeric entry with a
     * string one.
     */
    public String setAFKTime(Context context, Bundle session, String cmd) {

        long hangUpTime = Long.parseLong(String.valueOf(session.get("hangUpTime")));
        if (hangUpTime > Integer.MAX_VALUE) {
            LogFacade.logInfo("IRequest", "hangUpTime too large  set max value");
            session.putString("hangUpTime", String.valueOf(Integer.MAX_VALUE));
        }

        HttpRequest httpRequest = getHttpRequest(context, cmd);
        parseBundleRequestParams(session, httpRequest);
        // Headers come from the caller's bundle while the signature uses sessionBundle's ids and
        // secretKey.
        httpRequest.headers = buildHeader(session, "ACCESS_TOKEN");
        String secretKey = null;
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, secretKey).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, secretKey).getBytes();
        }
        httpRequest.params = null;

        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        checkHttpResult(httpResponse);
        return httpResponse.body;
    }

    public boolean acquireCtrl(Context context, String auditToken, String rights,
            String rightOwner) {
        return acquireCtrl(context, context.getString(R.string.api_acquire_ctr), auditToken,
                rights, rightOwner);
    }

    /**
     * As the applicant, the local slot token is sent as applyToken and the caller's token as
     * auditToken; auditCtrl below swaps those roles.
     */
    public boolean acquireCtrl(Context context, String cmd, String auditToken, String rights,
            String rightOwner) {
        HttpRequest httpRequest = getHttpRequest(context, cmd);
        httpRequest.params.put("applyToken", AcsBackend.getInstance().getSlotInfo().token);
        httpRequest.params.put("auditToken", auditToken);
        httpRequest.params.put("rightOwner", rightOwner);
        httpRequest.params.put("rights", rights);
        setLocationParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;

        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        checkHttpResult(httpResponse);
        boolean ok = false;
        try {
            JSONObject jsonObject = new JSONObject(httpResponse.body);
            ok = jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    public boolean auditCtrl(Context context, String applyToken, String rights, int auditStatus,
            String rightOwner) {
        return auditCtrl(context, context.getString(R.string.api_ctrl_audit), applyToken, rights,
                auditStatus, rightOwner);
    }

    /**
     * As the auditor, the local slot token is sent as auditToken, and auditStatus carries the
     * decision as a number.
     */
    public boolean auditCtrl(Context context, String cmd, String applyToken, String rights,
            int auditStatus, String rightOwner) {
        HttpRequest httpRequest = getHttpRequest(context, cmd);
        httpRequest.params.put("applyToken", applyToken);
        httpRequest.params.put("auditToken", AcsBackend.getInstance().getSlotInfo().token);
        httpRequest.params.put("rights", rights);
        httpRequest.params.put("auditStatus", String.valueOf(auditStatus));
        httpRequest.params.put("rightOwner", rightOwner);
        setLocationParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;
        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        checkHttpResult(httpResponse);
        boolean ok = false;
        try {
            JSONObject jsonObject = new JSONObject(httpResponse.body);
            ok = jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    public boolean batchStorage(Context context, String roomSession, Bundle session) {
        return batchStorage(context, roomSession, context.getString(R.string.api_batchStorage), session);
    }

    /**
     * Returns true only when data is boolean true or the text "true". Headers come from the
     * session argument, and failures throw through checkHttpResult.
     */
    @SneakyThrows
    public boolean batchStorage(Context context, String roomSession, String cmd, Bundle session) {
        HttpRequest httpRequest = getHttpRequest(context, cmd);
        httpRequest.params.put("roomSession", roomSession);
        setLocationParams(httpRequest);
        httpRequest.headers = buildHeader(session);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;
        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        checkHttpResult(httpResponse);
        JSONObject jsonObject = new JSONObject(httpResponse.body);
        return "true".equals(jsonObject.optString("data", "false"));
    }

    // 下载备份文件的url
    public String getDownloadUrl(Context context, Bundle session) {
        // Uses the api_download_backup_files command; the three-argument overload holds the checks
        // and the request.
        return getDownloadUrl(context, context.getString(R.string.api_download_backup_files),
                session);
    }

    /**
     * Both pkgName and appBackupFileRestorePath must be non-empty or it throws 5021001, but only
     * pkg is sent, and the headers come from sessionBundle rather than the session argument.
     */
    @SneakyThrows
    public String getDownloadUrl(Context context, String cmd, Bundle session) {
        String pkgName = session.getString("pkgName", "");
        String restorePath = session.getString("appBackupFileRestorePath", "");
        if (TextUtils.isEmpty(pkgName)) {
            throw new AcsPlayerException(5021001,
                    context.getString(R.string.empty_pkg_name));
        }
        if (TextUtils.isEmpty(restorePath)) {
            throw new AcsPlayerException(5021001,
                    context.getString(R.string.empty_restore_path));
        }

        HttpRequest httpRequest = getHttpRequest(context, cmd);
        httpRequest.params.put("pkg", pkgName);
        setLocationParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle, "ACCESS_TOKEN");
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;
        HttpResponse httpResponse = HttpHelper.post(httpRequest);

        checkHttpResult(httpResponse);
        return httpResponse.body;
    }

    // 获取房间状态
    public boolean getBackupSate(Context context, String roomSession, Bundle session) {
        // Starts at count 0 with the api_state_query command; parseStreamingResult calls this in
        // its polling loop.
        return getBackupSate(context, roomSession, session, context.getString(R.string.api_state_query), 0);
    }

    /**
     * Asks whether the room is ready. Before each request it sleeps the REQUEST_RATE_ISOK entry at
     * index count, clamped to the last, or 500 ms when unset. Retryable failures wait a further
     * fixed 500 ms, and count 3 is the last try. Returns true only for data true or "true".
     */
    @SneakyThrows
    public boolean getBackupSate(Context context, String roomSession, Bundle session, String cmd,
            int count) {
        AcsTracer.getInstance().recordRequestPath("is_ok");
        HttpRequest httpRequest = getHttpRequest(context, cmd);
        httpRequest.params.put("roomSession", roomSession);
        setLocationParams(httpRequest);
        httpRequest.headers = buildHeader(session);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;

        long sleepTime = 500;

        try {
            String stringSet = Utils.getPlayConfigPrefs().getString("REQUEST_RATE_ISOK", "");
            if (!TextUtils.isEmpty(stringSet)) {
                LogFacade.logInfo("IRequest", "stringSet is " + stringSet);
                List<String> strings = parseConfigValue(stringSet);
                if (strings != null && !strings.isEmpty()) {
                    int index = count > strings.size() - 1 ? strings.size() - 1 : count;

                    sleepTime = Integer.parseInt(strings.get(index));
                }
            }

            LogFacade.logInfo("IRequest", "==========sleep========" + sleepTime);
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        try {
            String traceStr = httpRequest.url;
            if (TextUtils.isEmpty(traceStr) || -1 == traceStr.indexOf("t=")) {
                traceStr = new String(httpRequest.body, "UTF-8");
            }
            AcsTracer.getInstance().recordRequestParams(traceStr);

            checkHttpResult(httpResponse);
        } catch (Exception e) {
            e.printStackTrace();
            if (!(e instanceof AcsPlayerException)) {
                throw e;
            }
            if (count >= 3) {
                throw e;
            }

            AcsPlayerException playerException = (AcsPlayerException) e;
            int code = playerException.getCode();
            String originCode = playerException.getOriginCode();
            String message = e.getMessage();

            LogFacade.logInfo("IRequest", String.format("getSate code is %s , originCode is %s " +
                            ", message is %s",
                    code, originCode, message));
            if (needRetry(originCode, code)) {
                Thread.sleep(500);
                LogFacade.logInfo("IRequest", "============getSate retry  ===========" + (++count));
                return getBackupSate(context, roomSession, session, cmd, count);
            } else {
                throw e;
            }
        }
        JSONObject jsonObject = new JSONObject(httpResponse.body);
        return "true".equals(jsonObject.optString("data", "false"));
    }

    /**
     * Adds weightScore from userPriority (default 0) and bizType to the request.
     */
    protected void setPublicParams(HttpRequest request) {
        request.params.put("weightScore", String.valueOf(sessionBundle.getInt("userPriority", 0)));
        setBizType(request);
    }

    /**
     * Signs the values only, not the keys. They are sorted with RequestKeyComparator, joined with
     * "&", and followed by "&" + userId + "&" + userPhoneId + "&" + secretKey; the MD5 digest of
     * that text's bytes is returned as hex. For sorted values v1, v2, t with ids u and p and key
     * k, the input is "v1&v2&t&u&p&k". Missing ids append "null". valueList must hold at least one
     * value; buildParams always adds the timestamp. Returns null if hashing throws.
     */
    protected String buildSignValue(List<String> valueList, String secretKey, Bundle session) {
        //  加密签名所需要的值
        if (TextUtils.isEmpty(secretKey)) {
            secretKey = session.getString("secretKey");
        }
        // Sorting makes the signature independent of HashMap iteration order, which decides the
        // order of the query text.
        if (valueList.size() > 1) {
            Collections.sort(valueList, new RequestKeyComparator(this));
        }
        //  拼接value
        StringBuilder builder = new StringBuilder();
        builder.append(valueList.get(0));
        for (int i = 1; i < valueList.size(); i++) {
            builder.append("&");
            builder.append(valueList.get(i));
        }
        //  拼接密钥
        builder.append("&").append(session.getString("userId")).append("&")
                .append(session.getString("userPhoneId")).append("&")
                .append(secretKey);
        //  执行签名操作,签名算法采用MD5
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(builder.toString().getBytes());
            byte[] messageDigest = digest.digest();
            //  将摘要转为字符串
            return StringUtils.toHex(messageDigest);
        } catch (Exception e) {
            LogFacade.logError("IRequest", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Produces "k1=v1&k2=v2&t=<millis>&sign=<hex>". Values are URL-encoded UTF-8 (a space becomes
     * "+"), and the encoded form is what gets signed. Null values become empty, any "sign" entry
     * is skipped, and the signature always uses the instance sessionBundle. For {pkg:"a b"} the
     * body is "pkg=a+b&t=<millis>&sign=<hex>"; a null sign leaves "sign=" empty.
     */
    protected String buildParams(Map<String, String> params, String secretKey) {
        List<String> valueList = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (value == null) {
                    value = "";
                }
                if (!key.equals("sign")) {
                    try {
                        String encoded = URLEncoder.encode(value, "UTF-8");
                        valueList.add(encoded);
                        builder.append(key);
                        builder.append("=");
                        builder.append(encoded);
                        builder.append("&");
                    } catch (Exception e) {
                        LogFacade.logError(key, e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        builder.append("t=").append(timestamp).append("&");
        valueList.add(timestamp);
        String sign = buildSignValue(valueList, secretKey, sessionBundle);
        return builder.append("sign=").append(sign != null ? sign : "").toString();
    }

    /**
     * Same signing as buildParams but returns a JSON object with the encoded values, "t" and
     * "sign", and signs with the caller's session rather than sessionBundle.
     */
    @SneakyThrows
    protected JSONObject buildJsonParams(Map<String, String> params, String secretKey, Bundle session) {
        List<String> valueList = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (value == null) {
                    value = "";
                }
                if (!key.equals("sign")) {
                    try {
                        String encoded = URLEncoder.encode(value, "UTF-8");
                        valueList.add(encoded);
                        jsonObject.putOpt(key, encoded);
                    } catch (Exception e) {
                        LogFacade.logError(key, e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        jsonObject.putOpt("t", timestamp);
        valueList.add(timestamp);
        String sign = buildSignValue(valueList, secretKey, session);
        jsonObject.putOpt("sign", sign != null ? sign : "");
        return jsonObject;
    }

    /**
     * Every caller shown passes "ACCESS_TOKEN" as the token header name, holding accessToken or
     * "". phone_id falls back to the cached device id when userPhoneId is empty, USER_ID is set
     * only when non-empty, and os is "harmony" or "android". traceCode may be null, which HashMap
     * accepts.
     */
    protected Map<String, String> buildHeader(Bundle session, String key) {
        Map<String, String> headers = new HashMap<>();
        headers.put(key, session.getString("accessToken", ""));
        String userPhoneId = session.getString("userPhoneId", "");
        String userId = session.getString("userId", "");
        headers.put("phone_id", TextUtils.isEmpty(userPhoneId) ? DeviceHelper.getCachedDeviceId() : userPhoneId);
        if (!TextUtils.isEmpty(userId)) {
            headers.put("USER_ID", userId);
        }
        headers.put("os", (Utils.isHarmonyOs() ? "harmony" : "Android").toLowerCase());

        headers.put("traceCode", session.getString("traceCode"));
        return headers;
    }

    //获取最新的编解码
    public String getProfileLastCodec(Context context, String roomSession) {
        // Asks with the api_last_profile_codec command; the three-argument overload returns
        // data.coding, or null on any failure.
        return getProfileLastCodec(context, roomSession, context.getString(R.string.api_last_profile_codec));
    }

    /**
     * Any failure is swallowed and gives null, and a reply without coding gives "", so
     * parseStreamingResult falls back to the local HEVC capability in both cases.
     */
    public String getProfileLastCodec(Context context, String roomSession,
            String cmd) {
        HttpRequest httpRequest = getHttpRequest(context, cmd);
        httpRequest.params.put("category", Build.MODEL);
        httpRequest.params.put("roomSession", roomSession);
        setPublicParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }

        httpRequest.params = null;
        HttpResponse httpResponse = HttpHelper.post(httpRequest);

        try {
            checkHttpResult(httpResponse);
            JSONObject jsonObject = new JSONObject(httpResponse.body);
            JSONObject dataObj = jsonObject.optJSONObject("data");
            String codecId = dataObj.optString("coding");
            return codecId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean recordNewCodec(Context context) {
        return recordNewCodec(context, context.getString(R.string.api_record_codec));
    }

    /**
     * Reports this device model's current codec from AcsBackend profile 2 for the current
     * roomSession. Failures come back as false through checkBoolResult and are never thrown.
     */
    public boolean recordNewCodec(Context context, String cmd) {
        HttpRequest httpRequest = getHttpRequest(context, cmd);
        httpRequest.params.put("category", Build.MODEL);
        int codec = AcsBackend.getInstance().readProfile(2).codec;
        LogFacade.logInfo("IRequest", "codec is " + codec);
        httpRequest.params.put("coding", String.valueOf(codec));
        httpRequest.params.put("roomSession", sessionBundle.getString("roomSession"));
        setPublicParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;
        HttpResponse response = HttpHelper.post(httpRequest);
        boolean ooo = checkBoolResult(response);
        return ooo;
    }

    public boolean renewalToken(Context context) {
        return renewalToken(context, sessionBundle);
    }

    /**
     * Always signs the body with buildParams, whatever clientTokenMode says, and reports success
     * as a boolean with no exception.
     */
    public boolean renewalToken(Context context, Bundle session) {
        HttpRequest httpRequest = getHttpRequest(context, context.getString(R.string.api_client_token_renewal_token));
        setPublicParams(httpRequest);
        httpRequest.headers = buildHeader(session);
        httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        httpRequest.params = null;
        return checkBoolResult(HttpHelper.post(httpRequest));
    }

    /**
     * Sends a GET to the pool host with every shareable bundle entry left in params, unsigned, and
     * returns the raw body after checkHttpResult. The deviceRenewal, deviceRecycle, deviceFreeze
     * and deviceDistribute methods below follow the same pattern with other commands.
     */
    public String deviceList(Context context, Bundle session) {
        HttpRequest httpRequest = getPoolHttpRequest(context, context.getString(R.string.api_device_list));
        parseBundleRequestParams(session, httpRequest);
        httpRequest.headers = buildHeader(session, "ACCESS_TOKEN");
        HttpResponse httpResponse = HttpHelper.get(httpRequest);
        checkHttpResult(httpResponse);
        return httpResponse.body;
    }

    public String deviceRenewal(Context context, Bundle session) {
        HttpRequest httpRequest = getPoolHttpRequest(context, context.getString(R.string.api_device_renewal));
        parseBundleRequestParams(session, httpRequest);
        httpRequest.headers = buildHeader(session, "ACCESS_TOKEN");
        HttpResponse httpResponse = HttpHelper.get(httpRequest);
        checkHttpResult(httpResponse);
        return httpResponse.body;
    }

    public String deviceRecycle(Context context, Bundle session) {
        HttpRequest httpRequest = getPoolHttpRequest(context, context.getString(R.string.api_device_recycle));
        parseBundleRequestParams(session, httpRequest);
        httpRequest.headers = buildHeader(session, "ACCESS_TOKEN");
        HttpResponse httpResponse = HttpHelper.get(httpRequest);
        checkHttpResult(httpResponse);
        return httpResponse.body;
    }

    // 获取设备IP
    public String getUserPhoneIP(Context context, Bundle session) {
        // In auth-token mode it saves the current accessToken as originalAccessToken, loads the
        // bundle into sessionBundle, fetches a fresh token and copies the result back into the
        // caller's bundle; token errors are only printed, and the call goes on with whatever token
        // is present.
        if (Utils.isUseAuthToken(session)) {
            try {
                session.putString("originalAccessToken", session.getString("accessToken"));
                if (session != null) {
                    sessionBundle.clear();
                    sessionBundle.putAll(session);
                }
                getAuthToken(context);
                session.clear();
                session.putAll(sessionBundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Outside auth-token mode only the ids are copied, so that the signature made from
            // sessionBundle matches the ids sent.
            if (sessionBundle != null) {
                String userId = session.getString("userId", "");
                if (!TextUtils.isEmpty(userId)) {
                    sessionBundle.putString("userId", userId);
                }
                String userPhoneId = session.getString("userPhoneId");
                if (!TextUtils.isEmpty(userPhoneId)) {
                    sessionBundle.putString("userPhoneId", userPhoneId);
                }
            }
        }

        HttpRequest httpRequest = getHttpRequest(context, context.getString(R.string.api_get_user_phone_ip));
        String userPhoneId = session.getString("userPhoneId");
        httpRequest.params.put("userPhoneId", userPhoneId);

        // This call sends the signed query in the URL of a GET with a 5000 ms timeout, instead of
        // a POST body.
        String url = httpRequest.url + "?" + buildParams(httpRequest.params, session.getString("secretKey"));
        HttpRequest httpRequest2 = new HttpRequest(url, 5000);
        httpRequest2.headers = buildHeader(session, "ACCESS_TOKEN");
        HttpResponse httpResponse = HttpHelper.get(httpRequest2);

        try {
            // Failures are printed and the raw body is still returned. On success the device's
            // external address and port are cached with SpUtils, keyed by userPhoneId.
            checkHttpResult(httpResponse);
            JSONObject jsonObject = new JSONObject(httpResponse.body);
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                JSONObject external = data.optJSONObject("external");
                if (external != null) {
                    String aip = external.optString("address");
                    int aport = external.optInt("aport");
                    SpUtils.addUserPhoneInfo(userPhoneId, aip, aport, data.optString("deviceId"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return httpResponse.body;
    }


    /**
     * Replaces the shared bundle's contents with a copy of the entries and pushes its secretKey to
     * Utils. Passing the object from getBundle changes nothing. A missing userId is only logged.
     */
    public void putBundle(Bundle bundle) {
        if (!bundle.containsKey("userId")) {
            LogFacade.logError("IRequest", "  not has userId ");
        }
        if (bundle != sessionBundle) {
            sessionBundle.clear();
            sessionBundle.putAll(bundle);
            String secretKey = sessionBundle.getString("secretKey");
            LogFacade.logInfo("IRequest", String.format(" bundle keys are %s ", bundle.keySet()));
            Utils.setSecretKey(secretKey);
        }
    }

    /**
     * Removes keys written during a run (endpoint fields and token from assembleStreamBundle,
     * useHEVC and obsInfoUrl from parseStreamingResult, queueToken from queue handling,
     * originalAccessToken from the token refresh) along with several start options. position,
     * optimalType and maxTrialTime are not removed.
     */
    protected void removeExcessKeys(Bundle session) {
        session.remove("address");
        session.remove("aport");
        session.remove("deviceId");
        session.remove("customize");
        session.remove("token");
        session.remove("useQueue");
        session.remove("pkgs");
        session.remove("useHEVC");
        session.remove("atype");
        session.remove("roomSession");
        session.remove("memberId");
        session.remove("buildDevice");
        session.remove("method");
        session.remove("fastLaunch");
        session.remove("queueToken");
        session.remove("show_menu");
        session.remove("workmode");
        session.remove("userPriority");
        session.remove("clientGroupCode");
        session.remove("assign_device");
        session.remove("originalAccessToken");
        session.remove("screenshot_callback_url");
        session.remove("obsInfoUrl");
    }


    /**
     * Reads the resource "access_app_pool_" plus the env value, falling back to
     * access_app_pool_pro_cluster.
     */
    protected String getPoolApplicationId(Context context) {
        if (env == null) {
            env = CloudAppEnv.PRO_CLUSTER;
        }
        int playTag = Utils.getStringResId(context, "access_app_pool_" + env.getValue());
        String applicationId =
                context.getString(playTag == 0 ? R.string.access_app_pool_pro_cluster : playTag);
        LogFacade.logInfo("IRequest", String.format("getApplicationId env is %s , " +
                        "application id  is %s",
                env.toString(), applicationId));
        return applicationId;
    }

    /**
     * Reads the resource "access_app_sc_" plus the env value, falling back to access_app_sc.
     */
    protected String getSCApplicationId(Context context) {
        if (env == null) {
            env = CloudAppEnv.PRO_CLUSTER;
        }
        int playTag = Utils.getStringResId(context, "access_app_sc_" + env.getValue());
        String applicationId =
                context.getString(playTag == 0 ? R.string.access_app_sc : playTag);
        LogFacade.logInfo("IRequest", String.format("getSCApplicationId env is %s , " +
                        "application id  is %s",
                env.toString(), applicationId));
        return applicationId;
    }


    /**
     * With poolApi or clientTokenMode the URL is host[/projectId]/poolAppId + cmd; otherwise it is
     * the regular app URL from getHost(context) + cmd.
     */
    protected HttpRequest getPoolHttpRequest(Context context, String cmd) {
        if (CloudAppClientInternal.FeatureFlags.poolApi ||
                CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            return buildHttpRequest(context, getHost(context, getPoolApplicationId(context)),
                    cmd);
        }
        return buildHttpRequest(context, getHost(context), cmd);
    }

    /**
     * Only clientTokenMode moves these requests to the pool host; poolApi alone affects only
     * getPoolHttpRequest callers.
     */
    protected HttpRequest getHttpRequest(Context context, String cmd) {
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            return getPoolHttpRequest(context, cmd);
        } else {
            return buildHttpRequest(context, getHost(context), cmd);
        }
    }

    /**
     * Joins the lines with their terminators dropped, so "a\nb" reads as "ab"; JSON bodies still
     * parse. Each close is tried separately and its failure only printed.
     */
    @SneakyThrows
    private static String readStream(InputStream is) {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(isr);
        String result = "";
        String line = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        try {
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public void join(Context context) {
        join(context, context.getString(R.string.api_join));
    }

    /**
     * Joins the room already stored in sessionBundle and refreshes the stream fields through
     * assembleStreamBundle. Failures throw from checkHttpResult or assembleStreamBundle.
     */
    @SneakyThrows
    public void join(Context context, String cmd) {

        HttpRequest httpRequest = getHttpRequest(context, cmd);
        String roomSession = sessionBundle.getString("roomSession");
        httpRequest.params.put("roomSession", roomSession);
        httpRequest.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;
        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        checkHttpResult(httpResponse);
        JSONObject jsonObject = new JSONObject(httpResponse.body);
        jsonObject.optInt("reconnectionFlag", 0);
        assembleStreamBundle(sessionBundle, jsonObject);

        LogFacade.logInfo("IRequest", " ------- join end --------");
    }


    public String installApk(Context context, String taskId) {
        return installApk(context, context.getString(R.string.api_install_apk), taskId);
    }

    /**
     * Returns the raw body without checkHttpResult, so error replies come back as text; an empty
     * body gives "".
     */
    public String installApk(Context context, String cmd, String taskId) {
        HttpRequest httpRequest = getHttpRequest(context, cmd);
        httpRequest.params.put("taskId", taskId);
        setLocationParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;
        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        LogFacade.logInfo("IRequest", "======installApk======" + httpResponse.body);
        if (httpResponse == null || TextUtils.isEmpty(httpResponse.body)) {
            LogFacade.logInfo("IRequest", "====== installApk is  null ======");
            return "";
        }
        return httpResponse.body;
    }


    public String deviceFreeze(Context context, Bundle session) {
        HttpRequest httpRequest = getPoolHttpRequest(context, context.getString(R.string.api_device_freeze));
        parseBundleRequestParams(session, httpRequest);
        httpRequest.headers = buildHeader(session, "ACCESS_TOKEN");
        HttpResponse httpResponse = HttpHelper.get(httpRequest);
        checkHttpResult(httpResponse);
        return httpResponse.body;
    }

    public String reboot(Context context) {
        return reboot(context, context.getString(R.string.api_reboot));
    }

    /**
     * Refreshes the token on sessionBundle first in auth-token mode, ignoring errors, then posts
     * the userPhoneId. It returns the raw body unchecked, or "" when the body is empty.
     */
    public String reboot(Context context, String cmd) {
        if (Utils.isUseAuthToken(sessionBundle)) {
            try {
                sessionBundle.putString("originalAccessToken", sessionBundle.getString("accessToken"));
                getAuthToken(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HttpRequest httpRequest = getHttpRequest(context, cmd);
        String userPhoneId = sessionBundle.getString("userPhoneId");
        httpRequest.params.put("userPhoneId", userPhoneId);
        setLocationParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;
        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        LogFacade.logInfo("IRequest", "======reboot======" + httpResponse.body);
        if (httpResponse == null || TextUtils.isEmpty(httpResponse.body)) {
            LogFacade.logInfo("IRequest", "====== reboot is  null ======");
            return "";
        }
        return httpResponse.body;
    }

    public String getObsTmpUrl(Context context, String pkg) {
        return getObsTmpUrl(context, context.getString(R.string.api_get_osb_tmp_url), pkg,
                0);
    }

    /**
     * Any failure, not only player exceptions, retries after 300 ms while count is below 3, so
     * there are at most four attempts. After the last one it falls through and returns whatever
     * body arrived, or "".
     */
    @SneakyThrows
    public String getObsTmpUrl(Context context, String cmd, String pkg,
            int count) {
        LogFacade.logInfo("IRequest", "====getObsTmpUrl===" + count);
        HttpRequest httpRequest = getHttpRequest(context, cmd);
        httpRequest.params.put("pkg", pkg);
        httpRequest.params.put("userPhoneId", sessionBundle.getString("userPhoneId"));
        setLocationParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;
        HttpResponse httpResponse = HttpHelper.post(httpRequest);

        try {
            checkHttpResult(httpResponse);
        } catch (Exception e) {
            e.printStackTrace();
            if (count < 3) {
                Thread.sleep(300);
                return getObsTmpUrl(context, cmd, pkg, count + 1);
            }
        }
        LogFacade.logInfo("IRequest", "======getObsTmpUrl======" + httpResponse.body);
        if (httpResponse == null || TextUtils.isEmpty(httpResponse.body)) {
            LogFacade.logInfo("IRequest", "====== getObsTmpUrl is  null ======");
            return "";
        }
        return httpResponse.body;
    }

    public String deviceDistribute(Context context, Bundle session) {
        HttpRequest httpRequest =
                getPoolHttpRequest(context, context.getString(R.string.api_device_distribute));
        parseBundleRequestParams(session, httpRequest);
        httpRequest.headers = buildHeader(session, "ACCESS_TOKEN");
        HttpResponse httpResponse = HttpHelper.get(httpRequest);
        checkHttpResult(httpResponse);
        return httpResponse.body;
    }

    /**
     * Refreshes the token on the instance sessionBundle.
     */
    public void getAuthToken(Context context) {
        getAuthToken(context, sessionBundle);
    }

    protected Map<String, String> buildHeader(Bundle session) {
        return buildHeader(session, "ACCESS_TOKEN");
    }

    /**
     * Static, so the value is seen by every instance and by later getMemId calls.
     */
    public void setMemberId(String memberId) {
        IRequest.memberId = memberId;
    }

    /**
     * Chooses a default only when memberId is empty: LOCAL and PRO give "415", and every other
     * env, null included, gives "159".
     */
    public String getMemId() {
        try {
            if (TextUtils.isEmpty(memberId)) {
                if (env == CloudAppEnv.LOCAL) {
                    memberId = "415";
                } else if (env == CloudAppEnv.PRO) {
                    memberId = "415";
                } else {
                    memberId = "159";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("IRequest", "getMemId " + memberId);
        return memberId;
    }


    public boolean checkSupportDecOptimization(Context context) {
        return checkSupportDecOptimization(context,
                context.getString(R.string.api_device_check_support_dec_optimization));
    }


    /**
     * Sends hardware, manufacturer, model, OS and SDK level. Returns data.supported, or false on
     * any failure, which is swallowed; mediaType is only logged.
     */
    public boolean checkSupportDecOptimization(Context context, String cmd){
        HttpRequest httpRequest = getHttpRequest(context, cmd);
        httpRequest.params.put("hardware", Build.HARDWARE);
        httpRequest.params.put("manufacturer", Build.MANUFACTURER);
        httpRequest.params.put("model", Build.MODEL);
        httpRequest.params.put("os", Utils.isHarmonyOs() ? "harmony_" + Utils.getPlatformVersion() : "Android_" + Build.VERSION.RELEASE);
        httpRequest.params.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
        LogFacade.logInfo("IRequest", "=======checkSupportDecOptimization=======" + httpRequest.params.toString());

        setLocationParams(httpRequest);
        setPublicParams(httpRequest);

        httpRequest.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;

        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        boolean supported = false;
        try {
            checkHttpResult(httpResponse);
            JSONObject jsonObject = new JSONObject(httpResponse.body);
            JSONObject dataObj = jsonObject.optJSONObject("data");
            String codecId = dataObj.optString("mediaType");
            LogFacade.logInfo("IRequest", "codecId == " + codecId);
            supported = dataObj.optBoolean("supported", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return supported;
    }

    /**
     * Uses the SC application host and does its own status check instead of checkHttpResult: a
     * non-200 status throws AcsPlayerException with the HTTP status as the code, and otherwise
     * data is read as a boolean. Every exception is printed and rethrown.
     */
    @SneakyThrows
    protected boolean getRTSASwitch(Context context) {
        HttpRequest httpRequest = buildHttpRequest(context, getHost(context, getSCApplicationId(context)),
                context.getString(R.string.api_get_switch));
        LogFacade.logInfo("IRequest", "=======checkSupportDecOptimization=======" + httpRequest.params.toString());
        setLocationParams(httpRequest);
        setPublicParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;
        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        try {
            if (httpResponse.statusCode != 200) {
                throw new AcsPlayerException(httpResponse.statusCode, httpResponse.body);
            }
            JSONObject jsonObject = new JSONObject(httpResponse.body);
            LogFacade.logInfo("IRequest", "========checkBoolResult=========" + jsonObject);
            return jsonObject.optBoolean("data", false);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The argument is sent as queueToken, and pkg comes from sessionBundle's pkgName. A GET whose
     * result goes through checkBoolResult, so failures give false.
     */
    public boolean checkQueueToken(Context context, String pkg) {
        HttpRequest httpRequest = getHttpRequest(context, context.getString(R.string.api_queue_token_check));
        httpRequest.params.put("queueToken", pkg);
        httpRequest.params.put("pkg", sessionBundle.getString("pkgName", ""));
        AcsTracer.getInstance().recordQueueToken(sessionBundle);
        setLocationParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        HttpResponse httpResponse = HttpHelper.get(httpRequest);
        return checkBoolResult(httpResponse);
    }

    /**
     * Leaves the queue only if pkgName is set. The GET's reply is not read, so failures pass
     * unnoticed.
     */
    public void refuseQueue(Context context, Bundle session) {
        AcsTracer.getInstance().recordRefusedTurn();
        String pkg = session.getString("pkgName", "");
        if (TextUtils.isEmpty(pkg)) {
            LogFacade.logInfo("IRequest", "package name is null");
            return;
        }
        HttpRequest httpRequest = getHttpRequest(context, context.getString(R.string.api_queue_refuse));
        httpRequest.params.put("pkg", pkg);
        setLocationParams(httpRequest);
        setPublicParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        HttpHelper.get(httpRequest);

    }


    /**
     * Clears the local queue index to 0 whether or not the request worked.
     */
    public void quitQueue(Context context, Bundle session) {
        String pkg = session.getString("pkgName", "");
        if (TextUtils.isEmpty(pkg)) {
            LogFacade.logInfo("IRequest", "package name is null");
            return;
        }
        HttpRequest httpRequest = getHttpRequest(context, context.getString(R.string.api_queue_quit));
        httpRequest.params.put("pkg", pkg);
        setLocationParams(httpRequest);
        setPublicParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        HttpHelper.get(httpRequest);
        AcsQueueManager.getInstance().setQueueIndex(0);
    }

    /**
     * pkgName is required but not sent. If the reply's "result" array is missing or empty it joins
     * the queue; checkHttpResult has already required a data field in the same reply.
     */
    @SneakyThrows
    public void getQueueList(Context context, Bundle session) {
        String pkg = session.getString("pkgName", "");
        if (TextUtils.isEmpty(pkg)) {
            throw new AcsPlayerException(5021001,
                    context.getString(R.string.empty_pkg_name));
        }
        HttpRequest httpRequest = getHttpRequest(context, context.getString(R.string.api_queue_list_get));
        httpRequest.headers = buildHeader(sessionBundle);
        HttpResponse httpResponse = HttpHelper.get(httpRequest);
        checkHttpResult(httpResponse);
        JSONObject jsonObject = new JSONObject(httpResponse.body);
        JSONArray result = jsonObject.optJSONArray("result");
        if (result == null || result.length() == 0) {
            joinQueue(context, session);
        }
    }

    /**
     * Fetches the current queue place; handleQueueResult gets toJoin false, unlike joinQueue.
     */
    @SneakyThrows
    public void getQueue(Context context, Bundle session) {
        String pkg = session.getString("pkgName", "");
        if (TextUtils.isEmpty(pkg)) {
            throw new AcsPlayerException(5021001,
                    context.getString(R.string.empty_pkg_name));
        }
        HttpRequest httpRequest = getHttpRequest(context, context.getString(R.string.api_queue_get));
        httpRequest.params.put("pkg", pkg);
        setLocationParams(httpRequest);
        setPublicParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        HttpResponse httpResponse = HttpHelper.get(httpRequest);
        handleQueueResult(context, httpResponse, false);

    }

    /**
     * Joins the queue for pkgName and hands the reply to handleQueueResult with toJoin true.
     */
    @SneakyThrows
    public void joinQueue(Context context, Bundle session) {
        AcsTracer.getInstance().recordJoinQueue();
        String pkg = session.getString("pkgName", "");
        if (TextUtils.isEmpty(pkg)) {
            throw new AcsPlayerException(5021001,
                    context.getString(R.string.empty_pkg_name));
        }
        HttpRequest httpRequest = getHttpRequest(context, context.getString(R.string.api_join_queue));
        httpRequest.params.put("pkg", pkg);
        setLocationParams(httpRequest);
        setPublicParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        HttpResponse httpResponse = HttpHelper.get(httpRequest);
        handleQueueResult(context, httpResponse, true);
    }

    /**
     * Requires a queueIndex in data and throws 5021102 when it is absent. It stores optimalType
     * and queueToken in sessionBundle and the queue manager. An index above 0 starts polling; 0
     * (or any negative other than -1) hands over at once through sendQueueTurn. Index 3 polls,
     * index 0 takes the turn.
     */
    @SneakyThrows
    protected void handleQueueResult(Context context, HttpResponse httpResponse, boolean toJoin) {
        checkHttpResult(httpResponse);
        JSONObject jsonObject = new JSONObject(httpResponse.body);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        String optimalType = dataObj.optString("optimalType");

        int queueIndex = -1;
        try {
            queueIndex = dataObj.optInt("queueIndex", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (-1 == queueIndex) {
            throw new AcsPlayerException(5021102, context.getString(R.string.queue_exception));
        }

        sessionBundle.putString("optimalType", optimalType);
        String queue_token = dataObj.optString("queueToken");
        AcsQueueManager.getInstance().setQueueToken(queue_token);
        AcsQueueManager.getInstance().setQueueIndex(queueIndex);
        sessionBundle.putString("queueToken", queue_token);
        AcsTracer.getInstance().recordQueueToken(sessionBundle);
        if (queueIndex > 0) {
            AcsQueueManager.getInstance().startPolling();
        } else {
            AcsQueueManager.getInstance().sendQueueTurn(sessionBundle, toJoin);
        }
    }

    protected boolean downloadProfile(Context context, String roomSession) {
        return downloadProfile(context, roomSession, context.getString(R.string.api_get_profile));
    }

    /**
     * Posts the device descriptors and writes data.content to profile.json in both the AcsConfig
     * directory and the external cache directory. It returns false for an empty body, missing
     * content or any exception, including a null external cache dir after the first file is
     * written. The first write's own result is only logged.
     */
    protected boolean downloadProfile(Context context, String roomSession, String cmd) {
        HttpRequest httpRequest = getHttpRequest(context, cmd);
        httpRequest.params.put("roomSession", roomSession);
        httpRequest.params.put("category", Build.MODEL);
        httpRequest.params.put("osVersion", Utils.isHarmonyOs() ? "harmony_" + Utils.getPlatformVersion() : "Android_" + Build.VERSION.RELEASE);
        httpRequest.params.put("clientDeviceType", "android");

        setLocationParams(httpRequest);
        httpRequest.headers = buildHeader(sessionBundle);
        if (CloudAppClientInternal.FeatureFlags.clientTokenMode) {
            httpRequest.body = buildParams(httpRequest.params, null).getBytes();
        } else {
            httpRequest.body = HttpHelper.buildQuery(httpRequest.params, null).getBytes();
        }
        httpRequest.params = null;
        HttpResponse httpResponse = HttpHelper.post(httpRequest);
        LogFacade.logInfo("IRequest", "======downloadProfile======" + httpResponse.body);
        if (httpResponse == null || TextUtils.isEmpty(httpResponse.body)) {
            LogFacade.logInfo("IRequest", "====== downloadProfile is  null ======");
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(httpResponse.body);
            JSONObject dataObj = jsonObject.optJSONObject("data");
            String content = dataObj.optString("content");
            if (TextUtils.isEmpty(content)) {
                LogFacade.logInfo("IRequest", "====== downloadProfile  content is  null ======");
                return false;
            }
            boolean result = Utils.saveStringToFile(content, AcsConfig.getConfigDir() +
                    File.separator + "profile.json");
            Utils.saveStringToFile(content, context.getExternalCacheDir().getAbsolutePath() +
                    File.separator + "profile.json");
            LogFacade.logInfo("IRequest",
                    "====== downloadProfile write complete======" + content + " write result " +
                            "==" + result);
        } catch (Exception e) {
            LogFacade.logInfo("IRequest", "====== downloadProfile Exception ======" + e);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Entry point for a session. It fetches an auth token first when the bundle asks for one;
     * failures escape, since getAuthToken rethrows. With useQueue false (default true) it clears
     * queueToken and streams at once. Otherwise it joins the queue when there is no token, or has
     * AcsQueueManager check the existing one.
     */
    public void start(Context context) {
        Utils.setSecretKey(sessionBundle.getString("secretKey"));
        AcsTracer.getInstance().markStart(sessionBundle);
        StreamStatusTracer.getInstance().reportStart();
        String queueToken = sessionBundle.getString("queueToken");
        LogFacade.logInfo("IRequest", "queueToken == " + queueToken);
        boolean useQueue = sessionBundle.getBoolean("useQueue", true);

        if (Utils.isUseAuthToken(sessionBundle)) {
            getAuthToken(context);
        }
        if (!useQueue) {
            sessionBundle.putString("queueToken", "");
            autoStream(context);
            return;
        }
        if (TextUtils.isEmpty(queueToken)) {
            joinQueue(context, sessionBundle);
        } else {
            AcsQueueManager.getInstance().checkQueueToken(sessionBundle);
        }
    }

    /**
     * Restores originalAccessToken from sessionBundle (not from session) before building the key,
     * so repeated refreshes start from the same token. The seed is 3 to 9, a single digit, and is
     * sent in front of the UUID in the uuid header; seed 5 gives "5" followed by the UUID. The key
     * is the UUID fed seed times through CryptoUtils.aesEncrypt with the access token and set as
     * the secret key before the request. The reply's rtcAccessToken and rtcSecretKey then replace
     * the bundle's accessToken and secretKey and the global secret key, and both are returned as
     * JSON.
     */
    @SneakyThrows
    public String getAuthToken(Context context, Bundle session) {
        String originalAccessToken = sessionBundle.getString("originalAccessToken");
        if (!TextUtils.isEmpty(originalAccessToken)) {
            session.putString("accessToken", originalAccessToken);
        }
        HttpRequest httpRequest = getHttpRequest(context,
                context.getString(CloudAppClientInternal.FeatureFlags.clientTokenMode ?
                        R.string.api_client_token_get_token : R.string.api_auth_token));
        Random random = new Random();
        int seed = random.nextInt(7) + 3;

        LogFacade.logInfo("IRequest", "seed == " + seed);
        String uuid = UUID.randomUUID().toString();
        LogFacade.logInfo("IRequest", "uuid == " + uuid);
        String accessToken = session.getString("accessToken", "");

        String key = uuid;
        for (int i = 0; i < seed; i++) {
            key = CryptoUtils.aesEncrypt(accessToken, key);
            Log.d("uuid", "uuid i = " + i);
        }


        Utils.setSecretKey(key);
        int byteLength = key.getBytes().length;
        String size = Formatter.formatFileSize(AppContext.getContext(), byteLength);
        LogFacade.logInfo("IRequest", "uuid size ==" + size);
        httpRequest.headers = buildHeader(session);
        httpRequest.headers.put("uuid", seed + uuid);

        HttpResponse httpResponse = HttpHelper.get(httpRequest);
        LogFacade.logInfo("IRequest", "== getAuthToken  end == ");
        checkHttpResult(httpResponse);
        JSONObject jsonObject = new JSONObject(httpResponse.body);
        JSONObject dataObj = jsonObject.optJSONObject("data");
        session.putString("accessToken", dataObj.optString("rtcAccessToken"));
        String secretKey = dataObj.optString("rtcSecretKey");
        session.putString("secretKey", secretKey);
        Utils.setSecretKey(secretKey);
        LogFacade.logInfo("IRequest", "getAuthToken statusCode == " + httpResponse.statusCode);
        JSONObject jsonObject1 = new JSONObject();
        jsonObject1.put("accessToken", dataObj.optString("rtcAccessToken"));
        jsonObject1.put("secretKey", secretKey);
        return jsonObject1.toString();
    }

    public Bundle getBundle() {
        return sessionBundle;
    }

    /**
     * Uses the cached position if present. Otherwise it takes the first provider with a last known
     * fix, formats it as longitude,latitude with two decimals (10.456 and -3.001 give
     * "10.46,-3.00") and caches it in sessionBundle. Any exception, such as a SecurityException
     * without location permission, is logged and no position is sent.
     */
    protected void setLocationParams(HttpRequest httpRequest) {
        String position = sessionBundle.getString("position");
        if (!TextUtils.isEmpty(position)) {
            httpRequest.params.put("position", position);
        } else {
            try {
                LocationManager locationManager = DeviceInfo.getLocationManager();
                List<String> providers = locationManager.getAllProviders();
                for (String l : providers) {
                    Location last = locationManager.getLastKnownLocation(l);
                    if (last != null) {
                        position = String.format("%.2f,%.2f", last.getLongitude(),
                                last.getLatitude());
                        sessionBundle.putString("position", position);
                        httpRequest.params.put("position", position);
                        break;
                    }
                }
            } catch (Exception e) {
                LogFacade.logInfo("IRequest", e.toString());
            }
        }
    }

    /**
     * For each language (cn, then en) it reuses the stored pack only when that pack is non-empty
     * and its stored marker equals the current LANGUAGE_PACKAGE_UPDATETIME. The marker defaults to
     * "0" and the update time to "", so a first run always downloads. After a download it stores
     * the text and the marker; a failure is logged and leaves that language unset for this call.
     * Stored "T1" against current "T2" downloads again.
     */
    public void downloadI18Config(Context context,String appkey) {
        SharedPreferences prefs = Utils.getPlayConfigPrefs();
        String savedI18nCN = prefs.getString(String.format("%s_i18_cn",appkey), "");
        String savedI18nCNDownloadTimeKey = String.format("%s_i18_cn_download_time",appkey) ;
        String savedI18nCNDownloadTime = prefs.getString(savedI18nCNDownloadTimeKey, "0");
        String updataTime = Utils.getPlayConfigPrefs().getString("LANGUAGE_PACKAGE_UPDATETIME", "");

        LogFacade.logInfo("IRequest", "=======savedI18nCN=======" + savedI18nCN);
        if (!TextUtils.isEmpty(savedI18nCN) && updataTime.equals(savedI18nCNDownloadTime)) {
            Utils.setMemberCnConfig(savedI18nCN);
        } else {
            String request_path = String.format(context.getString(R.string.config_i18n_cn),appkey);
            LogFacade.logInfo("IRequest", "request_path == " + request_path);
            try {
                // getHost with an empty command gives host[/projectId]/, and the formatted config
                // path is appended to that.
                String data = downloadStringFile(getHost(context, "") + request_path);
                savedI18nCN = data;
                Utils.setMemberCnConfig(savedI18nCN);
                prefs.edit().putString(String.format("%s_i18_cn",appkey), savedI18nCN).commit();
                prefs.edit().putString(savedI18nCNDownloadTimeKey, updataTime).commit();
            } catch (Exception e) {
                LogFacade.logInfo("IRequest", e.toString());
            }
        }

        String savedI18nEN = prefs.getString(String.format("%s_i18_en",appkey), "");
        String savedI18nENDownloadTimeKey = String.format("%s_i18_en_download_time",appkey) ;
        String savedI18nENDownloadTime = prefs.getString(savedI18nENDownloadTimeKey, "0");

        LogFacade.logInfo("IRequest", "=======savedI18nEN=======" + savedI18nEN);
        if (!TextUtils.isEmpty(savedI18nEN) && updataTime.equals(savedI18nENDownloadTime)) {
            Utils.setMemberEnConfig(savedI18nEN);
        } else {
            String request_path = String.format(context.getString(R.string.config_i18n_en),appkey);
            LogFacade.logInfo("IRequest", "request_path == " + request_path);
            try {
                String data = downloadStringFile(getHost(context, "") + request_path);
                savedI18nEN = data;
                Utils.setMemberEnConfig(savedI18nEN);
                prefs.edit().putString(String.format("%s_i18_en",appkey), savedI18nEN).commit();
                prefs.edit().putString(savedI18nENDownloadTimeKey, updataTime).commit();
            } catch (Exception e) {
                LogFacade.logInfo("IRequest", e.toString());
            }

        }
    }

    /**
     * Same caching rules as downloadI18Config, with the appkey fixed to "default" and separate
     * preference keys and setters.
     */
    public void downloadDefaultI18Config(Context context) {
        SharedPreferences prefs = Utils.getPlayConfigPrefs();
        String savedI18nCN = prefs.getString("default_i18_cn", "");
        String savedI18nEN = prefs.getString("default_i18_en", "");
        String savedI18nCNDownloadTimeKey = "default_i18_cn_download_time";
        String savedI18nENDownloadTimeKey = "default_i18_en_download_time";
        String savedI18nCNDownloadTime = prefs.getString(savedI18nCNDownloadTimeKey, "0");
        String savedI18nENDownloadTime = prefs.getString(savedI18nENDownloadTimeKey, "0");

        String updataTime = Utils.getPlayConfigPrefs().getString("LANGUAGE_PACKAGE_UPDATETIME", "");

        LogFacade.logInfo("IRequest", "=======savedI18nCN=======" + savedI18nCN);
        if (!TextUtils.isEmpty(savedI18nCN) && updataTime.equals(savedI18nCNDownloadTime)) {
            Utils.setDefaultCnConfig(savedI18nCN);
        } else {
            String request_path = String.format(context.getString(R.string.config_i18n_cn),"default");
            LogFacade.logInfo("IRequest", "request_path == " + request_path);
            try {
                String data = downloadStringFile(getHost(context, "") + request_path);
                savedI18nCN = data;
                Utils.setDefaultCnConfig(savedI18nCN);
                prefs.edit().putString("default_i18_cn", savedI18nCN).commit();
                prefs.edit().putString(savedI18nCNDownloadTimeKey, updataTime).commit();
            } catch (Exception e) {
                LogFacade.logInfo("IRequest", e.toString());
            }
        }

        LogFacade.logInfo("IRequest", "=======savedI18nEN=======" + savedI18nEN);
        if (!TextUtils.isEmpty(savedI18nEN) && updataTime.equals(savedI18nENDownloadTime)) {
            Utils.setDefaultEnConfig(savedI18nEN);
        } else {
            String request_path = String.format(context.getString(R.string.config_i18n_en),"default");
            LogFacade.logInfo("IRequest", "request_path == " + request_path);
            try {
                String data = downloadStringFile(getHost(context, "") + request_path);
                savedI18nEN = data;
                Utils.setDefaultEnConfig(savedI18nEN);
                prefs.edit().putString("default_i18_en", savedI18nEN).commit();
                prefs.edit().putString(savedI18nENDownloadTimeKey, updataTime).commit();
            } catch (Exception e) {
                LogFacade.logInfo("IRequest", e.toString());
            }
        }
    }

    /**
     * Plain GET with 5000 ms connect and read timeouts. Connection errors or error statuses throw
     * out of getInputStream (via SneakyThrows), while failures during reading only print and
     * return "".
     */
    @SneakyThrows
    public static String downloadStringFile(String urlString) {
        String data = "";

        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setReadTimeout(5000);
        urlConnection.setConnectTimeout(5000);
        urlConnection.setRequestMethod("GET");
        urlConnection.connect();
        InputStream inputStream = urlConnection.getInputStream();
        try {
            data = readStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Passes the app id from the resource "access_app_" plus the env value (fallback
     * access_app_pro_cluster) as the command of getHost(context, cmd). The id therefore becomes a
     * path segment, and callers append the API command after it.
     */
    protected static String getHost(Context context) {
        if (env == null) {
            env = CloudAppEnv.PRO_CLUSTER;
        }
        int hostId = Utils.getStringResId(context, "access_app_" + env.getValue());
        String host = getHost(context, context.getString(hostId == 0 ? R.string.access_app_pro_cluster : hostId));
        return host;
    }

    /**
     * Posts the JSON with 20000 ms timeouts and returns {code: HTTP status, data: reply text},
     * reading the error stream when the input stream is not available. The reply text is not
     * parsed.
     */
    @SneakyThrows
    public static JSONObject postJson(String strUrl, JSONObject jsonObject) {
        LogFacade.logInfo("IRequest", String.format("postJson url is %s and json is %s", strUrl, jsonObject));
        URL url = new URL(strUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setConnectTimeout(20000);
        urlConnection.setReadTimeout(20000);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setRequestProperty("Charset", "UTF-8");
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.connect();
        byte[] bytes = jsonObject.toString().getBytes("UTF-8");
        OutputStream out = urlConnection.getOutputStream();
        out.write(bytes);
        out.flush();
        out.close();
        final int code = urlConnection.getResponseCode();
        LogFacade.logInfo("IRequest", "postJson responseCode is " + code);
        InputStream reader = null;
        try {
            reader = urlConnection.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (reader == null) {
            reader = urlConnection.getErrorStream();
        }
        BufferedReader buffer;
        buffer = new BufferedReader(new InputStreamReader(reader));
        String line = "";
        String result = "";
        while ((line = buffer.readLine()) != null) {
            result += line;
        }
        buffer.close();

        JSONObject response = new JSONObject();
        response.putOpt("code", code);
        response.putOpt("data", result);

        urlConnection.disconnect();
        return response;
    }

    /**
     * Writes the JSON body, reads the reply through readStream and returns it; the output stream
     * and connection are closed in finally. The upload* methods ignore the returned body.
     */
    @SneakyThrows
    public static String postJsonUnSign(JSONObject jsonObject, String strUrl) {
        URL url = new URL(strUrl);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setRequestProperty("Charset", "UTF-8");
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setConnectTimeout(20000);
        urlConnection.setReadTimeout(20000);


        urlConnection.connect();

        byte[] bytes = jsonObject.toString().getBytes("UTF-8");
        OutputStream out = urlConnection.getOutputStream();
        try {
            out.write(bytes);

            String body = readStream(urlConnection.getInputStream());
            out.flush();
            return body;
        } finally {
            out.close();
            urlConnection.disconnect();
        }
    }

    /**
     * Implemented by subclasses; nothing shown here calls it.
     */
    public abstract void recycle();


    /**
     * Resets memberId only when the environment really changes (LOCAL and PRO give "415", others
     * "159"), so a server-given memberId survives a call with the same env. The new value must be
     * non-null when it differs, since its value is logged.
     */
    static void setEnv(CloudAppEnv env) {
        if (IRequest.env != env) {
            Log.i("IRequest", " setEnv = " + env.getValue() + ", update memberId");
            if (env == CloudAppEnv.LOCAL) {
                memberId = "415";
            } else if (env == CloudAppEnv.PRO) {
                memberId = "415";
            } else {
                memberId = "159";
            }
        }
        IRequest.env = env;
    }

    /**
     * Static: affects every later getHost call, and null or empty removes the segment.
     */
    public static void setProjectId(String projectId) {
        IRequest.projectId = projectId;
    }

    /**
     * Logs the URL, headers and params, printing "null" for missing maps.
     */
    protected void printRequest(HttpRequest httpRequest) {
        LogFacade.logInfo("IRequest", String.format(" url is %s , header is %s ,  params is %s ",
                httpRequest.url,
                httpRequest.headers == null ? "null" : httpRequest.headers.toString(),
                httpRequest.params == null ? "null" : httpRequest.params.toString()));
    }
}
