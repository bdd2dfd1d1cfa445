package com.xh.sdk;

import static com.xh.sdk.XhSdk.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evvilio.kpsg.MainActivity;
import com.xh.libcommon.api.XhImp;
import com.xh.libcommon.listener.IExitListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libcommon.tools.database.SdkUserTable;
import com.xh.libnetwork.ApiService;
import com.xh.sdk.dialog.AccountDialog;
import com.xh.sdk.dialog.AgreementDialog;
import com.xh.sdk.dialog.DealDialog;
import com.xh.sdk.dialog.DurationTips;
import com.xh.sdk.dialog.FloatDialogContent;
import com.xh.sdk.dialog.ForgetPasswordDialog;
import com.xh.sdk.dialog.InitAgreementDialog;
import com.xh.sdk.dialog.InitAgreementTipsDialog;
import com.xh.sdk.dialog.LoadingDialog;
import com.xh.sdk.dialog.PhoneLoginDialog;
import com.xh.sdk.dialog.PhoneRegisterDialog;
import com.xh.sdk.dialog.RealnameDialog;
import com.xh.sdk.dialog.WebDialog;
import com.xh.sdk.tools.FailedOrderManagement;
import com.xh.sdk.tools.ReportOnlineDurationUtil;
import com.xh.sdk.view.MarqueeTextView;
import com.xhy.msgzf.R;

import java.io.File;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import stub.xhsdk.XhSdkServer;

/** Each job of the own-account SDK from MainActivity's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XhSdkJobsTest {

    @Test
    public void firstStartAsksPrivacyConsentFirst() throws Exception {
        server();
        XhSdkServer.setNotices(true);
        launch();
        InitAgreementDialog consent = shown(InitAgreementDialog.class);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d != consent));
        click(consent, "bt_disagree");
        InitAgreementTipsDialog tips = shown(InitAgreementTipsDialog.class);
        assertFalse(consent.isShowing());
        click(tips, "bt_agree");   // its "disagree" ends the app
        click(shown(WebDialog.class), "xh_close");
        shown(AccountDialog.class);
        // a later start asks no more
        XhSdkServer.setNotices(false);
        launch();
        shown(AccountDialog.class);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof InitAgreementDialog && d.isShowing()));
    }

    @Test
    public void initShowsNoticesThenLoginDialog() throws Exception {
        server();
        XhSdkServer.setNotices(true);
        MainActivity activity = restartApp();
        WebDialog notice = shown(WebDialog.class);
        assertEquals(200, SDKManager.getInstance().getInitBean().getCode());
        waitFor("device log", () -> XhSdkServer.lastParams("/api/log/device") != null);
        Map<String, String> device = XhSdkServer.lastParams("/api/log/device");
        assertEquals(XHSDKConfig.SDK_VERSION, device.get("sdk_ver"));
        assertEquals(activity.getPackageName(), device.get("package_name"));
        long tm = Long.parseLong(XhSdkServer.lastParams("/api/sdk/sy/init").get("tm"));
        assertTrue(Math.abs(tm - System.currentTimeMillis() / 1000) < 60);
        waitFor("exit dialog data", () -> SDKManager.getInstance().getmExitGameBean() != null);
        waitFor("top message", () -> windowViews(activity).stream().anyMatch(v -> v instanceof MarqueeTextView));
        windowViews(activity).stream().filter(v -> v instanceof MarqueeTextView).findFirst().get().performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().endsWith("/notice/index.html"));
        // the server lets the notice go with the back key: the login dialog under it shows again
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(notice.isShowing());
        shown(AccountDialog.class);
    }

    @Test
    public void accountLoginDialog() throws Exception {
        MainActivity activity = startApp();
        click(shown(AccountDialog.class), "bt_login");
        assertEquals("请输入登录账号", text(shown(AccountDialog.class), "tv_error_message"));
        String older = "acc" + System.nanoTime() % 100000000, newer = older + "b";
        register(older, "first123");
        register(newer, "second123");
        activity = restartApp();
        AccountDialog dialog = shown(AccountDialog.class);
        assertEquals(newer, text(dialog, "edit_xh_account"));
        boolean hidden = ((EditText) view(dialog, "edit_xh_pw")).getTransformationMethod() instanceof PasswordTransformationMethod;
        click(dialog, "xh_eye");
        assertNotEquals(hidden, ((EditText) view(dialog, "edit_xh_pw")).getTransformationMethod() instanceof PasswordTransformationMethod);
        // saved-account drop-down: the older entry is deleted
        dialog.onWindowFocusChanged(true);
        click(dialog, "img_history");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.listView);
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.iv_clear).performClick();
        assertEquals(1, SdkUserTable.getInstance(activity).getAllSDKUsers().size());
        // wrong password: the server refuses
        type(dialog, "edit_xh_pw", "wrong1234");
        agree(dialog);
        click(dialog, "bt_login");
        waitFor("refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(dialog, "edit_xh_pw", "second123");
        click(dialog, "bt_login");
        waitForGamePage(activity, null);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void quickRegisterLoadsGamePageWithToken() throws Exception {
        MainActivity activity = startApp();
        String name = quickRegister(activity);
        String token = SDKManager.getInstance().getLasetToken();
        assertFalse(token.isEmpty());
        String url = gameUrl(activity);
        assertEquals(activity.getString(R.string.zy_app_url) + "?pid=1&gid=1&access_token=" + token,
                url.substring(0, url.indexOf("&tm=")));
        assertEquals(name, SdkUserTable.getInstance(activity).getAllSDKUsers().get(0).loginName);
        assertEquals(View.GONE, activity.findViewById(R.id.gameBg).getVisibility());
    }

    @Test
    public void savedTokenLogsInAgainWithWelcomeTip() throws Exception {
        MainActivity first = startApp();
        String name = quickRegister(first);
        String token = SDKManager.getInstance().getLasetToken();
        MainActivity second = restartApp();
        waitFor("welcome tip", () -> windowView(second, "txtTip") != null);
        assertEquals(name, ((android.widget.TextView) windowView(second, "txtTip").findViewById(R.id.txtTip)).getText().toString());
        waitForGamePage(second, null);
        assertTrue(gameUrl(second).contains("access_token=" + token));
        // "change account" drops the saved token and opens the login dialog
        MainActivity third = restartApp();
        waitFor("welcome tip", () -> windowView(third, "btnChange") != null);
        windowView(third, "btnChange").findViewById(R.id.btnChange).performClick();
        shown(AccountDialog.class);
        assertEquals("", SDKManager.getInstance().getLasetToken());
        waitFor("welcome tip gone", () -> windowView(third, "btnChange") == null); // its slide-out ends
    }

    @Test
    public void phoneRegisterThenPhoneLogin() throws Exception {
        MainActivity activity = startApp();
        click(shown(AccountDialog.class), "tv_phone_login");
        click(shown(PhoneLoginDialog.class), "tv_account_login");
        click(shown(AccountDialog.class), "tv_phone_login");
        click(shown(PhoneLoginDialog.class), "tv_phone_register");
        PhoneRegisterDialog register = shown(PhoneRegisterDialog.class);
        String phone = newPhone();
        type(register, "edit_xh_phone", phone);
        click(register, "bt_get_code");
        waitFor("countdown", () -> text(register, "bt_get_code").endsWith("秒"));
        assertFalse(view(register, "bt_get_code").isClickable());
        type(register, "edit_xh_code", "000000");
        type(register, "edit_xh_pw", "phone123");
        agree(register);
        click(register, "bt_login");
        waitFor("refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SdkUserTable.getInstance(activity).getAllSDKUsers().isEmpty());
        type(register, "edit_xh_code", XhSdkServer.smsCode(phone, "reg"));
        click(register, "bt_login");
        waitForGamePage(activity, null);
        String uid = SDKManager.getInstance().getUinfo().uid;
        js(activity, "logout");
        click(shown(AccountDialog.class), "tv_phone_login");
        PhoneLoginDialog login = shown(PhoneLoginDialog.class);
        type(login, "edit_xh_phone", phone);
        click(login, "bt_get_code");
        waitFor("sms code", () -> XhSdkServer.smsCode(phone, "quick_login") != null);
        agree(login);
        type(login, "edit_xh_code", "000000");
        ShadowToast.reset();
        click(login, "bt_login");
        waitFor("refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
        type(login, "edit_xh_code", XhSdkServer.smsCode(phone, "quick_login"));
        String before = gameUrl(activity);
        click(login, "bt_login");
        waitForGamePage(activity, before);
        assertEquals(uid, SDKManager.getInstance().getUinfo().uid);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", text(login, "bt_get_code"));
    }

    @Test
    public void resetPasswordThenLogin() throws Exception {
        MainActivity activity = startApp();
        String phone = newPhone();
        registerPhone(phone, "oldpass1");
        click(shown(AccountDialog.class), "tv_forget_password");
        ForgetPasswordDialog forget = shown(ForgetPasswordDialog.class);
        assertEquals(View.GONE, view(forget, "fl_code").getVisibility());
        type(forget, "edit_xh_phone", phone);
        click(forget, "bt_next_step");
        assertEquals(View.VISIBLE, view(forget, "fl_pw").getVisibility());
        click(forget, "tv_getcode");
        waitFor("sms code", () -> XhSdkServer.smsCode(phone, "findpwd") != null);
        type(forget, "edit_xh_code", XhSdkServer.smsCode(phone, "findpwd"));
        type(forget, "edit_xh_pw", "newpass1");
        click(forget, "bt_confirm");
        waitFor("reset", () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
        AccountDialog account = shown(AccountDialog.class);
        type(account, "edit_xh_account", phone);
        type(account, "edit_xh_pw", "newpass1");
        agree(account);
        click(account, "bt_login");
        waitForGamePage(activity, null);
    }

    @Test
    public void realNameHeartbeatAndPlayTimeStop() throws Exception {
        server();
        XhSdkServer.setRealNameRequired(true);
        XhSdkServer.setHeartbeatMinutes(2);
        MainActivity activity = restartApp();
        quickRegister(activity);
        RealnameDialog realname = shown(RealnameDialog.class);
        type(realname, "edit_xh_name", "张三");
        type(realname, "edit_xh_id_card", "110101201501011234");
        click(realname, "bt_verification");
        DurationTips tips = shown(DurationTips.class);
        assertEquals("根据防沉迷规定，未成年人当前不可进入游戏", text(tips, "tv_tips"));
        click(tips, "bt_exit_game");
        shown(AccountDialog.class);
        assertEquals("", SDKManager.getInstance().getLasetToken());
        // an adult passes; the server's heartbeat step becomes the report interval
        quickRegister(activity);
        RealnameDialog adult = shown(RealnameDialog.class);
        type(adult, "edit_xh_name", "李四");
        type(adult, "edit_xh_id_card", "110101199001011234");
        click(adult, "bt_verification");
        waitFor("verified", () -> !adult.isShowing());
        assertEquals(2, ReportOnlineDurationUtil.getInstance().timeIntervalLimit);
        assertFalse(SDKManager.getInstance().getLasetToken().isEmpty());
        // without a real-name demand an unverified player gets the play-time heartbeat
        XhSdkServer.setRealNameRequired(false);
        js(activity, "logout");
        quickRegister(activity);
        waitFor("heartbeat", () -> ReportOnlineDurationUtil.getInstance().reportTimer != null);
    }

    @Test
    public void payFromGamePageIsUnpaidAndRechecked() throws Exception {
        MainActivity activity = startApp();
        quickRegister(activity);
        String[] failed = new String[2];
        XhImp.getInstance().setPayListener(new IPayListener() {
            public void onSuccess(String orderId, String extraParams) {
                fail("paid");
            }

            public void onFailed(String orderId, String extraParams) {
                failed[0] = orderId;
                failed[1] = extraParams;
            }

            public void onCancel(String message) {
            }
        });
        js(activity, "pay", "60钻石", "6.00", "gem60", "r1001", "Hero", "s1", "2");
        waitFor("role needed", () -> "角色信息为空！".equals(ShadowToast.getTextOfLatestToast()));
        js(activity, "upload", "1", "2", "r1001", "Hero", "s1");
        js(activity, "pay", "60钻石", "6.00", "gem60", "r1001", "Hero", "s1", "2");
        DealDialog deal = shown(DealDialog.class);
        assertEquals("60钻石", text(deal, "tv_goods_name"));
        waitFor("order", () -> deal.getOrderBean() != null);
        String orderNo = deal.getOrderBean().data.my_order_no;
        assertTrue(shadowOf((WebView) view(deal, "wb_pay")).getLastLoadedUrl().endsWith(orderNo));
        click(deal, "xh_close");
        waitFor("pay result", () -> failed[0] != null);
        assertArrayEquals(new String[]{orderNo, "gem60"}, failed);
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        // the failed order is checked again: still unpaid, then paid and dropped
        String key = FailedOrderManagement.orderTarget + orderNo;
        FailedOrderManagement.getInstance().checkOrder();
        waitFor("recheck", () -> ((String) SpUtils.getValue(key, "")).contains("\"count\":1"));
        // the billing stand-in answers unpaid; the paid answer comes from this test alone
        ApiService.init(ApiService.sBaseUrl, chain -> !chain.request().url().encodedPath().equals("/api/query/order")
                ? chain.proceed(chain.request())
                : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create("{\"code\":200,\"msg\":\"成功\",\"data\":{\"play\":1}}", MediaType.get("application/json")))
                        .build());
        FailedOrderManagement.getInstance().checkOrder();
        waitFor("paid order dropped", () -> SpUtils.getValue(key, "").equals(""));
    }

    @Test
    public void roleReportsFromGamePage() throws Exception {
        MainActivity activity = startApp();
        quickRegister(activity);
        String[][] steps = {{"0", "roleCreate"}, {"1", "enterGame"}, {"2", "roleUplevel"}};
        for (String[] step : steps) {
            js(activity, "upload", step[0], "3", "r1001", "Hero", "s1");
            waitFor(step[1], () -> XhSdkServer.lastParams("/api/log/role") != null
                    && step[1].equals(XhSdkServer.lastParams("/api/log/role").get("action")));
            String role = URLDecoder.decode(XhSdkServer.lastParams("/api/log/role").get("role_info"), "UTF-8");
            assertTrue(role, role.contains("\"role_id\":\"r1001\""));
        }
    }

    @Test
    public void logoutFromGamePageShowsLoginAgain() throws Exception {
        MainActivity activity = startApp();
        quickRegister(activity);
        assertTrue(SDKManager.getInstance().isLogin());
        js(activity, "logout");
        shown(AccountDialog.class);
        assertFalse(SDKManager.getInstance().isLogin());
        assertEquals("", SDKManager.getInstance().getLasetToken());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gameBg).getVisibility());
    }

    @Test
    public void backKeyAsksBeforeExit() throws Exception {
        MainActivity activity = startApp();
        shown(AccountDialog.class);
        // MainActivity's own exit listener ends the process (System.exit); the test listens instead
        String[] result = new String[1];
        XhImp.getInstance().setExitListener(new IExitListener() {
            public void onSuccess() {
                result[0] = "exit";
            }

            public void onFailed(String message) {
                result[0] = "stay";
            }
        });
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("确定退出游戏？", shadowOf(ask).getMessage().toString());
            ask.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE ? "stay" : "exit", result[0]);
        }
    }

    @Test
    public void floatBallOpensUserCentre() throws Exception {
        MainActivity activity = startApp();
        quickRegister(activity);
        waitFor("ball images", () -> new File((String) SpUtils.getValue("left_img", "")).length() > 0);
        waitFor("big ball", () -> windowView(activity, "iv_content") != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(windowView(activity, "iv_content"));
        View ball = windowViews(activity).stream().filter(v -> v.getClass() == ImageView.class).findFirst().get();
        ball.performClick();
        FloatDialogContent centre = shown(FloatDialogContent.class);
        WebView page = centre.findViewById(R.id.wb_floating);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/ball/center.html"));
        Object bridge = shadowOf(page).getJavascriptInterface("xhWebUtils");
        bridge.getClass().getMethod("switchAccount").invoke(bridge);
        shown(AccountDialog.class);
        assertFalse(centre.isShowing());
        assertFalse(windowViews(activity).contains(ball));
    }

    @Test
    public void agreementLinksOpenOverLoginDialog() throws Exception {
        startApp();
        AccountDialog account = shown(AccountDialog.class);
        type(account, "edit_xh_account", "typed_name");
        click(account, "tv_agreement");
        AgreementDialog agreement = shown(AgreementDialog.class);
        assertTrue(shadowOf((WebView) view(agreement, "xh_wb")).getLastLoadedUrl().endsWith("/agreement/user.html"));
        click(agreement, "xh_close");
        assertFalse(agreement.isShowing());
        assertTrue(account.isShowing());
        assertEquals("typed_name", text(account, "edit_xh_account"));
        click(account, "tv_privacy");
        assertTrue(shadowOf((WebView) view(shown(AgreementDialog.class), "xh_wb")).getLastLoadedUrl().endsWith("/agreement/privacy.html"));
    }
}
