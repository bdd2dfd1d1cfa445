/*
 * Holds the SDK's shared session state in one process-wide instance and runs the startup, login
 * and payment flows around it. Startup goes through getPermissions. It notifies the init listener
 * on the main thread, then fires the device, exit, startup-dialog and banner requests. Login
 * replies go through handleLoginSuccess, which stores the token and user info, tells the login
 * listener, then requests the real-name rules, shows the floating ball and asks for the login
 * notice. Payment results go through handlePayCallBack, which informs the pay listener and records
 * failed orders. Callbacks read the login bean, order info and game activity, so these must be set
 * before the matching requests run.
 */
package com.xh.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.alibaba.fastjson.JSONObject;
import com.xh.libcommon.base.IStatistics;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.listener.IInitListener;
import com.xh.libcommon.listener.ILoginListener;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.listener.ISwitchAccountListener;
import com.xh.libcommon.model.OrderInfo;
import com.xh.libcommon.model.RoleInfo;
import com.xh.libcommon.model.UserInfo;
import com.xh.libcommon.tools.LogUtil;
import com.xh.libcommon.tools.PluginUtils;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.ToastUitl;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.tools.encrypt.EncryptUtils;
import com.xh.sdk.bean.BallBean;
import com.xh.sdk.bean.CheckOrderBean;
import com.xh.sdk.bean.Device;
import com.xh.sdk.bean.DurationBean;
import com.xh.sdk.bean.ExitGameBean;
import com.xh.sdk.bean.IdAuthPping;
import com.xh.sdk.bean.InitBean;
import com.xh.sdk.bean.InitDialogBean;
import com.xh.sdk.bean.LoginBean;
import com.xh.sdk.bean.LoginDialogBean;
import com.xh.sdk.bean.OrderBean;
import com.xh.sdk.bean.RealnameConfigBean;
import com.xh.sdk.bean.RealnameInfoBean;
import com.xh.sdk.bean.SdkUserInfo;
import com.xh.sdk.bean.TopMsg;
import com.xh.sdk.bean.Uinfo;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.DealTipsDialog;
import com.xh.sdk.dialog.DialogManager;
import com.xh.sdk.dialog.LoginDialogTips;
import com.xh.sdk.dialog.WebDialog;
import com.xh.sdk.tools.DialogStack;
import com.xh.sdk.tools.FailedOrderManagement;
import com.xh.sdk.tools.HttpApi;
import com.xh.sdk.tools.ReportOnlineDurationUtil;
import com.xh.sdk.tools.Utils;
import com.xh.sdk.widget.MarqueeTextManager;
import com.xh.sdk.widget.roundview.ui.RoundView;

public class SDKManager {

    /**
     * Created lazily by getInstance; volatile so that a value written under the class lock is
     * visible to threads that read this field directly.
     */
    public static volatile SDKManager instance = null;

    /**
     * Built only in setInitBean by decoding the init data's device string; null until that runs.
     */
    private Device device;
    private IPayListener payListener;
    public IExitListener iExitListener;
    public LoginBean loginBean;
    /**
     * Static, so it belongs to the class rather than to the instance; setInitBean writes it and
     * derives device from it at the same time.
     */
    public static InitBean initBean;
    public BallBean ballConfigBean;

    public SdkUserInfo sdkUserInfo;
    public Activity GameActivity;
    public Handler mainHandler;//主线程的Handler
    public RoleInfo roleInfo;
    public OrderInfo orderInfo;
    public ISwitchAccountListener switchAccountListener;
    public ExitGameBean mExitGameBean;
    private Uinfo uinfo;
    private IdAuthPping idAuthPping;

    public ILogoutListener logoutListener;
    public ILoginListener loginListener;
    public IInitListener iInitListener;

    public LoginDialogTips loginDialogTips;
    //是否实名认证了
    public boolean isRealname;
    //是否成年了
    public boolean isAdult;
    private RealnameConfigBean realnameConfigBean;
    private RealnameInfoBean realnameInfoBean;

    /**
     * Set only through setLogin, which handleLoginSuccess calls with true once a login reply
     * carries the success code.
     */
    private boolean isLogin = false;
    private DurationBean durationBean;
    /**
     * Takes the class lock on every call, not only the first, so concurrent first calls still
     * create a single instance.
     */
    public static SDKManager getInstance() {
        synchronized (SDKManager.class) {
            if (instance == null) {
                instance = new SDKManager();
            }
        }
        return instance;
    }

    /**
     * Called from handlePayCallBack for failed or rejected payments; when orderBean is non-null,
     * getOrderInfo must also be non-null, because its price is read here.
     */
    public void addFailedOrder(OrderBean orderBean){
        if (orderBean != null){
            /*orderBean获取到订单id，但是缺少商品价格，这里把价格设置给orderBean*/
            orderBean.data.price = getOrderInfo().price;
        }
        //添加未完成订单到记录中
        FailedOrderManagement.getInstance().addOrder(orderBean);
    }

    public BallBean getBallConfigBean() {
        return ballConfigBean;
    }

    public Device getDevice() {
        return device;
    }

    public DurationBean getDurationBean() {
        return durationBean;
    }

    public Activity getGameActivity() {
        return GameActivity;
    }

    public IdAuthPping getIdAuthPping() {
        return idAuthPping;
    }

    public InitBean getInitBean() {
        return initBean;
    }

    /**
     * Reads the token stored by setLoginBean and falls back to an empty string when none has been
     * stored.
     */
    public String getLasetToken() {
        return  (String)SpUtils.getValue(SDKConstants.token,"");
    }


    /**
     * Rebuilds the user info from the JSON stored by setLoginBean, unlike getUinfo, which returns
     * the copy parsed in memory by the last setLoginBean call.
     */
    public Uinfo getLasetUinfo() {
        String json = (String)SpUtils.getValue(SDKConstants.uinfo,"");
        return  new Uinfo().parseUinfo(json);
    }

    public LoginBean getLoginBean() {
        return loginBean;
    }

    public ILoginListener getLoginListener() {
        return loginListener;
    }

    public ILogoutListener getLogoutListener() {
        return logoutListener;
    }

    /**
     * Created on first use and bound to the main looper, so runnables posted through it run on the
     * UI thread whichever thread posts them.
     */
    public Handler getMainHandler() {
        if(mainHandler==null){
            mainHandler = new  Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public IPayListener getPayListener() {
        return payListener;
    }

    /**
     * Reports the device to the statistics plugin only if one is present and tells the init
     * listener through the main handler (the game then logs in) before it sends the startup
     * requests, so their answers reach the main thread after the login dialog and a startup
     * notice shows over it instead of being dismissed by it.
     */
    public void getPermissions() {
        Activity mContext = SDKManager.getInstance().getGameActivity();
        IStatistics iStatistics = PluginUtils.getInstance().getiStatistics();
        if(iStatistics != null){
            iStatistics.onDeviceSuccessfully( mContext);
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (iInitListener != null) {
                    iInitListener.onInitSuccess();
                }
            }
        });
        // Runs immediately after the post, on the calling thread, while the posted init callback
        // waits for the main looper to reach it.
        SDKManager.getInstance().handleInitInfo();
    }

    /**
     * Requests the real-name rules for either a new registration or a normal login, chosen by
     * is_reg on the stored login bean, so setLoginBean must have run first. Errors and non-success
     * replies are ignored.
     */
    public void getRealnameConfig(){
        SDKManager manager = this;
        HttpApi.RealnameConfig(new CallBack<RealnameConfigBean>() {
            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccess(RealnameConfigBean response) {
                if (response == null) return;
                if (response.code == SDKConstants.Codes.success) {
                    manager.setRealnameConfigBean( response);
                    // Three outcomes. need_auth shows the real-name dialog. Otherwise, enter_game
                    // with heartbeat starts the duration reporter using delay as its interval, and
                    // enter_game false shows the server's msg as a duration notice. For example,
                    // need_auth false, enter_game true and heartbeat false does nothing further.
                    if ( response.data.need_auth) {
                        DialogManager.getInstance().showRealnameDialog();
                    } else {
                        if(response.data.enter_game) {
                            if (response.data.heartbeat) {
                                // The interval and availability are set before startReportTimer is
                                // called, so the timer starts with this reply's values.
                                ReportOnlineDurationUtil.getInstance().timeIntervalLimit = response.data.delay;
                                ReportOnlineDurationUtil.getInstance().setReportTimerAvailable(true);
                                ReportOnlineDurationUtil.getInstance().startReportTimer(SDKManager.getInstance().getGameActivity());
                            }
                        }else {
                            DialogManager.getInstance().showDurationTips(response.data.msg);
                        }
                    }
                }
            }
        },loginBean.data.is_reg ? SDKConstants.RealnameConfig.reg : SDKConstants.RealnameConfig.login);
    }

    public RealnameConfigBean getRealnameConfigBean() {
        return realnameConfigBean;
    }

    public RealnameInfoBean getRealnameInfoBean() {
        return realnameInfoBean;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public SdkUserInfo getSdkUserInfo() {
        return sdkUserInfo;
    }

    public ISwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    /**
     * Shows the scrolling banner only when the reply has the success code and state 1, and tapping
     * it opens the reply's url. Errors and other states are ignored.
     */
    public void getTopMsg(Context mContext){
        SDKManager manager = this;
        HttpApi.topMsg(new CallBack<TopMsg>() {
            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccess(TopMsg response) {
                if (null == response) return;
                if (response.code == SDKConstants.Codes.success){
                    if(response.data.state == 1){
                        MarqueeTextManager.getInstance().showView(mContext, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utils.loadUrl(response.data.url);
                            }
                        },response.data.content);
                    }
                }
            }
        });
    }

    public Uinfo getUinfo() {
        return uinfo;
    }

    public IExitListener getiExitListener() {
        return iExitListener;
    }

    public IInitListener getiInitListener() {
        return iInitListener;
    }

    public ExitGameBean getmExitGameBean() {
        return mExitGameBean;
    }

    /**
     * Shows a startup web dialog only when the reply has the success code, state 1 and a non-empty
     * url; errors are ignored.
     */
    public void handleInitDialog(){
        SDKManager manager = this;
        HttpApi.initDialog(new CallBack<InitDialogBean>() {
            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccess(InitDialogBean response) {
                if (response == null) {
                    return;
                }
                if (response.getCode() == SDKConstants.Codes.success) {
                    if(response.data.state != 1){
                        return;
                    }
                    if(TextUtils.isEmpty( response.data.url)) return;
                    new WebDialog(manager.getGameActivity())
                            .setUrl( response.data.url)
                            .showDialog( )
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK
                                            && event.getRepeatCount() == 0) {
                                        // Returning true consumes the first Back press. With back
                                        // 0 the key is swallowed and the dialog stays open; with
                                        // back 1 the dialog gets its normal Back handling.
                                        // Repeated presses and other keys are never consumed by
                                        // this listener.
                                        return !(response.data.back == 1);
                                    }
                                    return false;
                                }
                            });
                }
            }
        });
    }

    /**
     * Starts four requests without waiting for any of them. The two HttpApi calls take no callback
     * here, and the dialog and banner requests handle their own replies, so the requests may
     * finish in any order.
     */
    public void handleInitInfo() {
        HttpApi.deviceLog();
        HttpApi.exitGame();
        getInstance().handleInitDialog();
        getInstance().getTopMsg(getGameActivity());
    }

    /**
     * Works like handleInitDialog but for the login notice, checking the url before state; both
     * checks must pass before the dialog appears.
     */
    public void handleLoginDialog(){
        SDKManager manager = this;
        HttpApi.loginDialog(new CallBack<LoginDialogBean>() {
            @Override
            public void onSuccess(final LoginDialogBean response) {
                if (response == null) {
                    return;
                }
                if (response.getCode().intValue() == SDKConstants.Codes.success) {
                    if(TextUtils.isEmpty( response.data.url)) return;
                    if(response.data.state == 1){
                        new WebDialog(manager.getGameActivity())
                                .setUrl( response.data.url)
                                .showDialog( )
                                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK
                                                && event.getRepeatCount() == 0) {
                                            return !(response.data.back == 1);
                                        }
                                        return false;
                                    }
                                });
                    }
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * The registration event is sent when a statistics plugin exists and is_reg is set, and this
     * check runs before the reply code is checked.
     */
    public void handleLoginSuccess(LoginBean bean){
        IStatistics iStatistics = PluginUtils.getInstance().getiStatistics();
        if(iStatistics!= null && bean != null && bean.data.is_reg ){
            iStatistics.onRegisterInter("");
            HttpApi.behaviorReporting(null,"reg",new Gson().toJson(bean));
        }
        // All dialogs on the game activity are closed whether the login succeeded or failed.
        DialogStack.closeAll(getInstance().getGameActivity());
        if(bean == null){
            if(loginListener != null){
                loginListener.onLoginFailed("");
            }
            return;
        }

        if(bean.getCode() != SDKConstants.Codes.success){
            if(loginListener != null){
                loginListener.onLoginFailed(bean.getMsg());
            }
            return;
        }
        // setLoginBean must run before the listener is called, because it parses the uid that
        // getUinfo returns below.
        setLogin(true);
        setLoginBean(bean);
        if(loginListener != null){
            if(loginListener != null){
                UserInfo userInfo= new UserInfo();
                userInfo.setToken(bean.data.access_token);
                userInfo.setUid(SDKManager.getInstance().getUinfo().uid);
                loginListener.onLoginSuccess(userInfo);
            }
        }
        // These run after the listener call; getRealnameConfig and shoFloatBall both read the
        // login bean that was just stored.
        getRealnameConfig();
        shoFloatBall();
        handleLoginDialog();
    }

    /**
     * Reports a checked payment. With the success code, play 1 calls onSuccess, shows a toast,
     * reports the payment and returns. Play 0 calls onFailed and shows a toast. Any other play
     * returns with nothing done. A non-success code calls onFailed and shows the server message.
     * Only the play 0 and non-success paths reach addFailedOrder: play 0 records the order, while
     * play 2 does not.
     */
    public void handlePayCallBack(CheckOrderBean checkOrderBean,OrderBean orderBean){

        LogUtil.openLog("handlePayCallBack : "+checkOrderBean);
        new DealTipsDialog(SDKManager.getInstance().GameActivity);
        // A null check result returns without notifying the listener or recording the order.
        if(checkOrderBean == null ) return;
        if(checkOrderBean.code== SDKConstants.Codes.success){
            switch (checkOrderBean.data.play){
                case 0:
                    if (payListener != null) {
                        payListener.onFailed(orderBean.data.my_order_no, getOrderInfo().extraParams);
                    }
                    ToastUitl.showShort("支付失败！");
                    break;
                case 1:
                    if ( payListener != null) {
                        payListener.onSuccess(orderBean.data.my_order_no, getOrderInfo().extraParams);
                    }
                    ToastUitl.showShort("支付成功！");
                    IStatistics iStatistics = PluginUtils.getInstance().getiStatistics();
                    if( iStatistics!= null){
                        // The reported amount comes from the current order info, not from the
                        // check reply.
                        iStatistics.setPayment("", "", "", SDKManager.getInstance().getOrderInfo().price);
                        HttpApi.behaviorReporting(null,"pay",new Gson().toJson(orderBean));
                    }
                    return;
                default:
                    return;
            }
        }else{
            // A non-success code is reported to the listener as a failure, and the server's
            // message is shown in the toast.
            if (payListener != null) {
                payListener.onFailed(orderBean.data.my_order_no, getOrderInfo().extraParams);
            }
            ToastUitl.showShort(checkOrderBean.msg);

        }
        addFailedOrder(orderBean);
    }

    public void handleRealname() {
    }

    public boolean isAdult() {
        return isAdult;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public boolean isRealname() {
        return isRealname;
    }

    public void setAdult(boolean adult) {
        isAdult = adult;
    }

    public void setBallConfigBean(BallBean ballConfigBean) {
        this.ballConfigBean = ballConfigBean;
    }

    public void setDurationBean(DurationBean durationBean) {
        this.durationBean = durationBean;
    }

    public void setGameActivity(Activity gameActivity) {
        GameActivity = gameActivity;
    }

    public void setIdAuthPping(IdAuthPping idAuthPping) {
        this.idAuthPping = idAuthPping;
    }

    /**
     * Decodes the init reply's device string with the game key and parses the resulting JSON into
     * device; initBean and its data.common must be non-null.
     */
    public void setInitBean(InitBean initBean) {
        SDKManager.initBean = initBean;
        String decodeStr = EncryptUtils.decodeString(initBean.data.common.device, XHSDKConfig.getXhGameKey());
        device = JSONObject.parseObject(decodeStr, Device.class);
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    /**
     * Stores the token and the user-info JSON through SpUtils for getLasetToken and getLasetUinfo,
     * and keeps a parsed copy in uinfo for getUinfo.
     */
    public void setLoginBean(LoginBean loginBean) {
        this.loginBean = loginBean;
        SpUtils.putValue(SDKConstants.token ,loginBean.data.access_token);
        LogUtil.d(" uinfo json :"+loginBean.data.getUinfoJson());
        this.uinfo = new Uinfo().parseUinfo(loginBean.data.getUinfoJson()) ;
        SpUtils.putValue(SDKConstants.uinfo ,loginBean.data.getUinfoJson());
    }

    public void setLoginListener(ILoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setLogoutListener(ILogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setPayListener(IPayListener payListener) {
        this.payListener = payListener;
    }

    public void setRealname(boolean realname) {
        isRealname = realname;
    }

    public void setRealnameConfigBean(RealnameConfigBean realnameConfigBean) {
        this.realnameConfigBean = realnameConfigBean;
    }

    public void setRealnameInfoBean(RealnameInfoBean realnameInfoBean) {
        this.realnameInfoBean = realnameInfoBean;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public void setSwitchAccountListener(ISwitchAccountListener switchAccountListener) {
        this.switchAccountListener = switchAccountListener;
    }

    public void setiExitListener(IExitListener iExitListener) {
        this.iExitListener = iExitListener;
    }

    public void setiInitListener(IInitListener iInitListener) {
        this.iInitListener = iInitListener;
    }

    public void setmExitGameBean(ExitGameBean mExitGameBean) {
        this.mExitGameBean = mExitGameBean;
    }

    /**
     * Does nothing without a login bean or a non-empty ball url. Otherwise it closes the floating
     * view on the game activity and shows it again.
     */
    public void shoFloatBall(){
        if(getLoginBean()==null){
            return;
        }
        if(loginBean.data.ball == null ||TextUtils.isEmpty(loginBean.data.ball.url)) {
            return;
        }
        RoundView.getInstance().closeRoundView(SDKManager.getInstance().getGameActivity());
        RoundView.getInstance().showRoundView(SDKManager.getInstance().getGameActivity());
    }


}
