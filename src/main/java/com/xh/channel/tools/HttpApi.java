/*
 * Sends the SDK's requests to the backend. Each static method builds a HashMap of form fields,
 * signs it with HttpsParam.encodeMd5Parameter and the game key from ChannelConfig, posts it
 * through ApiService, and passes the parsed bean to a CallBack, mostly on the game activity's UI
 * thread. Apart from init, which lets HttpsParam.packHttpParams add the common fields, every
 * method puts the ids and timestamp itself and adds the sign last, so the sign covers all other
 * fields. State is shared through the SDKManager singleton (last token, order and role info, game
 * activity) and through SpUtils, where channelLogin stores the returned P_MID and MID that
 * packHttpParams later prefers over ChannelConfig's values. payOrder and ysdkPayOrder read order
 * and role info from SDKManager, so both must be set before either is called.
 */
package com.xh.channel.tools;

import android.text.TextUtils;

import com.xh.channel.SDKManager;
import com.xh.channel.bean.CheckEnterGameBean;
import com.xh.channel.bean.LoginBean;
import com.xh.channel.bean.OrderBean;
import com.alibaba.fastjson.JSONObject;
import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.ChannelConfig;
import com.xh.libcommon.tools.DeviceUtil;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.PixUtils;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libnetwork.ApiResponse;
import com.xh.libnetwork.ApiService;
import com.xh.libnetwork.JsonCallback;
import com.xh.sdk.bean.BaseBean;
import com.xh.sdk.bean.CheckOrderBean;
import com.xh.sdk.bean.InitBean;
import com.xh.sdk.constants.SDKConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Desc: http data
 */
public class HttpApi {


    /*
    OS
     */
    public final static String OS = "os";
    /**
     * Value sent under the OS key in every signed request built here and in HttpsParam.
     */
    public final static String android_2 = "android";
    public final static String IDFA = "idfa";// IDFA: define iOS value | the UUID of the device manufacturer identifies the android


    //common
    public final static String TM = "tm";
    /**
     * Key for the MD5 signature. It is always put after encodeMd5Parameter has run, so the sign
     * never covers itself.
     */
    public final static String SIGN = "sign";
    public final static String PID = "pid";
    public final static String GID = "gid";
    public final static String MID = "mid";
    public final static String P_MID = "p_mid";
    /**
     * Carries roleLog's type argument to the role log endpoint.
     */
    public final static String ACTION = "action";
    /*
    login
     */
    public final static String TYPE = "type";
    public final static String CODE = "code";
    public final static String UNAME = "uname";
    public final static String PASSWORD = "password";
    public final static String MOBILE = "mobile";
    public final static String UINFO = "uinfo";
    public final static String REAL_NAME ="real_name";
    public final static String ID_NUMBER ="id_number";


    /*
    order
     */
    public final static String ACCESS_TOKEN = "access_token";
    /*
role log
 */
    public final static String ROLE_INFO = "role_info";





    /**
     * 初始化
     *
     * @param callBack
     */
    public static void init(CallBack callBack) {
        // Only the init-specific fields go in here. The ids, timestamp, os, idfa and sign come
        // from packHttpParams.
        HashMap<String, Object> map = new HashMap<>();
        map.put("idfa", DeviceUtil.getDeviceID());
        map.put("sdk_version", ChannelConfig.SDK_VERSION);
        map.put("app_version", DeviceUtil.getPackageName());//应用版本

        // packHttpParams fills this same map and returns it. P_MID and MID come from SpUtils when
        // an earlier login stored them, and from ChannelConfig otherwise.
        HashMap<String, Object> param = HttpsParam.packHttpParams(map);
        ApiService.post("/api/sdk/sy/init")
                .addParam(param)
                .execute(new JsonCallback<InitBean>() {
                    @Override
                    public void onSuccess(final ApiResponse<InitBean> response) {
                        // The super call comes first so JsonCallback's own handling runs before
                        // the result is forwarded.
                        super.onSuccess(response);
                        // The result is handed to the caller on the game activity's UI thread, so
                        // getGameActivity() must be non-null when the response arrives.
                        SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null response or body invokes neither callBack.onSuccess nor
                                // onError, so the caller gets no answer at all in that case.
                                if (null == response) return;
                                if (null == response.body) return;
                                if (response.body.getCode() == SDKConstants.Codes.success) {
                                    // The InitBean is stored in SDKManager before the caller is
                                    // notified, so code in callBack.onSuccess can already read it
                                    // from the singleton.
                                    SDKManager.getInstance().setInitBean(response.body);
                                    callBack.onSuccess(response.body);
                                } else {
                                    // This fallback is used when the server returned a non-success
                                    // code with an empty msg.
                                    String msg = "未知错误";
                                    if (!TextUtils.isEmpty(response.body.msg)) {
                                        msg = response.body.msg;
                                    }
                                    callBack.onError(msg);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final ApiResponse<InitBean> response) {
                        super.onError(response);
                        SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On a transport or parse error only ApiResponse.message reaches
                                // the caller, not a bean.
                                callBack.onError(response.message);
                            }
                        });
                    }
                });
    }


    /**
     * 渠道登录
     *
     * @param callBack
     * @param param
     */
    public static void channelLogin(final CallBack callBack, HashMap<String, Object> param) {
        // The caller's params are copied into a fresh map, so the caller's map is not modified.
        // The fixed fields are put after the copy, so a caller key such as pid or tm is
        // overwritten.
        HashMap<String, Object> map = new HashMap<>();
        iteratorMap(param, map);
        map.put(PID, ChannelConfig.getXhPid());
        map.put(GID, ChannelConfig.getXhGid());
        map.put(P_MID, ChannelConfig.getXhPMid());
        map.put(MID, ChannelConfig.getXhMid());
        map.put(OS, android_2);
        map.put(IDFA, DeviceUtil.getDeviceID());
        // Timestamp in whole seconds, e.g. 12345678 ms becomes 12345, since integer division drops
        // the remainder.
        map.put(TM, System.currentTimeMillis() / 1000);
        // The sign covers the caller-supplied fields as well as the fixed ones, because all are
        // already in the map.
        String sign = HttpsParam.encodeMd5Parameter(map, ChannelConfig.getXhGameKey());
        map.put(SIGN, sign);

        ApiService.post("/api/partner/login")
                .addParam(map)
                .execute(new JsonCallback<LoginBean>() {
                    @Override
                    public void onSuccess(final ApiResponse<LoginBean> response) {
                        super.onSuccess(response);
                        if(null !=response && null !=response.body){
                            LogUtil.openLog("channer login=====> "+response.body.toString());
                        }
                        // A refused login has no data; handleLoginSuccess tells the game it failed.
                        if (response.body.data != null && !TextUtils.isEmpty(response.body.data.p_mid)) {
                            // Storing p_mid and mid under "P_MID" and "MID" is what makes later
                            // packHttpParams calls send the server-assigned ids. This happens on
                            // the response thread, before the hop to the UI thread.
                            SpUtils.putValue("P_MID", response.body.data.p_mid);
                        }
                        if (response.body.data != null && !TextUtils.isEmpty(response.body.data.mid)) {
                            SpUtils.putValue("MID", response.body.data.mid);
                        }
                        SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // handleLoginSuccess runs before the caller's callback, so
                                // SDKManager's state is updated by the time callBack.onSuccess
                                // sees the bean.
                                SDKManager.getInstance().handleLoginSuccess(response.body);
                                if (callBack != null) {
                                    callBack.onSuccess(response.body);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final ApiResponse<LoginBean> response) {
                        super.onError(response);
                        SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Here callBack is null-checked, so channelLogin may be called
                                // with a null callback.
                                if (callBack != null) {
                                    callBack.onError(response.message);
                                }
                            }
                        });
                    }
                });
    }


    /**
     * iterator map
     *
     * @param param  for
     * @param params result
     */
    public static void iteratorMap(HashMap<String, Object> param, HashMap<String, Object> params) {
        // Each entry of param is copied into params, overwriting any existing key of the same
        // name. Neither map is cleared.
        Iterator entries = param.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            // Every copied pair, including any credentials in it, is printed to standard output.
            System.out.println(key + "=" + value);
            params.put(key, value);
        }
    }

    /**
     * 区服订单
     *
     * @param callBack
     */
    public static void payOrder(final CallBack callBack) {
        // The order fields come from SDKManager.getOrderInfo() and the role fields from
        // getRoleInfo(). Both must be non-null, and extraParams must be non-null for the isEmpty
        // check.
        HashMap<String, Object> map = new HashMap<>();
        map.put(ACCESS_TOKEN, SDKManager.getInstance().getLasetToken());
        map.put("game_order_no", SDKManager.getInstance().getOrderInfo().cpOrderId);
        // An empty extraParams string is sent as "unknown", so game_ext is never blank.
        map.put("game_ext", SDKManager.getInstance().getOrderInfo().extraParams.isEmpty() ? "unknown" : SDKManager.getInstance().getOrderInfo().extraParams);
        map.put("amt", SDKManager.getInstance().getOrderInfo().price);
        map.put("goods_name", SDKManager.getInstance().getOrderInfo().goodsName);
        map.put("role_name", SDKManager.getInstance().getRoleInfo().role_name);
        map.put("role_id", SDKManager.getInstance().getRoleInfo().role_id);
        // Integer.valueOf yields an Integer for role_level. If the field is text, a non-numeric
        // level throws NumberFormatException before any request is sent.
        map.put("role_level", Integer.valueOf(SDKManager.getInstance().getRoleInfo().role_level));
        map.put("server_id", SDKManager.getInstance().getRoleInfo().server_id);
        map.put("server_name", SDKManager.getInstance().getRoleInfo().server_name);
        // Risk control info is read from SpUtils and sent only when non-empty. It is wrapped as a
        // JSON string {"risk_control_info": value} under partner_data. Since it is added before
        // signing, the sign covers it.
        String riskControlInfo = (String) SpUtils.getValue("riskControlInfo", "");
        if (!TextUtils.isEmpty(riskControlInfo)) {
            JSONObject partner_data = new JSONObject();
            LogUtil.openLog("riskControlInfo: " + riskControlInfo);
            partner_data.put("risk_control_info", riskControlInfo);
            map.put("partner_data", partner_data.toJSONString());
        }
        map.put(PID, ChannelConfig.getXhPid());
        map.put(GID, ChannelConfig.getXhGid());
        map.put(MID, ChannelConfig.getXhMid());
        map.put(IDFA, DeviceUtil.getDeviceID());
        map.put(P_MID, ChannelConfig.getXhPMid());
        map.put(TM, System.currentTimeMillis() / 1000);
        map.put(OS, android_2);
        // The sign is computed only after every field, including the optional partner_data, is in
        // the map.
        String sign = HttpsParam.encodeMd5Parameter(map, ChannelConfig.getXhGameKey());
        map.put(SIGN, sign);

        ApiService.post("/api/partner/order")
                .addParam(map)
                .execute(new JsonCallback<OrderBean>() {
                    @Override
                    public void onSuccess(final ApiResponse<OrderBean> response) {
                        super.onSuccess(response);
                        SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The body goes to the caller without checking its code, so
                                // callBack.onSuccess must itself check the server's result code.
                                callBack.onSuccess(response.body);
                            }
                        });
                    }

                    @Override
                    public void onError(final ApiResponse<OrderBean> response) {
                        super.onError(response);
                        SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onError(response.message);
                            }
                        });
                    }
                });
    }


    /**
     * ysdk下单
     *
     * @param callBack
     */
    public static void ysdkPayOrder(final CallBack callBack, HashMap<String, Object> map) {
        // Unlike channelLogin, the caller's map is filled directly. After this call it holds every
        // field plus the sign, and any caller key with the same name is overwritten.
        map.put(ACCESS_TOKEN, SDKManager.getInstance().getLasetToken());
        map.put("game_order_no", SDKManager.getInstance().getOrderInfo().cpOrderId);
        map.put("game_ext", SDKManager.getInstance().getOrderInfo().extraParams.isEmpty() ? "unknown" : SDKManager.getInstance().getOrderInfo().extraParams);
        map.put("amt", SDKManager.getInstance().getOrderInfo().price);
        map.put("goods_name", SDKManager.getInstance().getOrderInfo().goodsName);
        try {
            // The role name is URL-encoded as UTF-8 before signing, so the sign covers the encoded
            // form, e.g. "a b" becomes "a+b". payOrder sends the raw name instead.
            map.put("role_name", URLEncoder.encode(SDKManager.getInstance().getRoleInfo().role_name,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Fallback that sends the unencoded name. UTF-8 is a charset every Java platform must
            // support.
            map.put("role_name", SDKManager.getInstance().getRoleInfo().role_name);
            e.printStackTrace();
        }

        map.put("role_id", SDKManager.getInstance().getRoleInfo().role_id);
        map.put("role_level", Integer.valueOf(SDKManager.getInstance().getRoleInfo().role_level));
        map.put("server_id", SDKManager.getInstance().getRoleInfo().server_id);
        map.put("server_name", SDKManager.getInstance().getRoleInfo().server_name);

        map.put(PID, ChannelConfig.getXhPid());
        map.put(GID, ChannelConfig.getXhGid());
        map.put(MID, ChannelConfig.getXhMid());
        map.put(IDFA, DeviceUtil.getDeviceID());
        map.put(P_MID, ChannelConfig.getXhPMid());
        map.put(TM, System.currentTimeMillis() / 1000);
        map.put(OS, android_2);
        // The signed field set here differs from payOrder's: it includes any extra caller keys and
        // has no partner_data.
        String sign = HttpsParam.encodeMd5Parameter(map, ChannelConfig.getXhGameKey());
        map.put(SIGN, sign);

        ApiService.post("/api/partner/order")
                .addParam(map)
                .execute(new JsonCallback<OrderBean>() {
                    @Override
                    public void onSuccess(final ApiResponse<OrderBean> response) {
                        super.onSuccess(response);
                        SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The body goes to the caller without checking its code, as in
                                // payOrder.
                                callBack.onSuccess(response.body);
                            }
                        });
                    }

                    @Override
                    public void onError(final ApiResponse<OrderBean> response) {
                        super.onError(response);
                        SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onError(response.message);
                            }
                        });
                    }
                });
    }


    /**
     * 角色上报
     *
     * @param callBack callback
     * @param roleInfo 角色数据
     * @param type     action
     */
    public static void roleLog(final CallBack callBack, String roleInfo, String type) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(ACCESS_TOKEN, SDKManager.getInstance().getLasetToken());
        map.put(PID, ChannelConfig.getXhPid());
        map.put(GID, ChannelConfig.getXhGid());
        map.put(MID, ChannelConfig.getXhMid());
        map.put(P_MID, ChannelConfig.getXhPMid());
        map.put(OS, android_2);
        map.put(IDFA, DeviceUtil.getDeviceID());
        map.put(TM, System.currentTimeMillis() / 1000);
        // The one-argument URLEncoder.encode uses the platform default charset. The encoded text
        // is what gets signed and sent.
        map.put(ROLE_INFO, URLEncoder.encode(roleInfo));
        map.put(ACTION, type);
        String sign = HttpsParam.encodeMd5Parameter(map, ChannelConfig.getXhGameKey());
        map.put(SIGN, sign);
        ApiService.post("/api/log/role")
                .addParam(map)
                .execute(new JsonCallback<BaseBean>() {
                    @Override
                    public void onSuccess(final ApiResponse<BaseBean> response) {
                        super.onSuccess(response);
                        SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The body is passed on even when its code is not success, so the
                                // caller must check it.
                                callBack.onSuccess(response.body);
                            }
                        });
                    }

                    @Override
                    public void onError(final ApiResponse<BaseBean> response) {
                        super.onError(response);
                        SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onError(response.message);
                            }
                        });
                    }
                });
    }


    /**
     * init
     * 设备信息上报
     */
    public static void deviceLog() {
        // Fire-and-forget report with no callback. The outcome only shows up in the log.
        HashMap<String, Object> map = new HashMap<>();
        map.put(GID, ChannelConfig.getXhGid());
        map.put(PID, ChannelConfig.getXhPid());
        map.put(P_MID, ChannelConfig.getXhPMid());
        map.put(MID, ChannelConfig.getXhMid());
        map.put(TM, System.currentTimeMillis() / 1000);
        map.put(OS, android_2);
        map.put(IDFA, DeviceUtil.getDeviceID());
        // Package name of the running Application from AppGlobals, with screen size, brand, model
        // and OS release added below.
        map.put("package_name", AppGlobals.getApplication().getPackageName());
        map.put("sdk_ver", ChannelConfig.SDK_VERSION);
        map.put("wpi", PixUtils.getScreenWidth());
        map.put("hpi", PixUtils.getScreenHeight());
        map.put("device_brand", DeviceUtil.getPhoneBrand());
        map.put("device_model", DeviceUtil.getPhoneModel());
        map.put("os_ver", DeviceUtil.getVersionRelease());
        String sign = HttpsParam.encodeMd5Parameter(map, ChannelConfig.getXhGameKey());
        map.put(SIGN, sign);

        ApiService.post("/api/log/device")
                .addParam(map)
                .execute(new JsonCallback<BaseBean>() {
                    @Override
                    public void onSuccess(final ApiResponse<BaseBean> response) {
                        super.onSuccess(response);
                        LogUtil.d("deviceLog: " + response.body.toString());
                        // Success is only logged. Nothing else in the SDK is changed by this
                        // response.
                        if (response.body.code == SDKConstants.Codes.success) {
                            LogUtil.openLog("Equipment information reported successfully！ ");
                        }
                    }

                    @Override
                    public void onError(final ApiResponse<BaseBean> response) {
                        // Errors are left to JsonCallback's own handling and are not passed on
                        // anywhere.
                        super.onError(response);

                    }
                });
    }


    /**
     * 玩家区服审核校验接口
     *
     * @param callBack
     */
    public static void checkEnterGame(final CallBack callBack) {
        // Only gid, pid and tm are signed and sent. There is no token, device id or mid.
        HashMap<String, Object> map = new HashMap<>();
        map.put(GID, ChannelConfig.getXhGid());
        map.put(PID, ChannelConfig.getXhPid());
        map.put(TM, System.currentTimeMillis() / 1000);

        String sign = HttpsParam.encodeMd5Parameter(map, ChannelConfig.getXhGameKey());
        map.put(SIGN, sign);

        ApiService.post("/api/partner/special/checkEnterGame")
                .addParam(map)
                .execute(new JsonCallback<CheckEnterGameBean>() {
                    @Override
                    public void onSuccess(final ApiResponse<CheckEnterGameBean> response) {
                        super.onSuccess(response);
                        // With a null callBack the response is dropped, and no UI-thread hop is
                        // made.
                        if (callBack != null) {
                            SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onSuccess(response.body);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(final ApiResponse<CheckEnterGameBean> response) {
                        super.onError(response);
                        if (callBack != null) {
                            // Unlike onSuccess, the error is delivered on the response thread, not
                            // posted to the UI thread.
                            callBack.onError(response.message);
                        }
                    }
                });
    }


    /**
     * Order query
     *
     * @param callBack
     * @param orderNo  order No
     */
    public static void checkOrder(final CallBack callBack, String orderNo) {
        // The order is looked up by my_order_no together with the last token. No device id or mid
        // is sent.
        HashMap<String, Object> map = new HashMap<>();
        map.put(ACCESS_TOKEN, SDKManager.getInstance().getLasetToken());
        map.put("my_order_no", orderNo);
        map.put(PID, ChannelConfig.getXhPid());
        map.put(GID, ChannelConfig.getXhGid());
        map.put(TM, System.currentTimeMillis() / 1000);
        String sign = HttpsParam.encodeMd5Parameter(map, ChannelConfig.getXhGameKey());
        map.put(SIGN, sign);

        ApiService.post("/api/query/order")
                .addParam(map)
                .execute(new JsonCallback<CheckOrderBean>() {
                    @Override
                    public void onSuccess(final ApiResponse<CheckOrderBean> response) {
                        super.onSuccess(response);
                        SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The CheckOrderBean goes to the caller unchecked. Deciding
                                // whether the order is paid is left to callBack.
                                callBack.onSuccess(response.body);
                            }
                        });
                    }

                    @Override
                    public void onError(final ApiResponse<CheckOrderBean> response) {
                        super.onError(response);
                        SDKManager.getInstance().getGameActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onError(response.message);
                            }
                        });
                    }
                });

    }


}
