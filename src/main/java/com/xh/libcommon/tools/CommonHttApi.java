/*
 * Requests the privacy-prompt configuration from the server and always answers the caller with a
 * ProtocolConfig. getProtocolConfig picks pid, gid and the signing key, adds a timestamp in
 * seconds and an MD5 signature from encodeMd5Parameter, then posts to /api/com/privacyTips through
 * ApiService. Both callbacks end in callBack.onSuccess. The caller gets the server body when it
 * carries code 200 and both agreement URLs. Otherwise it gets a default built by
 * getProtocolConfigOBJ from ApiService.sBaseUrl. The class is reached through a lazily created
 * singleton.
 */
package com.xh.libcommon.tools;

import android.text.TextUtils;

import com.xh.libcommon.base.IStatistics;
import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.model.ProtocolConfig;
import com.xh.libnetwork.ApiResponse;
import com.xh.libnetwork.ApiService;
import com.xh.libnetwork.JsonCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CommonHttApi {

    /**
     * Request parameter names; within this class only PID, GID, TM and SIGN are put into a
     * request.
     */
    public static final String PID = "pid";
    public static final String GID = "gid";
    public static final String OS = "os";

    public static final String ANDROID = "android";
    public static final String IDFA = "idfa";
    public static final String MID = "mid";
    public static final String P_MID = "p_mid";
    public static final String TM = "tm";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String SIGN = "sign";
    public static final String UNAME = "uname";
    public static final String UINFO = "uinfo";
    public static final String PASSWORD = "password";
    public static final String MOBILE = "mobile";
    public static final String ROLE_INFO = "role_info";
    public static final String ACTION = "action";
    public static final String CODE = "code";
    public static final String TYPE = "type";
    public static final String ID_NUMBER = "id_number";
    public static final String REAL_NAME = "real_name";

    public static CommonHttApi commonHttApi;
    private static IStatistics iStatistics;
    private String erroMesg = "网络异常~请等候再试";

    /**
     * Creates the instance on the first call and re-checks inside the class lock, so two racing
     * callers get one instance.
     */
    public static CommonHttApi getInstance() {
        if (commonHttApi == null) {
            synchronized (CommonHttApi.class) {
                if (commonHttApi == null) {
                    commonHttApi = new CommonHttApi();
                }
            }
        }
        return commonHttApi;
    }


    /**
     * Builds the signature: keys are sorted in natural String order, each non-null value is joined
     * as key=value&, the key argument is appended last, and the whole string is MD5-hashed.
     * Example: {pid=10, gid=20, tm=100} with key "k" hashes "gid=20&pid=10&tm=100&k". The map must
     * not yet hold the sign entry, or that entry would be signed too.
     */
    public static String encodeMd5Parameter(HashMap<String, Object> map, String key) {
        //排序算法
        Set<String> keys = map.keySet();
        List<String> keyList = new ArrayList<>(keys);
        Collections.sort(keyList);
        StringBuilder stringBuilder = new StringBuilder();
        for (int n = 0; n < map.size(); n++) {
            String nkey = keyList.get(n);
            Object val = map.get(keyList.get(n));
            // Null values are left out of the signed string entirely, key included.
            if (null == val) {
                continue;
            }
            stringBuilder.append(nkey).append("=").append(val).append("&");
        }
        stringBuilder.append(key);
        String sing = encryptionMd5(stringBuilder.toString());
        LogUtil.d("sign: " + sing + " str: " + stringBuilder.toString());
        return sing;
    }


    /**
     * 隐私弹框链接拉取
     */
    public void getProtocolConfig(CallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        String pid;
        String gid;
        String gameKey;

        // Each of pid, gid and gameKey takes the ChannelConfig value when that is non-empty, else
        // the XHSDKConfig value, else an empty string.
        if (TextUtils.isEmpty(XHSDKConfig.getXhPid())) {
            pid = "";
        } else {
            pid = XHSDKConfig.getXhPid();
        }

        if (!TextUtils.isEmpty(ChannelConfig.getXhPid())) {
            pid = ChannelConfig.getXhPid();
        }

        if (TextUtils.isEmpty(XHSDKConfig.getXhGid())) {
            gid = "";
        } else {
            gid = XHSDKConfig.getXhGid();
        }

        if (!TextUtils.isEmpty(ChannelConfig.getXhGid())) {
            gid = ChannelConfig.getXhGid();
        }

        if (TextUtils.isEmpty(XHSDKConfig.getXhGameKey())) {
            gameKey = "";
        } else {
            gameKey = XHSDKConfig.getXhGameKey();
        }

        if (!TextUtils.isEmpty(ChannelConfig.getXhGameKey())) {
            gameKey = ChannelConfig.getXhGameKey();
        }

        params.put(PID, pid);
        params.put(GID, gid);
        // Timestamp in whole seconds, stored as a Long.
        params.put(TM, System.currentTimeMillis() / 1000);
        // Must run after the other three puts and before SIGN exists in the map, so the signature
        // covers exactly pid, gid and tm.
        params.put(SIGN, encodeMd5Parameter(params, gameKey));
        ApiService.post("/api/com/privacyTips")
                .addParam(params)
                .execute(new JsonCallback<ProtocolConfig>() {
                    @Override
                    public void onSuccess(ApiResponse<ProtocolConfig> response) {
                        super.onSuccess(response);
                        // With no callback the response is ignored.
                        if (callBack == null) {
                            return;
                        }

                        // Each check below falls back to the default config: no response, no body,
                        // a code other than 200, no data or user agreement URL, or no privacy URL.
                        if (response == null) {
                            ProtocolConfig protocolConfig = getProtocolConfigOBJ();
                            callBack.onSuccess(protocolConfig);
                            return;
                        }

                        if (response.body == null) {
                            ProtocolConfig protocolConfig = getProtocolConfigOBJ();
                            callBack.onSuccess(protocolConfig);
                            return;
                        }

                        if (response.body.code != 200) {
                            ProtocolConfig protocolConfig = getProtocolConfigOBJ();
                            callBack.onSuccess(protocolConfig);
                            return;
                        }

                        if (response.body.data == null || TextUtils.isEmpty(response.body.data.user_agreement_url)) {
                            ProtocolConfig protocolConfig = getProtocolConfigOBJ();
                            callBack.onSuccess(protocolConfig);
                            return;
                        }

                        if (TextUtils.isEmpty(response.body.data.privacy_policy_url)) {
                            ProtocolConfig protocolConfig = getProtocolConfigOBJ();
                            callBack.onSuccess(protocolConfig);
                            return;
                        }
                        // Only a body that passed every check reaches the caller.
                        callBack.onSuccess(response.body);
                    }


                    @Override
                    public void onError(ApiResponse<ProtocolConfig> response) {
                        super.onError(response);
                        if (callBack == null) {
                            return;
                        }
                        // Network errors are reported through onSuccess with the default config,
                        // so callers of this method never receive an error.
                        ProtocolConfig protocolConfig = getProtocolConfigOBJ();
                        callBack.onSuccess(protocolConfig);
                    }
                });

    }


    /**
     * Default config with code 200, both agreement pages under ApiService.sBaseUrl, and the text
     * of the string resource named xh_agreement, resolved by name through ResourcesUtil.
     */
    private ProtocolConfig getProtocolConfigOBJ() {
        ProtocolConfig protocolConfig = new ProtocolConfig();
        protocolConfig.data = new ProtocolConfig.DataDTO();

        protocolConfig.code = 200;
        protocolConfig.msg = "成功！";
        protocolConfig.data.privacy_policy_url = ApiService.sBaseUrl + "/agreement/default/privacy.html";
        protocolConfig.data.user_agreement_url = ApiService.sBaseUrl + "/agreement/default/agreement.html";
        protocolConfig.data.instructions_text = AppGlobals.getApplication().getString(ResourcesUtil.getStringId(AppGlobals.getApplication(), "xh_agreement"));
        return protocolConfig;

    }


    /**
     * 进行MD5加密
     */
    public static String encryptionMd5(String plainText) {
        // Returns the 32-character lowercase hex MD5 of the text's bytes in the platform default
        // charset, or an empty string if MD5 is unavailable.
        String re_md5 = new String();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Bytes are signed in Java, so -1 is lifted to 255 and printed "ff"; values under
                // 16 get a leading zero, so 10 prints "0a".
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            re_md5 = buf.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return re_md5;
    }

}
