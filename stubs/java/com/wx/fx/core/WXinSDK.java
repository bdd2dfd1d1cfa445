/*
 * Stand-in for the vendor channel SDK (WXinSDK: the channel's sign-in and billing service; no
 * registry serves it). It signs the player in with an account of its own making (one per device,
 * kept in its SharedPreferences) and hands the account callback a one-time authorize code, which
 * the SDK server stand-in redeems (redeem) for the account and its channel token. It takes role
 * reports (logged under tag WXinSDK), shows a float view while the game is in front once the
 * account is confirmed (initUserInfo) - tapping it signs out and tells the logout callback; the
 * game signs out with logout -,
 * answers every payment unpaid (it has no cashier), and asks before leaving the game (exit).
 * Its init fails while test code has set the channel service unreachable (setReachable).
 */
package com.wx.fx.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lingwan.baselibrary.interfaces.LWCallBackListener;
import com.lingwan.lssuedsdk.bean.info.Orientation;
import com.lingwan.lssuedsdk.bean.params.GameRoleParams;
import com.lingwan.lssuedsdk.bean.params.PayParams;
import com.wx.fx.core.interfaces.CallBackListener;
import com.wx.fx.core.interfaces.LogoutCallback;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WXinSDK {
    private static final String TAG = "WXinSDK";
    private static final WXinSDK instance = new WXinSDK();
    /** The vendor server's side: authorize code -> {user_id, user_name, access_token}. */
    private static final Map<String, String[]> codes = new ConcurrentHashMap<>();

    private static volatile boolean reachable = true;

    private final SecureRandom random = new SecureRandom();
    private boolean inited;
    private CallBackListener accountListener;
    private LogoutCallback logoutCallback;
    private LWCallBackListener realNameListener;
    /** Issued at login: user_id, user_name, access_token. */
    private String[] account;
    private boolean signedIn;
    private TextView floatView;

    public static WXinSDK getInstance() {
        return instance;
    }

    /** For the SDK server: the account an authorize code stands for, once; null if unknown. */
    public static String[] redeem(String authorizeCode) {
        return authorizeCode == null ? null : codes.remove(authorizeCode);
    }

    /** Test code only: whether the channel service answers init. */
    public static void setReachable(boolean value) {
        reachable = value;
    }

    /** Its screens would follow the orientation; this stand-in has none. */
    public void init(Activity activity, Orientation orientation, CallBackListener listener) {
        init(activity, listener);
    }

    public void init(Activity activity, CallBackListener listener) {
        if (!reachable) {
            listener.onFailure(-1, "渠道服务连接失败");
            return;
        }
        inited = true;
        listener.onSuccess(null);
    }

    public void setAccountCallBackLister(Activity activity, CallBackListener listener) {
        accountListener = listener;
    }

    public void setLogoutCallback(LogoutCallback callback) {
        logoutCallback = callback;
    }

    public void setRealNameCallbackListener(Activity activity, LWCallBackListener listener) {
        realNameListener = listener;
    }

    /** The result goes to listener, or to the account callback when listener is null. */
    public void login(Activity activity, CallBackListener listener) {
        CallBackListener to = listener != null ? listener : accountListener;
        if (to == null) {
            return;
        }
        if (!inited) {
            to.onFailure(-1, "SDK未初始化");
            return;
        }
        SharedPreferences sp = activity.getSharedPreferences("wx_sdk_account", 0);
        String userId = sp.getString("user_id", null);
        if (userId == null) {
            userId = String.valueOf(10000000 + random.nextInt(90000000));
            sp.edit().putString("user_id", userId).apply();
        }
        account = new String[]{userId, "wx_" + userId, hex()};
        signedIn = false;
        String code = hex();
        codes.put(code, account);
        try {
            // the stand-in's accounts have no ID card bound
            to.onSuccess(new JSONObject().put("authorize_code", code).put("ext_info", "")
                    .put("channel", "wx").put("is_bind_ID_card", "0").toString());
        } catch (JSONException e) {
            to.onFailure(-1, String.valueOf(e));
        }
    }

    /** The game confirms the account the SDK server gave it; only the issued one is taken. */
    public void initUserInfo(Activity activity, String token, String userId, String userName) {
        signedIn = account != null && account[2].equals(token) && account[0].equals(userId);
        Log.i(TAG, "initUserInfo " + userId + " " + (signedIn ? "signed in" : "refused"));
    }

    public void showFloatView(final Activity activity) {
        if (!signedIn || activity == null) {
            return;
        }
        if (floatView == null || floatView.getContext() != activity) {
            floatView = new TextView(activity);
            floatView.setText("WX");
            floatView.setContentDescription("wx_float");
            floatView.setTextColor(Color.WHITE);
            floatView.setBackgroundColor(0xFF2E7D32);
            floatView.setPadding(24, 24, 24, 24);
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signOut();
                }
            });
            activity.addContentView(floatView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.START | Gravity.CENTER_VERTICAL));
        }
        floatView.setVisibility(View.VISIBLE);
    }

    /** The game signs the player out; the float view goes. */
    public void logout(Activity activity) {
        signedIn = false;
        account = null;
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    private void signOut() {
        logout(null);
        if (logoutCallback != null) {
            logoutCallback.logout();
        }
    }

    public void submitRoleInfo(Activity activity, GameRoleParams params) {
        if (!signedIn) {
            Log.w(TAG, "submitRoleInfo refused, not signed in: " + params);
            return;
        }
        Log.i(TAG, "submitRoleInfo " + params);
    }

    /** No cashier here: a valid order stays unpaid. */
    public void pay(Activity activity, PayParams params, LWCallBackListener listener) {
        if (!signedIn || !account[2].equals(params.getAccessToken())) {
            listener.onFailure(-2, "未登录");
        } else if (params.getMoney() <= 0) {
            listener.onFailure(-3, "金额错误");
        } else {
            Log.i(TAG, "pay " + params);
            listener.onFailure(-1, "支付未完成");
        }
    }

    public void exit(final Activity activity) {
        new AlertDialog.Builder(activity).setMessage("确定退出游戏？")
                .setNegativeButton("取消", null)
                .setPositiveButton("退出", (dialog, which) -> activity.finish())
                .show();
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    /** The float view shows only while the game is in front. */
    public void onResume(Activity activity) {
        if (signedIn && floatView != null && floatView.getContext() == activity) {
            floatView.setVisibility(View.VISIBLE);
        }
    }

    public void onPause(Activity activity) {
        if (floatView != null && floatView.getContext() == activity) {
            floatView.setVisibility(View.GONE);
        }
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        if (floatView != null && floatView.getContext() == activity) {
            floatView = null;
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    private String hex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
