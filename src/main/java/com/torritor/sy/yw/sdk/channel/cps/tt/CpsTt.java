/*
 * Forwards SDK events to the AppLog analytics library. Both init and oaidIntercept run ttInit,
 * which builds an InitConfig from manifest metadata and the channel id, starts AppLog, then sets
 * isInit. Login and logout set or clear the AppLog user id, while registration, payment, role and
 * patched-order callbacks become GameReportHelper events. onResume and onPause reach AppLog only
 * once isInit is set, and the annotations mark which SDK log and check-report type each event
 * counts as.
 */
package com.torritor.sy.yw.sdk.channel.cps.tt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.torritor.auto.service.channel.Cps;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.http.entity.AdSDKPayReportResp;
import com.torritor.sy.sdk.core.plugin.CpsFactory;
import com.torritor.sy.sdk.core.plugin.cps.AbstractCpsFactory;
import com.torritor.sy.sdk.core.plugin.cps.CheckReport;
import com.torritor.sy.sdk.core.plugin.cps.CpsLoginSuccess;
import com.torritor.sy.sdk.core.plugin.cps.CpsPaySuccessInfo;
import com.torritor.sy.sdk.core.plugin.cps.CpsRegisterSuccess;
import com.torritor.sy.sdk.core.plugin.cps.MoneyType;
import com.torritor.sy.sdk.core.plugin.cps.SdkLog;

@Cps(sdkLogChannelType = 2, checkReportChannel = 5)
public class CpsTt extends AbstractCpsFactory {

    public static final String TAG ="sy-cps-头条";
    public static final String CURRENCY = "¥";
    /**
     * 是否加载初始化过了
     */
    private volatile boolean isInit = false;

    @Override
    public void initApplication(Application application) {
        super.initApplication(application);

    }

    @Override
    @SdkLog(value = 6, active = true)
    @CheckReport(value = CheckReport.ReportType.ACTIVE)
    public void init(Activity activity) {
        super.init(activity);
        ttInit(activity);
    }

    private void ttInit(Context context) {
        String TT_APP_ID = activity().getMetaData("TT_ID");
        String TT_APP_NAME = activity().getMetaData("TT_NAME");
        String channel = base().channelId();

        // The TT_ID metadata serves as the AppLog app id, and the SDK channel id is passed as its
        // channel.
        InitConfig initConfig = new InitConfig(TT_APP_ID, channel);
        Log.d(TAG,"Info "+TT_APP_ID + "\n" + TT_APP_NAME +" \n" +"jh_channel"+ channel);

        initConfig.setUriConfig(0);
        initConfig.setEnablePlay(true);
        initConfig.setImeiEnable(false);
        initConfig.setAutoTrackEnabled(true);

        // Only the exact string "true" turns AppLog logging on; a missing TT_LOG falls back to
        // "false", and any other value, such as "TRUE", also leaves it off.
        String tt_isDebug = utilFactory.activity().getMetaData("TT_LOG", "false");
        if (tt_isDebug.equals("true")) {
            initConfig.setLogEnable(true);
        }else {
            initConfig.setLogEnable(false);
        }
        // These options are set before AppLog.init, and isInit changes only after init returns.
        AppLog.setEncryptAndCompress(false);
        AppLog.init(context, initConfig);
        isInit = true;
    }

    @SdkLog(2)
    @Override
    @CheckReport(CheckReport.ReportType.REGISTER)
    public void registerSuccess(CpsRegisterSuccess registerSuccess) {

        /**
         * registerMethod 注册类型
         * isSuccess 是否注册成功 true为注册成功
         */
        GameReportHelper.onEventRegister("wechat",true);
    }

    @SdkLog(1)
    @Override
    public void loginSuccess(CpsLoginSuccess loginSucess) {
        // String.valueOf on a null Integer gives the text "null", so a missing user id is still
        // sent as that string.
        Integer userId = loginSucess.getUserId();
        AppLog.setUserUniqueID(String.valueOf(userId));
        Log.d(TAG,"setUserUniqueID："+ userId);
    }

    @Override
    public void logoutEvent() {
        super.logoutEvent();
        // Passing null clears the id set in loginSuccess, so later events are not tied to the
        // previous user.
        AppLog.setUserUniqueID(null);
    }

    @Override
    @SdkLog(3)
    @MoneyType(MoneyType.Type.RMB_YUAN)
    @CheckReport(CheckReport.ReportType.PAY_MONEY)
    public void paySuccess(CpsPaySuccessInfo paySuccess) {
        // intValue drops any fraction, so a price of 6.5 yuan is reported as 6.
        int price = paySuccess.getPrice().intValue();
        Log.d(TAG,"paySuccess: 上报支付 "+price);

        GameReportHelper.onEventPurchase(paySuccess.getProduct(),
                paySuccess.getProduct(),
                paySuccess.getProductId(),
                1,
                "wechat",
                CURRENCY,
                true,
                price);

    }

    @Override
    @SdkLog(
            reportType = {
                    @SdkLog.ReportType(report = Report.CREATE_ROLE,type = 4),
                    @SdkLog.ReportType(report = Report.UPGRADE_LEVEL,type = 5)
            }
    )
    @CheckReport
    public void reportedData(Report report, RoleMessage messageRole) {
        Log.d(TAG,"reportedData: "+this.gson().toJson(messageRole));
        // Only level-up and role creation reach GameReportHelper; every other Report value is
        // logged and nothing more.
        switch (report) {
            case UPGRADE_LEVEL:
                GameReportHelper.onEventUpdateLevel(messageRole.getLevel());
                break;
            case CREATE_ROLE:
                GameReportHelper.onEventCreateGameRole(messageRole.getRoleId());
                break;
            default:
                break;
        }
    }

    @Override
    @CheckReport
    public void onResume(Activity activity) {
        super.onResume(activity);
        if(isInit) {
            AppLog.onResume(activity);
        }
    }

    @Override
    @CheckReport
    public void onPause(Activity activity) {
        super.onPause(activity);
        if(isInit) {
            AppLog.onPause(activity);
        }
    }

    @Override
    public boolean oaidIntercept(CpsFactory.OaidIntercept intercept) {
        // Starts AppLog here with the Application context so the observer attaches to a started
        // instance even before init(activity); a later init call runs ttInit again.
        ttInit(application());
        AppLog.setOaidObserver(dongDiIds -> {
            // Every id received, even an empty one, goes to the intercept; only ids longer than 8
            // characters are cached under cache_oaid.
            intercept.invokeOiad(dongDiIds.id);
            if(!TextUtils.isEmpty(dongDiIds.id)) {
                if(dongDiIds.id.length() > 8) {
                    //缓存OAID
                    utilFactory.activity().putSp("cache_oaid", dongDiIds.id);
                }
            }
        });
        return true;
    }

    @Override
    public void patchOrder2Cps(AdSDKPayReportResp.BaseOrderInfo info) {
        // The money is divided by 100 with integer division, so 650 becomes 6 and 99 becomes 0;
        // the order number is then logged with type 3, the same type paySuccess carries.
        int price = info.getMoney();
        Log.d(TAG,"patchOrder2Cps "+ gson().toJson(info));
        GameReportHelper.onEventPurchase(info.getGoods_name(),
                info.getGoods_name(),
                info.getGoods_id(),
                1,
                "wechat",
                CURRENCY,
                true,
                price/100);
        reportPatchOrder2SdkLog(3,info.getOrder_sn());
    }

    @Override
    public String tag() {
        return TAG;
    }

    @Override
    public void active(Activity activity) {

    }
}
