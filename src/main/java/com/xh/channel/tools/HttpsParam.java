/*
 * Builds the request signature for the SDK's HTTP calls. packHttpParams fills a caller's map with
 * the common fields, preferring the P_MID and MID stored in SpUtils over ChannelConfig's defaults,
 * then signs it. encodeMd5Parameter sorts the keys, joins the non-null pairs as key=value&,
 * appends the game key, and hashes the result with encryptionMd5 into lowercase hex. Every field
 * must already be in the map before signing, because a field added afterwards is not covered by
 * the sign.
 */
package com.xh.channel.tools;

import android.text.TextUtils;

import com.xh.libcommon.tools.ChannelConfig;
import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.SpUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class HttpsParam {

    /*
OS
 */
    public final static String OS = "os";
    public final static String android_2 = "android";
    public final static String IDFA = "idfa";// IDFA: define iOS value | the UUID of the device manufacturer identifies the android


    //common
    public final static String TM = "tm";
    public final static String SIGN = "sign";
    public final static String PID = "pid";
    public final static String GID = "gid";
    public final static String MID = "mid";
    public final static String P_MID = "p_mid";
    public final static String MOBILE = "mobile";


    /**
     * Adds the common parameters and the sign to the given params.
     * @param param head
     * @return the same map with common parameters and sign
     */
    public static HashMap<String, Object> packHttpParams(HashMap<String, Object> param) {
        // These two values are present only after a login response stored them. Until then they
        // read as empty and the ChannelConfig values are used.
        String p_mid = (String) SpUtils.getValue("P_MID", "");
        String mid = (String) SpUtils.getValue("MID", "");
        param.put(PID, ChannelConfig.getXhPid());
        param.put(GID, ChannelConfig.getXhGid());
        param.put(P_MID, TextUtils.isEmpty(p_mid) ? ChannelConfig.getXhPMid() : p_mid);// Get value after login
        param.put(MID, TextUtils.isEmpty(mid) ? ChannelConfig.getXhMid() : mid);// Get value after login
        // Epoch time in whole seconds.
        param.put(TM, System.currentTimeMillis() / 1000);
        param.put(OS, android_2);
        param.put(IDFA, DeviceUtil.getDeviceID());// IDFA: define iOS value | the UUID of the device manufacturer identifies the android
        // Signing comes after all common fields are added, and SIGN is put last so it is not part
        // of its own input.
        String sign = HttpsParam.encodeMd5Parameter(param, ChannelConfig.getXhGameKey());
        param.put(SIGN, sign);
        return param;
    }

    public static String encodeMd5Parameter(HashMap<String, Object> param, String gamekey) {
        Set<String> keySetWord = param.keySet();
        List<String> keys = new ArrayList<>(keySetWord);
        // Keys are sorted by natural String order, so the signed string does not depend on HashMap
        // iteration order.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < param.size(); i++) {
            String key = keys.get(i);
            Object value = param.get(keys.get(i));
            if (value != null) {
                // Null values are skipped entirely, key included. For {tm=100, gid=5, pid=null}
                // the string is "gid=5&tm=100&" followed by the game key.
                sb.append(key).append("=").append(value).append("&");
            }
        }
        sb.append(gamekey);
        String result = encryptionMd5(sb.toString());
        LogUtil.d( "sign: " + result);
        return result;
    }

    public static String encryptionMd5(String source) {
        String result = "";
        try {
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            md.update(source.getBytes());
            // 获得密文 完成哈希计算,产生16bytes的字节数组
            byte[] b = md.digest();
            //以下两个if主要是防止高位时,若为0,不被丢掉...
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so adding 256 maps -1 to 255, giving "ff".
                int i = b[offset];
                if (i < 0)
                    i += 256;
                // Values below 16 get a leading zero, e.g. 10 becomes "0a", so the result is
                // always 32 hex characters.
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable the method returns an empty string rather than throwing.
            e.printStackTrace();
        }
        return result;
    }
}
