package com.xh.wanxinlibrary.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvilio.kpsg.MainActivity;
import com.wx.fx.core.WXinSDK;
import com.wx.fx.core.interfaces.CallBackListener;
import com.xh.libcommon.api.UsePlugin;
import com.xh.libcommon.api.XhImp;
import com.xh.libcommon.listener.ILogoutListener;
import com.xh.libcommon.listener.IPayListener;
import com.xh.libcommon.tools.ChannelConfig;
import com.xh.libnetwork.ApiService;
import com.xhy.msgzf.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.xhsdk.XhSdkServer;

/** The channel plugin's jobs, started from MainActivity against the SDK server and channel SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WanXinPluginLogicTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** The channel plugin as XhImp's plugin, talking to the server stand-in (on a free port). */
    @Before
    public void setUp() throws Exception {
        UsePlugin.use(RuntimeEnvironment.getApplication(), WanXinPluginLogic.class.getName());
        ApiService.init(XhSdkServer.start(0, ChannelConfig.getXhGameKey()), null);
        WXinSDK.setReachable(true);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private WebView web() {
        return activity.findViewById(R.id.root_web_view);
    }

    private void startLoggedIn() throws InterruptedException {
        start();
        // the channel login's answer (which shows the float view) may come after the page loads
        waitFor(() -> String.valueOf(shadowOf(web()).getLastLoadedUrl()).contains("access_token=") && vendorLogged("signed in"));
    }

    private View floatView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if ("wx_float".equals(String.valueOf(content.getChildAt(i).getContentDescription()))) {
                return content.getChildAt(i);
            }
        }
        throw new AssertionError("no float view");
    }

    private void js(String name, String... args) throws Exception {
        Object bridge = shadowOf(web()).getJavascriptInterface("android");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, (Object[]) args);
            }
        }
    }

    private static boolean vendorLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXinSDK")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginThroughChannelAccountLoadsGame() throws Exception {
        startLoggedIn();
        assertTrue(XhSdkServer.lastParams("/api/partner/login").get("partner_data").contains("authorize_code"));
        assertEquals("1.0", XhSdkServer.lastParams("/api/sdk/sy/init").get("app_version"));
        assertTrue(vendorLogged("signed in"));
        assertEquals(View.VISIBLE, floatView().getVisibility());
    }

    @Test
    public void vendorInitFailureIsToldToGame() throws Exception {
        WXinSDK.setReachable(false);
        start();
        waitFor(() -> "初始化失败！渠道服务连接失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void networkErrorDuringInitIsToldToGame() throws Exception {
        ApiService.init("http://127.0.0.1:1", null);
        start();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("初始化失败！"));
    }

    @Test
    public void payGoesToVendorAndStaysUnpaid() throws Exception {
        startLoggedIn();
        final String[] failed = new String[2];
        XhImp.getInstance().setPayListener(new IPayListener() {
            public void onSuccess(String orderId, String extraParams) {
                failed[0] = "paid";
            }

            public void onFailed(String orderId, String extraParams) {
                failed[0] = orderId;
                failed[1] = extraParams;
            }

            public void onCancel(String message) {
            }
        });
        js("pay", "60钻石", "6.00", "gem60", "r1001", "Hero", "s1", "3");   // no role report before
        waitFor(() -> failed[0] != null);
        assertEquals("gem60", failed[1]);
        assertEquals("gem60", XhSdkServer.lastParams("/api/partner/order").get("game_order_no"));
        assertEquals("r1001", XhSdkServer.lastParams("/api/partner/order").get("role_id"));
        assertTrue(vendorLogged("pay order=" + failed[0] + " product=gem60"));
        // no order can be made: the game is told the pay failed
        failed[0] = null;
        ApiService.init("http://127.0.0.1:1", null);
        js("pay", "120钻石", "12.00", "gem120", "r1001", "Hero", "s1", "3");
        waitFor(() -> failed[0] != null);
        assertEquals("gem120", failed[0]);
    }

    @Test
    public void roleReportsGoToServerAndVendor() throws Exception {
        startLoggedIn();
        String[][] reports = {{"0", "roleCreate", "type=3"}, {"1", "enterGame", "type=4"}, {"2", "roleUplevel", "type=5"}};
        for (String[] r : reports) {
            js("upload", r[0], "2", "r1001", "Hero", "s1");
            waitFor(() -> XhSdkServer.lastParams("/api/log/role") != null
                    && r[1].equals(XhSdkServer.lastParams("/api/log/role").get("action")));
            assertTrue(vendorLogged("submitRoleInfo " + r[2] + " role=r1001/Hero"));
        }
        // the create and level-up times are Unix seconds
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(vendorLoggedTime("type=3", "created") - now) < 60);
        assertTrue(Math.abs(vendorLoggedTime("type=5", "levelled") - now) < 60);
    }

    /** The time the vendor logged as name= in its role report of that type. */
    private static long vendorLoggedTime(String type, String name) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXinSDK")) {
            Matcher m = Pattern.compile(type + " .* " + name + "=(\\d+)").matcher(item.msg);
            if (m.find()) {
                return Long.parseLong(m.group(1));
            }
        }
        return -1;
    }

    @Test
    public void refusedChannelLoginIsToldToGame() throws Exception {
        startLoggedIn();
        Field plugin = XhImp.class.getDeclaredField("iPluginLogic");
        plugin.setAccessible(true);
        // the vendor hands on a one-time code that the SDK server does not redeem
        ((CallBackListener) plugin.get(XhImp.getInstance())).onSuccess("{\"authorize_code\":\"spent\"}");
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logged in, with the game's logout listener set: out[0] turns true when the game hears the logout. */
    private boolean[] startLoggedInHearingLogout() throws Exception {
        startLoggedIn();
        final boolean[] out = {false};
        XhImp.getInstance().setLogoutListener(new ILogoutListener() {
            public void onLogoutSuccess() {
                out[0] = true;
            }

            public void onLogoutFailed(String message) {
            }
        });
        return out;
    }

    @Test
    public void vendorLogoutReachesGame() throws Exception {
        final boolean[] out = startLoggedInHearingLogout();
        floatView().performClick();
        assertTrue(out[0]);
        assertEquals(View.GONE, floatView().getVisibility());
    }

    @Test
    public void logoutFromGamePageSignsOutOfChannel() throws Exception {
        final boolean[] out = startLoggedInHearingLogout();
        js("logout");
        waitFor(() -> out[0]);
        assertEquals(View.GONE, floatView().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gameBg).getVisibility());
    }

    @Test
    public void backAsksVendorBeforeLeaving() throws Exception {
        // logged in first: a login left under way would answer into the next test and mix up its account
        startLoggedIn();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesVendor() throws Exception {
        startLoggedIn();
        controller.pause();
        assertEquals(View.GONE, floatView().getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, floatView().getVisibility());
    }
}
