/*
 * Builds signed request maps and posts them to the SDK backend through ApiService, then hands each
 * JsonCallback result to the caller's CallBack. Most methods fill a HashMap with pid, gid and a
 * Unix-seconds timestamp, add their own fields, and put sign last so it covers everything before
 * it. Most relays hop onto the game activity's UI thread via runOnUiThread; ball uses SDKManager's
 * main handler instead. Register and login calls wrap account data in an encrypted Uinfo JSON; on
 * a success code they update SDKManager through handleLoginSuccess and/or save credentials in
 * SdkUserTable. init and exitGame store their responses in SDKManager, and two helpers use OkHttp
 * directly for file and image downloads.
 */
package com.xh.sdk.tools;

import android.text.TextUtils;

import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.base.IStatistics;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.PixUtils;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.tools.database.SdkUser;
import com.xh.libcommon.tools.database.SdkUserTable;
import com.xh.libcommon.tools.encrypt.EncryptUtils;
import com.xh.libnetwork.ApiResponse;
import com.xh.libnetwork.ApiService;
import com.xh.libnetwork.JsonCallback;
import com.xh.sdk.SDKManager;
import com.xh.sdk.bean.BallBean;
import com.xh.sdk.bean.BallConfigBean;
import com.xh.sdk.bean.BaseBean;
import com.xh.sdk.bean.CheckOrderBean;
import com.xh.sdk.bean.DurationBean;
import com.xh.sdk.bean.ExitGameBean;
import com.xh.sdk.bean.IdAuthPping;
import com.xh.sdk.bean.InitBean;
import com.xh.sdk.bean.InitDialogBean;
import com.xh.sdk.bean.LoginBean;
import com.xh.sdk.bean.LoginDialogBean;
import com.xh.sdk.bean.OrderBean;
import com.xh.sdk.bean.RandomAccounBean;
import com.xh.sdk.bean.RealnameConfigBean;
import com.xh.sdk.bean.RealnameInfoBean;
import com.xh.sdk.bean.ScrollingNewsBean;
import com.xh.sdk.bean.TopMsg;
import com.xh.sdk.bean.Uinfo;
import com.xh.sdk.bean.UserInfoBean;
import com.xh.sdk.constants.SDKConstants;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public class HttpApi {
    /**
     * Keys used in every request map: these strings become the posted field names and the names
     * that are signed, so changing a value changes what goes on the wire.
     */
    public static final String PID = "pid";
    public static final String GID = "gid";
    public static final String TM = "tm";
    public static final String UINFO = "uinfo";
    public static final String P_MID = "p_mid";
    public static final String MID = "mid";
    public static final String OS = "os";
    public static final String IDFA = "idfa";
    public static final String TYPE = "type";
    public static final String SIGN = "sign";
    public static final String UNAME = "uname";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String PASSWORD = "password";
    public static final String CODE = "code";
    public static final String MOBILE = "mobile";
    public static final String ROLE_INFO = "role_info";
    public static final String ACTION = "action";
    public static final String ID_NUMBER = "id_number";
    public static final String REAL_NAME = "real_name";
    /**
     * The value sent under the OS key by the methods that report a platform; it is a value, not a
     * key.
     */
    public static final String android_2 = "android";
    private static IStatistics iStatistics;

    /**
     * Holds no instance state; every request method is static, so callers never need an instance.
     */
    public HttpApi() {


    }


    //获取随机账号
    public static void getRandomAccount(final CallBack back) {
        // Fetches a random account name using only the base fields pid, gid and tm, with no user
        // data and no token.
        HashMap<String, Object> params = new HashMap<>();
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        // Timestamp in whole seconds: integer division truncates, so 12,345,678 ms becomes 12,345,
        // and the same value is both sent and signed.
        params.put(TM, System.currentTimeMillis() / 1000);
        // Signs the map as filled so far with the game key; because sign is put after pid, gid and
        // tm, all three are covered, and any field added after this line would not be.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        // The generic type tells JsonCallback which bean to parse the response into, so
        // RandomAccounBean fields are what the caller receives in onSuccess.
        ApiService.post("/api/sdk/com/uname").addParam(params).execute(new JsonCallback<RandomAccounBean>() {
            @Override
            public void onError(final ApiResponse<RandomAccounBean> response) {
                // Runs JsonCallback's own error handling before the result is forwarded, keeping
                // the base class behaviour intact.
                super.onError(response);
                // Posts the relay to the game activity's UI thread so the CallBack can touch
                // views; this relies on SDKManager already holding that activity.
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the message text is forwarded on error; the caller never sees the
                        // error body.
                        back.onError(response.message);
                    }
                });
            }

            @Override
            public void onSuccess(final ApiResponse<RandomAccounBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Forwards the parsed body whatever its code, so a non-success server code
                        // arrives here as success and the caller must check body.code itself.
                        back.onSuccess(response.body);
                    }
                });
            }
        });
    }


    //发送验证码
    public static void getCode(final CallBack back, String phone, String type) {
        // Asks the server to send a verification code to phone; type is passed through unchanged
        // and is signed along with the phone number.
        HashMap<String, Object> params = new HashMap<>();
        params.put(MOBILE, phone);
        params.put(TYPE, type);
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(TM, System.currentTimeMillis() / 1000);
        // Adds the platform marker so it is part of the signed fields.
        params.put(OS, android_2);
        // Signs after all seven fields are in, so the phone, type and OS are covered.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/com/mobile/code").addParam(params).execute(new JsonCallback<BaseBean>() {
            @Override
            public void onError(final ApiResponse<BaseBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        back.onError(response.message);
                    }
                });
            }

            @Override
            public void onSuccess(final ApiResponse<BaseBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        back.onSuccess(response.body);
                    }
                });
            }
        });
    }

    //手机号注册
    public static void phoenRegister(final CallBack back, String phone, String code, String password) {
        // Registers a phone account: phone and hashed password go into an encrypted Uinfo blob,
        // and the SMS code travels as a separate signed field.
        HashMap<String, Object> params = new HashMap<>();
        Uinfo mUinfo = new Uinfo();
        mUinfo.setMobile(phone);
        // The password is hashed with HttpsParam.encryptionMd5 before it enters Uinfo, so the
        // plain password is not placed in the request map.
        mUinfo.setPassword(HttpsParam.encryptionMd5(password));
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(P_MID, XHSDKConfig.getXhPMid());
        params.put(MID, XHSDKConfig.getXhMid());
        // Uinfo is serialised to JSON and encoded with the game key; the signature is computed
        // over this encoded string, not over the raw phone or password.
        params.put(UINFO, EncryptUtils.encodeString(mUinfo.toJson(), XHSDKConfig.getXhGameKey()));
        params.put(CODE, code);
        params.put(OS, android_2);
        // The device identifier from DeviceUtil is sent under IDFA on Android as well.
        params.put(IDFA, DeviceUtil.getDeviceID());
        params.put(TM, System.currentTimeMillis() / 1000);
        // Computed last, so uinfo, code, the ids and the device id are all covered.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/sy/reg/mobile").addParam(params).execute(new JsonCallback<LoginBean>() {
            @Override
            public void onError(final ApiResponse<LoginBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        back.onError(response.message);
                    }
                });
            }

            @Override
            public void onSuccess(final ApiResponse<LoginBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The caller is notified first, before the code is checked, so the
                        // callback runs for both success and failure codes.
                        back.onSuccess(response.body);
                        // Any non-success code stops here, so nothing is written to the local user
                        // table.
                        if (response.body.code != SDKConstants.Codes.success) {
                            return;
                        }
                        SdkUser sdkUser = new SdkUser();
                        // Stores the phone number as the login name and the password exactly as
                        // the user typed it, not the hashed form sent to the server.
                        sdkUser.loginName = phone;
                        sdkUser.password = password;
                        // The token is copied only when data exists and access_token is non-empty;
                        // otherwise the SdkUser keeps its default token.
                        if (response != null && response.body != null && response.body.data != null) {
                            if (!TextUtils.isEmpty(response.body.data.access_token)) {
                                sdkUser.token = response.body.data.access_token;
                            }
                        }
                        // Saves the record through the application context, so it does not depend
                        // on the activity that started the request.
                        SdkUserTable.getInstance(AppGlobals.getApplication()).update(sdkUser);
                    }
                });
            }
        });
    }

    //手机号登录
    public static void phoenLogin(CallBack back, String phone, String smsCode) {
        // Logs in with phone plus SMS code; Uinfo carries only the mobile number, with no
        // password.
        HashMap<String, Object> params = new HashMap<>();
        Uinfo mUinfo = new Uinfo();
        mUinfo.setMobile(phone);
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(P_MID, XHSDKConfig.getXhPMid());
        params.put(MID, XHSDKConfig.getXhMid());
        // Encodes the Uinfo JSON with the game key exactly as registration does, so the server
        // receives the phone in the same form.
        params.put(UINFO, EncryptUtils.encodeString(mUinfo.toJson(), XHSDKConfig.getXhGameKey()));
        params.put(CODE, smsCode);
        params.put(OS, android_2);
        params.put(IDFA, DeviceUtil.getDeviceID());
        params.put(TM, System.currentTimeMillis() / 1000);
        // Signs last, so the code, device id and encoded uinfo are covered.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/sy/login/mobile").addParam(params).execute(new JsonCallback<LoginBean>() {
            @Override
            public void onError(final ApiResponse<LoginBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        back.onError(response.message);
                    }
                });
            }

            @Override
            public void onSuccess(final ApiResponse<LoginBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a success code the body goes to handleLoginSuccess before the
                        // caller's callback, so SDKManager's login state is already updated when
                        // back.onSuccess runs.
                        if (response.body.code == SDKConstants.Codes.success) {
                            SDKManager.getInstance().handleLoginSuccess(response.body);
                        }
                        // Called for every parsed response; this path never writes to
                        // SdkUserTable, unlike account login.
                        back.onSuccess(response.body);
                    }
                });
            }
        });
    }

    //账号注册
    public static void accountRegister(final CallBack back, final String userName, final String password) {
        // Registers a name/password account; the password is hashed before it goes into Uinfo, and
        // Uinfo is encrypted before it goes into the map.
        Uinfo mUinfo = new Uinfo();
        mUinfo.setUname(userName);
        mUinfo.setPassword(HttpsParam.encryptionMd5(password));
        HashMap<String, Object> params = new HashMap<>();
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(P_MID, XHSDKConfig.getXhPMid());
        params.put(MID, XHSDKConfig.getXhMid());
        params.put(OS, android_2);
        params.put(IDFA, DeviceUtil.getDeviceID());
        params.put(TM, System.currentTimeMillis() / 1000);
        // The encoded uinfo is put before sign so it is covered by the signature.
        params.put(UINFO, EncryptUtils.encodeString(mUinfo.toJson(), XHSDKConfig.getXhGameKey()));
        // Signed over all ten preceding fields.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/sy/reg/account").addParam(params).execute(new JsonCallback<LoginBean>() {
            @Override
            public void onError(final ApiResponse<LoginBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        back.onError(response.message);
                    }
                });
            }

            @Override
            public void onSuccess(final ApiResponse<LoginBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a success code stores the account locally; unlike account login,
                        // handleLoginSuccess is not called here.
                        if (response.body.code == SDKConstants.Codes.success) {
                            SdkUser sdkUser = new SdkUser();
                            sdkUser.loginName = userName;
                            // Keeps the plain password the user typed, while the server received
                            // only its hash inside uinfo.
                            sdkUser.password = password;
                            // Copies the token only when one was returned and is non-empty.
                            if (response != null && response.body != null && response.body.data != null) {
                                if (!TextUtils.isEmpty(response.body.data.access_token)) {
                                    sdkUser.token = response.body.data.access_token;
                                }
                            }
                            // The user table is updated before the caller is told, so a callback
                            // that reads stored accounts sees the new one.
                            SdkUserTable.getInstance(AppGlobals.getApplication()).update(sdkUser);
                        }
                        // Runs for success and failure codes alike, after any local save.
                        back.onSuccess(response.body);
                    }
                });
            }
        });


    }

    //账号登录
    public static void accountLogin(final CallBack back, final String userName, String password) {
        // Logs in with name and password; the order of puts does not affect a HashMap, and sign is
        // still computed last.
        Uinfo mUinfo = new Uinfo();
        mUinfo.setUname(userName);
        mUinfo.setPassword(HttpsParam.encryptionMd5(password));
        HashMap<String, Object> params = new HashMap<>();
        // The encoded Uinfo is the only place the credentials appear in the request.
        params.put(UINFO, EncryptUtils.encodeString(mUinfo.toJson(), XHSDKConfig.getXhGameKey()));
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(P_MID, XHSDKConfig.getXhPMid());
        params.put(MID, XHSDKConfig.getXhMid());
        params.put(OS, android_2);
        params.put(IDFA, DeviceUtil.getDeviceID());
        params.put(TM, System.currentTimeMillis() / 1000);
        // Signs every field put above, including uinfo and the device id.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/sy/login/account").addParam(params).execute(new JsonCallback<LoginBean>() {
            @Override
            public void onError(final ApiResponse<LoginBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        back.onError(response.message);
                    }
                });
            }

            @Override
            public void onSuccess(final ApiResponse<LoginBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success, three steps run in order: SDKManager is updated, the
                        // credentials and token are saved, and then the caller is notified.
                        if (response.body.code == SDKConstants.Codes.success) {
                            SDKManager.getInstance().handleLoginSuccess(response.body);
                            SdkUser sdkUser = new SdkUser();
                            sdkUser.loginName = userName;
                            // Stores the plain password as typed, matching what registration
                            // saves, so the stored record holds the same form either way.
                            sdkUser.password = password;
                            if (response != null && response.body != null && response.body.data != null) {
                                if (!TextUtils.isEmpty(response.body.data.access_token)) {
                                    sdkUser.token = response.body.data.access_token;
                                }
                            }
                            SdkUserTable.getInstance(AppGlobals.getApplication()).update(sdkUser);
                        }
                        // Reached for every parsed response, so failure codes reach the caller as
                        // well.
                        back.onSuccess(response.body);
                    }
                });
            }
        });
    }

    //token登录
    public static void tokenLogin(final CallBack back) {
        // Logs back in with the last stored token and user name from SDKManager; getLasetUinfo()
        // is dereferenced directly, so it must return a non-null object before this call.
        Uinfo mUinfo = new Uinfo();
        mUinfo.setUname(SDKManager.getInstance().getLasetUinfo().uname);

        HashMap<String, Object> params = new HashMap<>();

        // The token comes from SDKManager's last-login state rather than SpUtils, unlike roleLog
        // and the real-name calls.
        params.put(ACCESS_TOKEN, SDKManager.getInstance().getLasetToken());
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(P_MID, XHSDKConfig.getXhPMid());
        params.put(MID, XHSDKConfig.getXhMid());
        params.put(OS, android_2);
        params.put(IDFA, DeviceUtil.getDeviceID());
        params.put(TM, System.currentTimeMillis() / 1000);
        // The Uinfo here carries only the user name and no password.
        params.put(UINFO, EncryptUtils.encodeString(mUinfo.toJson(), XHSDKConfig.getXhGameKey()));
        // Signs last so the token and encoded uinfo are both covered.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/sy/login/token").addParam(params).execute(new JsonCallback<LoginBean>() {
            @Override
            public void onError(final ApiResponse<LoginBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        back.onError(response.message);
                    }
                });
            }

            @Override
            public void onSuccess(final ApiResponse<LoginBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This path checks for a null body before reading the code and calls
                        // handleLoginSuccess only on a success code.
                        if (response.body != null && response.body.getCode() == SDKConstants.Codes.success) {//登陆成功之后的处理
                            SDKManager.getInstance().handleLoginSuccess(response.body);

                        }
                        // The caller gets the body, which may be null here since only the success
                        // branch above requires it.
                        back.onSuccess(response.body);
                    }
                });
            }
        });
    }

    /**
     * 重置密码
     *
     * @param back
     * @param phone
     * @param smsCode
     * @param password
     */

    public static void resetPasswords(CallBack back, String phone, String type, String smsCode, String password) {
        // Resets a password using phone, type and SMS code; no token, device id or uinfo is sent.
        HashMap<String, Object> params = new HashMap<>();
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(TM, System.currentTimeMillis() / 1000);
        params.put(MOBILE, phone);
        params.put(TYPE, type);
        params.put(CODE, smsCode);
        // The new password is hashed with encryptionMd5 and sent as a plain signed field, not
        // inside an encrypted Uinfo.
        params.put(PASSWORD, HttpsParam.encryptionMd5(password));
        // Signed over pid, gid, tm, mobile, type, code and the hashed password.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/com/reset/password").addParam(params).execute(new JsonCallback<BaseBean>() {
            @Override
            public void onError(final ApiResponse<BaseBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the error message is forwarded.
                        back.onError(response.message);
                    }
                });

            }

            @Override
            public void onSuccess(final ApiResponse<BaseBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Forwards the body whatever its code; nothing is stored locally after a
                        // reset.
                        back.onSuccess(response.body);
                    }
                });

            }
        });

    }

    /**
     * 修改密码
     *
     * @param back
     * @param phone
     * @param smsCode
     * @param password
     */

    public static void changePassword(CallBack back, String phone, String type, String smsCode, String password) {
        // Sends the same field set as resetPasswords, with the new password hashed the same way,
        // but to the change-password endpoint.
        HashMap<String, Object> params = new HashMap<>();
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(TM, System.currentTimeMillis() / 1000);
        params.put(MOBILE, phone);
        params.put(TYPE, type);
        params.put(CODE, smsCode);
        params.put(PASSWORD, HttpsParam.encryptionMd5(password));
        // Computed after the hashed password is added, so it is covered.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/com/change/password").addParam(params).execute(new JsonCallback<BaseBean>() {
            @Override
            public void onError(final ApiResponse<BaseBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Error text is relayed on the UI thread like the other calls.
                        back.onError(response.message);
                    }
                });

            }

            @Override
            public void onSuccess(final ApiResponse<BaseBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // No local credential update happens here, so any SdkUserTable record
                        // keeps its old password.
                        back.onSuccess(response.body);
                    }
                });

            }
        });

    }

    /**
     * 行为日志上报
     *
     * @param back
     * @param type
     * @param data
     */

    public static void behaviorReporting(CallBack back, String type, String data) {
        // Reports an event of the given type; the log line records the arguments before any
        // request is built.
        LogUtil.openLog("behaviorReporting====> type: " + type + " data: " + data);
        HashMap<String, Object> params = new HashMap<>();
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(MID, XHSDKConfig.getXhMid());
        params.put(P_MID, XHSDKConfig.getXhPMid());
        // type and data are passed through unchanged and are both signed.
        params.put(TYPE, type);//日志类型
        // This key is written as a literal rather than one of the class constants.
        params.put("data", data);//上报数据
        params.put(IDFA, DeviceUtil.getDeviceID());
        params.put(TM, System.currentTimeMillis() / 1000);
        // Signed after the ids, type, data, device id and timestamp are in place.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/log/sdkLog").addParam(params).execute(new JsonCallback<BaseBean>() {
            @Override
            public void onError(final ApiResponse<BaseBean> response) {
                super.onError(response);
                // Each outcome is logged with the same type and data, so a failed report can be
                // matched to its call in the log.
                LogUtil.openLog("behaviorReporting====> onError  type: " + type + " data: " + data);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // back may be null for this method: both handlers return before
                        // forwarding, so a report can be fired without a listener.
                        if (back == null) return;
                        back.onError(response.message);
                    }
                });
            }

            @Override
            public void onSuccess(final ApiResponse<BaseBean> response) {
                super.onSuccess(response);
                LogUtil.openLog("behaviorReporting====> onSuccess  type: " + type + " data: " + data);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same null guard on the success path; the response is simply dropped when
                        // no listener was given.
                        if (back == null) return;
                        back.onSuccess(response.body);
                    }
                });
            }
        });
    }

    /**
     * 角色日志上报
     *
     * @param back
     * @param roleInfo
     * @param action
     */

    public static void roleLog(CallBack back, String roleInfo, String action) {
        // Reports a role action; the token is read from SpUtils under SDKConstants.token and falls
        // back to an empty string when none was saved.
        HashMap<String, Object> params = new HashMap<>();
        params.put(ACCESS_TOKEN, SpUtils.getValue(SDKConstants.token, ""));
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(MID, XHSDKConfig.getXhMid());
        params.put(P_MID, XHSDKConfig.getXhPMid());
        params.put(OS, android_2);
        params.put(IDFA, DeviceUtil.getDeviceID());
        params.put(TM, System.currentTimeMillis() / 1000);
        // The single-argument URLEncoder.encode uses the platform default charset, and the encoded
        // form is what gets signed; for example "a b" is sent as "a+b".
        params.put(ROLE_INFO, URLEncoder.encode(roleInfo));
        // action is passed through unchanged.
        params.put(ACTION, action);
        // Signs after role_info and action, so both are covered.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/log/role").addParam(params).execute(new JsonCallback<BaseBean>() {
            @Override
            public void onError(final ApiResponse<BaseBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // back is not null-checked here, so callers must always pass a CallBack.
                        back.onError(response.message);
                    }
                });

            }

            @Override
            public void onSuccess(final ApiResponse<BaseBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Forwards the body without inspecting its code.
                        back.onSuccess(response.body);
                    }
                });
            }
        });
    }

    /**
     * 实名认证信息
     *
     * @param back
     */

    public static void getRealnameInfo(final CallBack back) {
        // Queries real-name status for the last logged-in user, using SDKManager's token and
        // uname; getLasetUinfo() must return non-null here.
        HashMap<String, Object> params = new HashMap<>();
        params.put(ACCESS_TOKEN, SDKManager.getInstance().getLasetToken());
        params.put(UNAME, SDKManager.getInstance().getLasetUinfo().uname);
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(TM, System.currentTimeMillis() / 1000);
        // Signs the token and uname together with the base fields.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/com/idAuth/info").addParam(params).execute(new JsonCallback<RealnameInfoBean>() {
            @Override
            public void onError(final ApiResponse<RealnameInfoBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        back.onError(response.message);
                    }
                });

            }

            @Override
            public void onSuccess(final ApiResponse<RealnameInfoBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The RealnameInfoBean is passed on as parsed; this method stores nothing.
                        back.onSuccess(response.body);
                    }
                });

            }
        });
    }

    /**
     * 实名认证配置
     *
     * @param back
     * @param type
     */

    public static void RealnameConfig(final CallBack back, String type) {
        // Fetches real-name settings for the given type; the token comes from SpUtils and defaults
        // to an empty string.
        HashMap<String, Object> params = new HashMap<>();
        params.put(ACCESS_TOKEN, SpUtils.getValue(SDKConstants.token, ""));
        params.put(TYPE, type);
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(TM, System.currentTimeMillis() / 1000);
        // Signed after type and the token are included.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/com/idAuth/config").addParam(params).execute(new JsonCallback<RealnameConfigBean>() {
            @Override
            public void onError(final ApiResponse<RealnameConfigBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        back.onError(response.message);
                    }
                });

            }

            @Override
            public void onSuccess(final ApiResponse<RealnameConfigBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Returns the parsed config unchanged; the caller decides what to do with
                        // it.
                        back.onSuccess(response.body);
                    }
                });

            }
        });
    }

    /**
     * 实名验证
     *
     * @param back
     * @param password
     * @param realname
     */

    public static void checkIdCard(final CallBack back, String realname, String password) {
        // Binds a real name and ID number to the last user; the second argument, password, is what
        // goes out under ID_NUMBER.
        HashMap<String, Object> params = new HashMap<>();
        params.put(ACCESS_TOKEN, SpUtils.getValue(SDKConstants.token, ""));
        params.put(UNAME, SDKManager.getInstance().getLasetUinfo().uname);
        // Both identity fields are sent as plain signed parameters, not inside an encrypted Uinfo.
        params.put(REAL_NAME, realname);
        params.put(ID_NUMBER, password);
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(TM, System.currentTimeMillis() / 1000);
        // Signs after real_name and id_number are added.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/com/idCard/bind").addParam(params).execute(new JsonCallback<RealnameInfoBean>() {
            @Override
            public void onError(final ApiResponse<RealnameInfoBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        back.onError(response.message);
                    }
                });

            }

            @Override
            public void onSuccess(final ApiResponse<RealnameInfoBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response is parsed as RealnameInfoBean, the same type
                        // getRealnameInfo uses.
                        back.onSuccess(response.body);
                    }
                });

            }
        });
    }

    /**
     * 防沉迷验证
     *
     * @param back
     */

    public static void idAuthPping(final CallBack back) {
        // Sends a status check for the last user, with the token from SpUtils and uname from
        // SDKManager.
        HashMap<String, Object> params = new HashMap<>();
        params.put(ACCESS_TOKEN, SpUtils.getValue(SDKConstants.token, ""));
        params.put(UNAME, SDKManager.getInstance().getLasetUinfo().uname);
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(TM, System.currentTimeMillis() / 1000);
        // The signature covers only the token, uname and the base fields.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/com/idAuth/ping").addParam(params).execute(new JsonCallback<IdAuthPping>() {
            @Override
            public void onError(final ApiResponse<IdAuthPping> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        back.onError(response.message);
                    }
                });

            }

            @Override
            public void onSuccess(final ApiResponse<IdAuthPping> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The IdAuthPping result is passed on unchanged.
                        back.onSuccess(response.body);
                    }
                });

            }
        });
    }

    /**
     * 在线时长上报
     *
     * @param back
     * @param mineText
     */

    public static void durationStatistics(final CallBack back, String mineText) {
        // Sends an online-duration report; the request holds the token, uname and base fields
        // only.
        HashMap<String, Object> params = new HashMap<>();
        params.put(ACCESS_TOKEN, SpUtils.getValue(SDKConstants.token, ""));
        params.put(UNAME, SDKManager.getInstance().getLasetUinfo().uname);
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(TM, System.currentTimeMillis() / 1000);
        // Signed over the five fields put above.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        // The reply is parsed as DurationBean and relayed without inspection.
        ApiService.post("/api/sdk/com/idCard/ping").addParam(params).execute(new JsonCallback<DurationBean>() {
            @Override
            public void onError(final ApiResponse<DurationBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        back.onError(response.message);
                    }
                });

            }

            @Override
            public void onSuccess(final ApiResponse<DurationBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        back.onSuccess(response.body);
                    }
                });

            }
        });
    }

    /**
     * 下单
     *
     * @param back
     */

    public static void payOrder(CallBack back) {
        // Creates an order from the order and role info currently held by SDKManager; both must be
        // set before this call.
        HashMap<String, Object> params = new HashMap<>();
        params.put(ACCESS_TOKEN, SDKManager.getInstance().getLasetToken());
        params.put("game_order_no", SDKManager.getInstance().getOrderInfo().cpOrderId);
        // An empty extraParams is replaced with the text "unknown"; extraParams itself must be
        // non-null, because isEmpty() is called on it.
        params.put("game_ext", !SDKManager.getInstance().getOrderInfo().extraParams.isEmpty() ? SDKManager.getInstance().getOrderInfo().extraParams : "unknown");
        // The price is sent as stored in the order info, with no conversion here.
        params.put("amt", SDKManager.getInstance().getOrderInfo().price);
        params.put("goods_name", SDKManager.getInstance().getOrderInfo().goodsName);
        params.put("role_name", SDKManager.getInstance().getRoleInfo().role_name);
        params.put("role_id", SDKManager.getInstance().getRoleInfo().role_id);
        // role_level is parsed with Integer.valueOf, so "12" is sent as the number 12, while a
        // non-numeric level throws NumberFormatException before any request is made.
        params.put("role_level", Integer.valueOf(SDKManager.getInstance().getRoleInfo().role_level));
        params.put("server_id", SDKManager.getInstance().getRoleInfo().server_id);
        params.put("server_name", SDKManager.getInstance().getRoleInfo().server_name);
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(MID, XHSDKConfig.getXhMid());
        params.put(IDFA, DeviceUtil.getDeviceID());
        params.put(P_MID, XHSDKConfig.getXhPMid());
        params.put(TM, System.currentTimeMillis() / 1000);
        params.put(OS, android_2);
        // Signs after all order, role, id and device fields, so changing any of them changes the
        // sign.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/my/order").addParam(params).execute(new JsonCallback<OrderBean>() {
            @Override
            public void onError(final ApiResponse<OrderBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        back.onError(response.message);
                    }
                });

            }

            @Override
            public void onSuccess(final ApiResponse<OrderBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The OrderBean is relayed as-is; checkOrder is the separate call that
                        // queries an order number.
                        back.onSuccess(response.body);
                    }
                });

            }
        });
    }

    /**
     * 检查订单
     *
     * @param back
     * @param orderNo
     */

    public static void checkOrder(CallBack back, String orderNo) {
        // Queries an order by number using SDKManager's last token.
        HashMap<String, Object> params = new HashMap<>();
        params.put(ACCESS_TOKEN, SDKManager.getInstance().getLasetToken());
        params.put("my_order_no", orderNo);
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(TM, System.currentTimeMillis() / 1000);
        // Signed over the token, order number and base fields.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/query/order").addParam(params).execute(new JsonCallback<CheckOrderBean>() {
            @Override
            public void onError(final ApiResponse<CheckOrderBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        back.onError(response.message);
                    }
                });

            }

            @Override
            public void onSuccess(final ApiResponse<CheckOrderBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The CheckOrderBean goes to the caller on the UI thread without
                        // inspection.
                        back.onSuccess(response.body);
                    }
                });

            }
        });
    }

    /**
     * 用户信息
     *
     * @param back
     */

    public static void getUserInfo(final CallBack back) {
        // Fetches profile data for the last user, using SDKManager's uname and token.
        HashMap<String, Object> params = new HashMap<>();
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(TM, System.currentTimeMillis() / 1000);
        params.put(UNAME, SDKManager.getInstance().getLasetUinfo().uname);
        params.put(ACCESS_TOKEN, SDKManager.getInstance().getLasetToken());
        // Signs after uname and token are added, although they are put after tm.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/com/user/info").addParam(params).execute(new JsonCallback<UserInfoBean>() {
            @Override
            public void onError(final ApiResponse<UserInfoBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        back.onError(response.message);
                    }
                });

            }

            @Override
            public void onSuccess(final ApiResponse<UserInfoBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Relays the UserInfoBean unchanged.
                        back.onSuccess(response.body);
                    }
                });

            }
        });
    }

    /**
     * 退出
     */

    public static void exitGame() {
        // Prefetches exit-dialog data with no callback; the result is kept in SDKManager for later
        // use.
        HashMap<String, Object> params = new HashMap<>();
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(TM, System.currentTimeMillis() / 1000);
        // Only pid, gid and tm are signed.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/com/logoutDialog").addParam(params).execute(new JsonCallback<ExitGameBean>() {
            @Override
            public void onError(final ApiResponse<ExitGameBean> response) {
                // Failures are silently dropped after the base handling, so any earlier
                // ExitGameBean in SDKManager stays as it was.
                super.onError(response);


            }

            @Override
            public void onSuccess(final ApiResponse<ExitGameBean> response) {
                super.onSuccess(response);
                // These handlers have no UI-thread hop, so the log and the store below run on
                // whatever thread JsonCallback uses.
                LogUtil.d("logoutDialog: " + response.body.toString());

                // Only a success code replaces the stored bean.
                if (response.body.code == SDKConstants.Codes.success) {
                    SDKManager.getInstance().setmExitGameBean(response.body);
                }
            }
        });
    }

    /**
     * 球
     *
     * @param back
     */

    public static void ball(final CallBack back) {
        // Fetches floating-ball data using only the base signed fields.
        HashMap<String, Object> params = new HashMap<>();
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(TM, System.currentTimeMillis() / 1000);
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/com/ball").addParam(params).execute(new JsonCallback<BallBean>() {
            @Override
            public void onError(final ApiResponse<BallBean> response) {
                super.onError(response);
                // Relays through SDKManager's main handler rather than the game activity, so this
                // path does not need getGameActivity().
                SDKManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        // The error message is not forwarded; the caller always gets an empty
                        // string.
                        back.onError("");
                    }
                });

            }

            @Override
            public void onSuccess(final ApiResponse<BallBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {

                        // The BallBean is passed on whatever its code.
                        back.onSuccess(response.body);
                    }
                });
            }
        });
    }

    /**
     * 初始化
     *
     * @param back
     */

    public static void init(final CallBack back) {
        // Builds initialisation params from a map holding only sdk_version;
        // HttpsParam.initHttpParams returns the full map that is posted.
        HashMap<String, Object> map = new HashMap<>();
        map.put("sdk_version", XHSDKConfig.SDK_VERSION);
        // All other fields in the request come from initHttpParams, not from this method.
        HashMap<String, Object> params = HttpsParam.initHttpParams(map);
        ApiService.post("/api/sdk/sy/init").addParam(params).execute(new JsonCallback<InitBean>() {
            @Override
            public void onError(final ApiResponse<InitBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        back.onError(response.message);
                    }
                });

            }

            @Override
            public void onSuccess(final ApiResponse<InitBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A non-null body with a success code is stored in SDKManager before the
                        // caller is notified, so the callback can read it from there.
                        if (response.body != null && response.body.getCode() == SDKConstants.Codes.success) {
                            SDKManager.getInstance().setInitBean(response.body);
                        }
                        // Called for every parsed response, including failure codes and a null
                        // body.
                        back.onSuccess(response.body);
                    }
                });
            }
        });
    }

    /**
     * Requests ball configuration by passing an empty map to HttpsParam.packHttpParams and posting
     * whatever it returns.
     */
    public static void ballConfig(final CallBack back) {
        HashMap<String, Object> map = new HashMap<>();
        HashMap<String, Object> params = HttpsParam.packHttpParams(map);

        // Posts to the same path as initDialog, but the reply is parsed as BallConfigBean.
        ApiService.post("/api/sdk/com/initDialog").addParam(params).execute(new JsonCallback<BallConfigBean>() {
            @Override
            public void onError(final ApiResponse<BallConfigBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        back.onError(response.message);
                    }
                });
            }

            @Override
            public void onSuccess(final ApiResponse<BallConfigBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Relays the parsed config unchanged.
                        back.onSuccess(response.body);
                    }
                });
            }
        });
    }

    /**
     * 滚动新闻
     *
     * @param back
     */

    public static void scrollingNews(CallBack back) {
        // Posts an empty map packed by HttpsParam.packHttpParams, like ballConfig.
        HashMap<String, Object> params = new HashMap<>();
        HashMap<String, Object> mParams = HttpsParam.packHttpParams(params);
        // Uses the same path as exitGame, but parses the reply as ScrollingNewsBean and hands it
        // to the caller instead of storing it.
        ApiService.post("/api/sdk/com/logoutDialog").addParam(mParams).execute(new JsonCallback<ScrollingNewsBean>() {
            @Override
            public void onError(final ApiResponse<ScrollingNewsBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        back.onError(response.message);
                    }
                });
            }

            @Override
            public void onSuccess(final ApiResponse<ScrollingNewsBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Forwards the body without inspecting its code.
                        back.onSuccess(response.body);
                    }
                });
            }
        });
    }

    /**
     * 初始化弹框
     *
     * @param back
     */

    public static void initDialog(final CallBack back) {
        // Fetches init-dialog content with only the base signed fields, built inline rather than
        // through HttpsParam.packHttpParams.
        final HashMap<String, Object> params = new HashMap<>();
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(TM, System.currentTimeMillis() / 1000);
        // Signs pid, gid and tm.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/com/initDialog").addParam(params).execute(new JsonCallback<InitDialogBean>() {
            @Override
            public void onError(final ApiResponse<InitDialogBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        back.onError(response.message);
                    }
                });
            }

            @Override
            public void onSuccess(final ApiResponse<InitDialogBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Relays the InitDialogBean unchanged.
                        back.onSuccess(response.body);
                    }
                });
            }
        });

    }

    /**
     * 登录弹框
     *
     * @param back
     */

    public static void loginDialog(final CallBack back) {
        // Fetches login-dialog content, built the same way as initDialog.
        final HashMap<String, Object> params = new HashMap<>();
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(TM, System.currentTimeMillis() / 1000);
        // Only the three base fields are signed.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/com/loginDialog").addParam(params).execute(new JsonCallback<LoginDialogBean>() {
            @Override
            public void onError(final ApiResponse<LoginDialogBean> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        back.onError(response.message);
                    }
                });


            }

            @Override
            public void onSuccess(final ApiResponse<LoginDialogBean> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Forwards the body as parsed.
                        back.onSuccess(response.body);
                    }
                });
            }
        });
    }

    /**
     * Downloads url into dir/fileName through a temporary fileName + ".ysy" file and renames it
     * only after a full write, so a partial download never sits under the final name.
     */
    public static void okHttpDownloadFile(String url, final String dir, final String fileName, final CallBack callBack) {
        final File file2 = new File(dir, fileName + ".ysy");
        final File file = new File(dir, fileName);
        // Creates an empty temp file if none exists; an IOException is only printed, and the later
        // sink opens the file anyway.
        if (!file2.exists()) {
            try {
                file2.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Request request = new Request.Builder().url(url).build();
        // A new OkHttpClient is made per call and the request is enqueued, so callBack runs on
        // OkHttp's background thread, not the UI thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed connection removes the temp file, so no stale partial file stays
                // behind.
                file2.delete();
                callBack.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // A non-2xx status closes the response, removes the temp file and reports the HTTP
                // reason phrase.
                if (!response.isSuccessful()) {
                    response.close();
                    file2.delete();
                    callBack.onError(response.message());
                    return;
                }
                // Okio.sink(File) opens the temp file for writing from the start, replacing any
                // earlier content.
                BufferedSink bufferedSink = Okio.buffer(Okio.sink(file2));
                try {
                    // Streams the whole body to disk; on an IOException the response and sink are
                    // closed, the temp file is deleted and the exception is rethrown without
                    // calling callBack.
                    bufferedSink.writeAll(response.body().source());
                } catch (IOException e) {
                    response.close();
                    try {
                        bufferedSink.close();
                    } catch (IOException ignored) {
                    }
                    file2.delete();
                    throw e;
                }
                // Closing the sink flushes the buffered bytes before the rename, so the final file
                // is complete.
                bufferedSink.close();
                file2.renameTo(file);
                if (bufferedSink != null) {
                    bufferedSink.close();
                }
                callBack.onSuccess(response.body().string());
            }
        });
    }

    /**
     * Fetches an image synchronously by appending "/show?fileName=" and name to url, without
     * encoding name; on Android it must not run on the main thread.
     */
    public static byte[] downloadImage(String url, String name) throws IOException {
        Request request = new Request.Builder().url(url + "/show?fileName=" + name).build();
        OkHttpClient client = new OkHttpClient();

        try {
            // execute() blocks until the response arrives, and I/O errors propagate to the caller.
            okhttp3.Response response = client.newCall(request).execute();
            // Reads the whole body into memory and returns it.
            return response.body().bytes();
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Fire-and-forget device report: package name, SDK version, screen size, brand, model and OS
     * version, along with the usual ids.
     */
    public static void deviceLog() {
        HashMap<String, Object> params = new HashMap<>();
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(P_MID, XHSDKConfig.getXhPMid());
        params.put(MID, XHSDKConfig.getXhMid());
        params.put(TM, System.currentTimeMillis() / 1000);
        params.put(OS, android_2);
        params.put(IDFA, DeviceUtil.getDeviceID());
        params.put("package_name", AppGlobals.getApplication().getPackageName());
        params.put("sdk_ver", XHSDKConfig.SDK_VERSION);
        // Screen width and height come from PixUtils and are sent as wpi and hpi.
        params.put("wpi", PixUtils.getScreenWidth());
        params.put("hpi", PixUtils.getScreenHeight());
        params.put("device_brand", DeviceUtil.getPhoneBrand());
        params.put("device_model", DeviceUtil.getPhoneModel());
        params.put("os_ver", DeviceUtil.getVersionRelease());
        // Signs every device field, so each value must be ready before this line.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/log/device").addParam(params).execute(new JsonCallback<BaseBean>() {
            @Override
            public void onError(final ApiResponse<BaseBean> response) {
                // Errors are dropped; there is no callback to notify.
                super.onError(response);


            }

            @Override
            public void onSuccess(final ApiResponse<BaseBean> response) {
                super.onSuccess(response);
                // A success only logs the body; nothing is stored.
                LogUtil.d("deviceLog: " + response.body.toString());


            }
        });

    }

    /**
     * Fetches top-message data with the base signed fields and relays it on the UI thread.
     */
    public static void topMsg(final CallBack back) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(PID, XHSDKConfig.getXhPid());
        params.put(GID, XHSDKConfig.getXhGid());
        params.put(TM, System.currentTimeMillis() / 1000);
        // Only pid, gid and tm are covered by the signature.
        params.put(SIGN, HttpsParam.encodeMd5Parameter(params, XHSDKConfig.getXhGameKey()));
        ApiService.post("/api/sdk/com/topMsg").addParam(params).execute(new JsonCallback<TopMsg>() {
            @Override
            public void onError(final ApiResponse<TopMsg> response) {
                super.onError(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        back.onError(response.message);
                    }
                });
            }

            @Override
            public void onSuccess(final ApiResponse<TopMsg> response) {
                super.onSuccess(response);
                SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The TopMsg body is forwarded without checking its code.
                        back.onSuccess(response.body);
                    }
                });
            }
        });
    }


}
