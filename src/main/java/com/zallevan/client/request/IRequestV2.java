/*
 * Builds and sends signed JSON requests to the extra-service backend for license checks, device
 * sharing, room rights, screenshots and alerts. The host comes from a string resource keyed by the
 * shared static env, which is set to PRO_CLUSTER when still null, with access_app_sc appended.
 * Most endpoints go through sendGenericRequest, which copies the session bundle, optionally
 * refreshes the auth token, turns bundle entries into a JSON body, posts it and checks the HTTP
 * result. Failures are rethrown unchecked through sneakyThrow.
 */
package com.zallevan.client.request;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zallevan.client.api.CloudAppEnv;
import com.zallevan.client.exception.AcsPlayerException;
import com.zallevan.client.trace.ServiceTrace;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.HttpHelper;
import com.cylara.utils.LogFacade;
import com.cylara.utils.StringUtils;
import com.sq.sdk.zennorio.R;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class IRequestV2 extends IRequest {

    /**
     * Resolves the base URL, starting from the sqc default and then trying the resource named
     * access_url_extra_service_ plus the env value; for env value v the key is
     * access_url_extra_service_v. An empty env value falls back to PRO_CLUSTER's value. If the id
     * lookup or getString throws, the sqc default is kept. In every case access_app_sc is
     * appended.
     */
    protected static String getServerHostV2(Context context) {

        // Writes the default into the shared env field, so later calls and the other request
        // methods also see PRO_CLUSTER.
        if(env == null){
            env = CloudAppEnv.PRO_CLUSTER;
        }
        String tempEnv = env.getValue();
        String serverHostUrl = context.getResources().getString(R.string.access_url_extra_service_sqc);

        try {
            String envTemp = TextUtils.isEmpty(tempEnv) ? CloudAppEnv.PRO_CLUSTER.getValue() : tempEnv;
            String resKey = "access_url_extra_service_" + envTemp;
            int resid = Utils.getStringResId(context, resKey);
            serverHostUrl = context.getResources().getString(resid);
        } catch (Exception e) {
            String message = e.getMessage();
        }
        String serverHostUrl2 = serverHostUrl + context.getResources().getString(R.string.access_app_sc);
        LogFacade.logInfo("IRequestV2", "getHost " + serverHostUrl2);
        return serverHostUrl2;
    }

    /**
     * Headers start from buildHeader with ACCESS_TOKEN and add JSON content type, accept and
     * charset; traceCode is copied from the bundle and is null when the bundle lacks it.
     */
    protected Map<String, String> buildHeaderJson(Bundle bundle) {
        Map<String, String> headers = buildHeader(bundle, "ACCESS_TOKEN");
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Charset", "UTF-8");
        headers.put("traceCode", bundle.getString("traceCode"));
        return headers;
    }

    /**
     * Produces a form-style query in which each non-sign entry becomes key=encodedValue&, followed
     * by t=<current millis>& and finally sign=<hash>. The signature covers only the encoded values
     * and t, not the keys. For example, {a="x y"} gives a=x+y&t=T&sign=MD5 of x+y and T after
     * sorting. A null value is sent as empty, and an entry whose encoding throws is logged and
     * left out of both the query and the signature.
     */
    protected String buildParams(Map<String, String> params) {
        List<String> values = new ArrayList<>();
        StringBuilder arg = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (value == null) {
                    value = "";
                }
                // A sign entry already in the map is ignored, so the freshly computed sign
                // appended below is the only one.
                if (!key.equals("sign")) {
                    try {
                        value = URLEncoder.encode(value, "UTF-8");
                        values.add(value);
                        arg.append(key).append("=");
                        arg.append(value).append("&");
                    } catch (Exception e) {
                        LogFacade.logError(key, e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        String t = String.valueOf(System.currentTimeMillis());
        arg.append("t=").append(t).append("&");
        values.add(t);
        String signValue = buildSignValueV2(values);
        // A failed digest yields null, which is sent as an empty sign.
        if (signValue == null) {
            signValue = "";
        }
        arg.append("sign=").append(signValue);
        return arg.toString();
    }

    /**
     * Uses the same encoding and signing as buildParams, but the encoded values, t and sign go
     * into a JSON object; values keep their URL encoding inside the JSON, so a space travels as +.
     */
    protected JSONObject buildParamsBodyJson(Map<String, String> params) {
        try {
            JSONObject paramsBody = new JSONObject();
            List<String> values = new ArrayList();
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (value == null) {
                        value = "";
                    }
                    if (!key.equals("sign")) {
                        try {
                            value = URLEncoder.encode(value, "UTF-8");
                            values.add(value);
                            paramsBody.putOpt(key, value);
                        } catch (Exception e) {
                            LogFacade.logError(key, e.toString());
                            e.printStackTrace();
                        }
                    }
                }
            }

            String t = String.valueOf(System.currentTimeMillis());
            paramsBody.putOpt("t", t);
            values.add(t);
            String signValue = buildSignValueV2(values);
            if (signValue == null) {
                signValue = "";
            }

            paramsBody.putOpt("sign", signValue);
            LogFacade.logError("IRequestV2", "======> buildParamsBody " + paramsBody.toString());
            return paramsBody;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Sorts the caller's list in place with RequestV2KeyComparator when it has more than one item,
     * joins the items with &, and returns the MD5 digest as hex via StringUtils.toHex, or null if
     * hashing throws. The list must hold at least one item, and both builders guarantee this by
     * always adding t. getBytes uses the platform charset, but URL-encoded values and t are plain
     * ASCII.
     */
    protected String buildSignValueV2(List<String> arguments) {
        if (arguments.size() > 1) {
            Collections.sort(arguments, new RequestV2KeyComparator(this));
        }
        StringBuilder arg = new StringBuilder();
        arg.append(arguments.get(0));
        for (int i = 1; i < arguments.size(); i++) {
            arg.append("&").append(arguments.get(i));
        }

        LogFacade.logInfo("BSV-2 ", arg.toString());
        String sign = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(arg.toString().getBytes());
            byte[] digest = md.digest();
            sign = StringUtils.toHex(digest);
        } catch (Exception ex) {
            LogFacade.logError("IRequestV2", ex.toString());
            ex.printStackTrace();
        }
        return sign;
    }

    public String getPlayerLicenseVerify(Context context, Bundle bundle) {
        return getPlayerLicenseVerify(context, context.getString(R.string.api_check_token_reconnect), bundle);
    }

    public String getAvailableDevices(Context context, Bundle bundle) {
        String res = context.getResources().getString(R.string.api_get_available_devices);
        return sendGenericRequest(context, res, bundle);
    }

    public String getDevicesShareList(Context context, Bundle bundle) {
        String res = context.getResources().getString(R.string.api_get_devices_sharing_list);
        return sendGenericRequest(context, res, bundle);
    }

    /**
     * Any Exception from the request, including checked ones rethrown by sendGenericRequest, is
     * swallowed and the empty JSON object string {} is returned instead.
     */
    public String getInstallBlackList(Context context, Bundle bundle) {
        try {
            String api = context.getResources().getString(R.string.api_get_install_black_list);
            return sendGenericRequest(context, api, bundle);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

    /**
     * Posts fkMemberId, pkg and token as a signed JSON body to the getServerHostV2 host with a
     * 5000 timeout, then returns only the response's data object as text. memberId from the bundle
     * is used, and getMemId() is the fallback when it is absent or null.
     */
    public String getPlayerLicenseVerify(Context context, String api, Bundle bundle) {
        try {
            LogFacade.logInfo("IRequestV2", "getPlayerLicenseVerify bundle keys " + bundle.keySet());
            String licenseCheckFkMemberId = bundle.getString("memberId", getMemId());
            HttpHelper.HttpRequest httpRequestV2 = getHttpRequestV2(context, api, 5000);
            Log.i("IRequestV2", "getPlayerLicenseVerify memberId " + licenseCheckFkMemberId);
            httpRequestV2.params.put("fkMemberId", licenseCheckFkMemberId);
            httpRequestV2.params.put("pkg", bundle.getString("pkgName"));
            httpRequestV2.params.put("token", bundle.getString("token"));
            JSONObject paramBody = buildParamsBodyJson(httpRequestV2.params);
            httpRequestV2.body = paramBody.toString().getBytes("UTF-8");
            Map<String, String> headers = buildHeaderJson(bundle);
            httpRequestV2.headers = headers;
            // Cleared once its entries are encoded into the body, leaving the headers and body for
            // the POST.
            httpRequestV2.params = null;

            HttpHelper.HttpResponse httpResponse = HttpHelper.post(httpRequestV2);
            checkHttpResult(httpResponse);
            JSONObject jsonObject = new JSONObject(httpResponse.body);
            String result = jsonObject.optJSONObject("data").toString();
            return result;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public String getShareDevicesReconnect(Context context, Bundle bundle) {
        String res = context.getResources().getString(R.string.api_share_devices_check_reconnect);
        return sendGenericRequest(context, res, bundle);
    }

    /**
     * 取消投屏
     */
    public String finishShare(Context context, Bundle paramBundle) {
        String res = context.getResources().getString(R.string.api_finish_share);
        return sendGenericRequest(context, res, paramBundle);
    }

    public String getShareList(Context context, Bundle bundle) {
        String res = context.getResources().getString(R.string.api_get_sharing_list);
        return sendGenericRequest(context, res, bundle);
    }

    public String getSharingDevices(Context context, Bundle bundle) {
        String res = context.getResources().getString(R.string.api_get_sharing_devices);
        return sendGenericRequest(context, res, bundle);
    }

    public String getShearedDevices(Context context, Bundle bundle) {
        String res = context.getResources().getString(R.string.api_get_sheared_devices);
        return sendGenericRequest(context, res, bundle);
    }

    public String createShare(Context context, Bundle bundle) {
        String res = context.getResources().getString(R.string.api_create_share);
        return sendGenericRequest(context, res, bundle);
    }

    public String roomRightRefresh(Context context, Bundle bundle) {
        String res = context.getResources().getString(R.string.api_room_right_refresh);
        return sendGenericRequest(context, res, bundle);
    }

    /**
     * Rewrites the bundle's comma-separated rights into JSON array text before sending, so "r1,r2"
     * becomes ["r1","r2"], and sendGenericRequest parses it back into an array in the body. The
     * caller's bundle is changed in place.
     */
    public String roomRightGrant(Context context, Bundle bundle) {
        JSONArray rightsArray = buildRightsArray(bundle);
        String rightString = rightsArray.toString();
        bundle.putString("rights", rightString);
        String res = context.getResources().getString(R.string.api_room_right_grant);
        return sendGenericRequest(context, res, bundle);
    }

    /**
     * Splits on commas without trimming, so "a, b" yields "a" and " b"; an empty or absent rights
     * string returns null.
     */
    private JSONArray buildRightsArray(Bundle bundle) {
        JSONArray array = null;
        String rightsArrayStr = bundle.getString("rights");
        if (!TextUtils.isEmpty(rightsArrayStr)) {
            array = new JSONArray();
            String[] split = rightsArrayStr.split(",");
            if (split != null) {
                for (String item : split) {
                    array.put(item);
                }
            }

            LogFacade.logInfo("IRequestV2", " rights array is " + array);
        }
        return array;

    }

    /**
     * Returns the raw body only when data.status is 50 and data.url is non-empty; any other status
     * or an empty url throws AcsPlayerException carrying the body. An empty body, or a response
     * without a data object, is returned unchecked.
     */
    public String getCaptureScreenshotUrl(Context context, Bundle bundle) {
        try {
            LogFacade.logInfo("IRequestV2", " do pollingGetCaptureScreenshotUrl getCaptureScreenshotUrl ");
            String res = context.getResources().getString(R.string.api_get_room_screenshot_url);
            String body = sendGenericRequest(context, res, bundle);
            if (!TextUtils.isEmpty(body)) {
                JSONObject jsonObject = new JSONObject(body);
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj != null) {
                    int status = dataObj.optInt("status");
                    String downLoadUrl = dataObj.optString("url");
                    if (status != 50 || TextUtils.isEmpty(downLoadUrl)) {
                        throw new AcsPlayerException(body);
                    }
                }
            }
            return body;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public String captureScreenshot(Context context, Bundle bundle) {
        String res = context.getResources().getString(R.string.api_capture_screenshot);
        return sendGenericRequest(context, res, bundle);
    }

    /**
     * 带accessToken的的统一后台请求
     */
    public String sendGenericRequest(Context context, String api, Bundle sessionBundle) {
        try {
            // Works on a new Bundle built from sessionBundle, so removeExcessKeys and token
            // changes stay in this copy and the caller's bundle keeps its keys.
            Bundle requestBundle = new Bundle(sessionBundle);
            removeExcessKeys(requestBundle);
            // When the bundle asks for an auth token, the current access token is saved as
            // originalAccessToken and this copy is passed to getAuthToken.
            if (Utils.isUseAuthToken(requestBundle)) {
                requestBundle.putString("originalAccessToken", requestBundle.getString("accessToken"));
                getAuthToken(context, requestBundle);
            }
            if(env == null){
                env = CloudAppEnv.PRO_CLUSTER;
            }
            String tempEnv = env.getValue();
            LogFacade.logInfo("IRequestV2", "sendGenericRequest Env " + tempEnv +  ", reqApi "+ api + ", bundle keys " + requestBundle.keySet());
            String resKey = "access_url_extra_service_" + tempEnv;
            int resid = Utils.getStringResId(context, resKey);
            // A missing resource gives id 0 and an empty host, and an empty host falls back to the
            // sqc resource, so unlike getServerHostV2 no exception is needed to reach the default.
            String hostTemp = resid == 0 ? "" : context.getResources().getString(resid);
            String serverHost = TextUtils.isEmpty(hostTemp) ? context.getResources().getString(R.string.access_url_extra_service_sqc) : hostTemp;
            HttpHelper.HttpRequest httpRequest = buildHttpRequest(context, serverHost + context.getResources().getString(R.string.access_app_sc), api, 5000);
            parseBundleRequestParams(requestBundle, httpRequest);
            JSONObject bodyJson = buildJsonParams(httpRequest.params, requestBundle.getString("secretKey"), requestBundle);
            String rightStr = requestBundle.getString("rights");
            // A rights string, such as the one roomRightGrant stores, must be JSON array text; it
            // is parsed and put in the body as an array, replacing any rights value there, and
            // invalid text throws JSONException, rethrown unchecked.
            if (!TextUtils.isEmpty(rightStr)) {
                bodyJson.putOpt("rights", new JSONArray(rightStr));
            }
            httpRequest.body = bodyJson.toString().getBytes("UTF-8");
            LogFacade.logInfo("IRequestV2", " body == " + bodyJson);
            Map<String, String> headers = buildHeaderJson(requestBundle);
            httpRequest.headers = headers;
            httpRequest.params = null;

            HttpHelper.HttpResponse httpResponse = HttpHelper.post(httpRequest);
            checkHttpResult(httpResponse);
            return httpResponse.body;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Unlike the other calls, this is a GET with tenantId set to the member id and no JSON body,
     * and it also records that member id in ServiceTrace. It returns data as text, or an empty
     * string when data is absent or JSON null.
     */
    public String getServiceAlertInfo(Context context, Bundle bundle){
        try {
            if(env == null){
                env = CloudAppEnv.PRO_CLUSTER;
            }
            String tempEnv = env.getValue();
            ServiceTrace.getInstance().setMemberId(getMemId());
            LogFacade.logInfo("IRequestV2", "getServiceAlertInfo Env " + tempEnv + ", mMemberId = " + getMemId());
            String resKey = "access_url_extra_service_" + tempEnv;
            int resid = Utils.getStringResId(context, resKey);
            String hostTemp = resid == 0 ? "" : context.getResources().getString(resid);
            String serverHost = TextUtils.isEmpty(hostTemp) ? context.getResources().getString(R.string.access_url_extra_service_sqc) : hostTemp;
            HttpHelper.HttpRequest httpRequest = buildHttpRequest(context, serverHost + context.getResources().getString(R.string.access_app_sc), context.getString(R.string.api_get_alert_message), 5000);

            httpRequest.params.put("tenantId", getMemId());

            HttpHelper.HttpResponse httpResponse = HttpHelper.get(httpRequest);
            checkHttpResult(httpResponse);

            JSONObject jsonObject = new JSONObject(httpResponse.body);
            Object data = jsonObject.opt("data");
            String serviceAllertInfo = data != null && data != JSONObject.NULL ? data.toString() : "";

            return serviceAllertInfo;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    protected void restartAfterBusy(Context context, Bundle bundle) {
       openSharedDevice(context, bundle);
    }

    /**
     * Fills authFeature (cloudapp) and devType (android-sdk) only when the caller has not set
     * them, and those defaults stay in the caller's bundle. assembleStreamBundle gets the bundle
     * and the parsed open-stream response. Every entry of the bundle is then copied into this
     * request's sessionBundle field, which the parameter of the same name shadows.
     */
    public void openSharedDevice(Context context, Bundle sessionBundle) {
        try {
            if (!sessionBundle.containsKey("authFeature")) {
                sessionBundle.putString("authFeature", "cloudapp");
            }

            if (!sessionBundle.containsKey("devType")) {
                sessionBundle.putString("devType", "android-sdk");
            }
            String openStreaming = context.getResources().getString(R.string.api_sheared_device_openstream);
            String openStreamingRes = sendGenericRequest(context, openStreaming, sessionBundle);
            JSONObject jsonObject = new JSONObject(openStreamingRes);
            jsonObject.optJSONObject("data");
            assembleStreamBundle(sessionBundle, jsonObject);
            this.sessionBundle.putAll(sessionBundle);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Uses the same host resolution as getServerHostV2, including its write to env, before
     * buildHttpRequest.
     */
    protected HttpHelper.HttpRequest getHttpRequestV2(Context context, String api, int connectTimeOut) {
        String serverHost = getServerHostV2(context);
        return buildHttpRequest(context, serverHost, api, connectTimeOut);
    }

    // Rethrows any throwable, including checked exceptions, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Because the cast to T is erased, nothing is checked at runtime and the throwable
        // propagates as it is; the RuntimeException return type only lets callers write throw
        // sneakyThrow(t) to end a method.
        throw (T) throwable;
    }
}
