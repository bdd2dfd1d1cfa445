/*
 * Stand-in for the publisher SDK core's base of CPS (ad attribution) plugins: the events the core
 * hands on (all empty here) and the helpers plugins use.
 */
package com.torritor.sy.sdk.core.plugin.cps;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.http.entity.AdSDKPayReportResp;
import com.torritor.sy.sdk.core.plugin.CpsFactory;

public abstract class AbstractCpsFactory implements CpsFactory {

    protected final SyGlobalUtils.SyUtil utilFactory = SyGlobalUtils.syUtil();

    public abstract String tag();

    public abstract void active(Activity activity);

    public void initApplication(Application application) {
    }

    public void init(Activity activity) {
    }

    public void registerSuccess(CpsRegisterSuccess registerSuccess) {
    }

    public void loginSuccess(CpsLoginSuccess loginSuccess) {
    }

    public void logoutEvent() {
    }

    public void paySuccess(CpsPaySuccessInfo paySuccess) {
    }

    public void reportedData(Report report, RoleMessage roleMessage) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    /** true: this plugin supplies the OAID through the intercept. */
    public boolean oaidIntercept(CpsFactory.OaidIntercept intercept) {
        return false;
    }

    public void patchOrder2Cps(AdSDKPayReportResp.BaseOrderInfo info) {
    }

    protected SyGlobalUtils.ActivityUtil activity() {
        return utilFactory.activity();
    }

    protected SyGlobalUtils.Base base() {
        return utilFactory.base();
    }

    protected Application application() {
        return utilFactory.application();
    }

    protected Gson gson() {
        return utilFactory.gson();
    }

    protected void reportPatchOrder2SdkLog(int type, String orderSn) {
        Log.i("sy-cps", tag() + " patched order " + orderSn + " reported as type " + type);
    }
}
