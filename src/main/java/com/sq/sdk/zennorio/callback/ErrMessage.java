/*
 * Holds a code-to-message table filled from string resources and checks whether a server response
 * marks the token as expired. getMessage returns null until initMessage has run with a Context.
 */
package com.sq.sdk.zennorio.callback;

import android.content.Context;
import android.text.TextUtils;

import com.sq.sdk.zennorio.Log;
import com.sq.sdk.zennorio.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 错误信息
 */
public final class ErrMessage {
    public static final int ERR_CODE_50001 = 50001;

    private static Map<Integer, String> sErrMessageMap = new HashMap<>();

    /**
     * 初始化
     */
    public static void initMessage(Context context) {
        sErrMessageMap.put(ERR_CODE_50001, context.getResources().getString(R.string.sqcloud_msg_invalid_params));

    }

    public static String getMessage(int code) {
        return sErrMessageMap.get(code);
    }

    public static boolean checkInvalidToken(String token){
        Log.i("ErrMessage"," checkInvalidToken " + token);
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        try {
            JSONObject res = new JSONObject(token);
            // A missing or non-numeric code becomes -1, which matches none of the expired codes.
            int codeInt = res.optInt("code", -1);
            // Both 401 and -401 count as expired, through Math.abs.
            if (401 == Math.abs(codeInt)
                    || 5021002 == codeInt || 502401 == codeInt) {
                Log.i("ErrMessage"," checkInvalidToken true ");
                //token过期
                return true;
            }
        } catch (Exception e1) {
            // Text that is not a JSON object ends up here, and the method returns false.
            e1.printStackTrace();
        }
        return false;
    }
}
