/*
 * Builds the common request parameters and their MD5 signature. initHttpParams and packHttpParams
 * put the same identifiers and a timestamp into the caller's map; packHttpParams also adds the
 * device ID as idfa. Both then store a sign computed by encodeMd5Parameter over the map's entries
 * and the game key. Both change and return the map passed in.
 */
package com.xh.sdk.tools;

import android.text.TextUtils;

import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.XHSDKConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HttpsParam {

    public static final String OS_ANDROID = "android";

    public static final String OS = "os";
    public static final String TM = "tm";
    public static final String P_MID = "p_mid";
    public static final String GID = "gid";
    public static final String IDFA = "idfa";
    public static final String MID = "mid";
    public static final String SIGN = "sign";
    public static final String MOBILE = "mobile";
    public static final String PID = "pid";

    public static String encodeMd5Parameter(HashMap<String, Object> map, String gameKey) {

        List<String> keyList = new ArrayList<>(map.keySet());
        // Sorting keys in natural String order makes the same entries always give the same string,
        // whatever the HashMap order. Null values are left out. Example: {tm=100, gid=5} with key
        // "K" gives "gid=5&tm=100&K".
        Collections.sort(keyList);

        StringBuilder paramStrBuf = new StringBuilder();

        for (int i = 0; i < map.size(); i++) {
            String k = keyList.get(i);
            Object v = map.get(keyList.get(i));

            if (v != null) {
                paramStrBuf.append(k).append("=").append(v).append("&");
            }
        }

        paramStrBuf.append(gameKey);

        String strParam = paramStrBuf.toString();

        String sign = encryptionMd5(strParam);

        LogUtil.d("sign: " + sign);

        return sign;
    }

    public static String encryptionMd5(String plainText) {

        String re_md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII values are hashed in that
            // encoding.
            md.update(plainText.getBytes());
            // Each of the 16 digest bytes becomes two lowercase hex digits, 32 characters in all.
            // Bytes are signed, so -1 is shifted to 255 ("ff"), and 10 is zero-padded to "0a".
            byte b[] = md.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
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
        // Returns an empty string if MD5 is unavailable.
        return re_md5;
    }

    public static HashMap<String, Object> initHttpParams(HashMap<String, Object> map) {


        // Values saved in SpUtils under "P_MID" and "MID" take priority; empty ones fall back to
        // XHSDKConfig.
        String $p_mid = (String) SpUtils.getValue("P_MID","");
        String mid = (String) SpUtils.getValue("MID","");
        map.put(PID, XHSDKConfig.getXhPid());

        map.put(GID, XHSDKConfig.getXhGid());

        map.put(P_MID, TextUtils.isEmpty($p_mid) ? XHSDKConfig.getXhPMid() : $p_mid);

        map.put(MID, TextUtils.isEmpty(mid) ? XHSDKConfig.getXhMid() : mid);

        // The timestamp is in whole seconds.
        map.put(TM, System.currentTimeMillis() / 1000L);
        map.put(OS, OS_ANDROID);

        // The sign is computed last so that it covers every entry added above.
        map.put(SIGN, encodeMd5Parameter(map, XHSDKConfig.getXhGameKey()));

        return map;
    }

    public static HashMap<String, Object> packHttpParams(HashMap<String, Object> map) {

        String $p_mid = (String) SpUtils.getValue("P_MID","");
        String mid = (String) SpUtils.getValue("MID","");
        map.put(PID, XHSDKConfig.getXhPid());

        map.put(GID, XHSDKConfig.getXhGid());

        map.put(P_MID, TextUtils.isEmpty($p_mid) ? XHSDKConfig.getXhPMid() : $p_mid);
        map.put(MID, TextUtils.isEmpty(mid) ? XHSDKConfig.getXhMid() : mid);
        map.put(TM, System.currentTimeMillis() / 1000L);
        map.put(OS, OS_ANDROID);

        // The device ID is added before signing, so it is covered by the signature; this is the
        // only step initHttpParams lacks.
        map.put(IDFA, DeviceUtil.getDeviceID());

        map.put(SIGN, encodeMd5Parameter(map, XHSDKConfig.getXhGameKey()));

        return map;
    }
}
