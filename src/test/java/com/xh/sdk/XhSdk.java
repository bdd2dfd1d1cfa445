package com.xh.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evvilio.kpsg.MainActivity;
import com.xh.libcommon.SDKConfig;
import com.xh.libcommon.global.AppGlobals;
import com.xh.libcommon.interfaces.CallBack;
import com.xh.libcommon.tools.ResourcesUtil;
import com.xh.libcommon.tools.SpUtils;
import com.xh.libcommon.tools.XHSDKConfig;
import com.xh.libnetwork.ApiService;
import com.xh.sdk.dialog.AccountDialog;
import com.xh.sdk.constants.SDKConstants;
import com.xh.sdk.dialog.DialogManager;
import com.xh.sdk.dialog.InitAgreementDialog;
import com.xh.sdk.dialog.QuickLoginDialog;
import com.xh.sdk.tools.DialogStack;
import com.xh.sdk.tools.FailedOrderManagement;
import com.xh.sdk.tools.HttpApi;
import com.xh.sdk.tools.ReportOnlineDurationUtil;
import com.xh.sdk.widget.roundview.ui.RoundView;
import com.xhy.msgzf.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.xhsdk.XhSdkServer;

/** Shared steps of the SDK tests: the app against the server stand-in on 127.0.0.1. */
final class XhSdk {
    private static final Random RANDOM = new Random();

    /** Starts the stand-in (free port) with its default answers and points the SDK at it. */
    static void server() throws Exception {
        ApiService.init(XhSdkServer.start(0, XHSDKConfig.getXhGameKey()), null);
        XhSdkServer.setNotices(false);
        XhSdkServer.setRealNameRequired(false);
        XhSdkServer.setHeartbeatMinutes(3);
    }

    static MainActivity startApp() throws Exception {
        server();
        return restartApp();
    }

    /** As launch(); on a first start the user agrees to the privacy terms the app asks for. */
    static MainActivity restartApp() throws Exception {
        MainActivity activity = launch();
        if (!(boolean) SpUtils.getValue(SDKConstants.Protocol_state, false)) {
            click(shown(InitAgreementDialog.class), "bt_agree");
        }
        return activity;
    }

    /** A new MainActivity with the SDK's singletons as in a new process (the old windows gone from shown()); saved data stays. */
    static MainActivity launch() throws Exception {
        ShadowDialog.reset();
        ReportOnlineDurationUtil heartbeat = ReportOnlineDurationUtil.getInstance();
        heartbeat.stopReportTimer();
        heartbeat.timeIntervalLimit = 3;
        heartbeat.isReportTimerAvailable = true;
        FailedOrderManagement.getInstance().stop();
        FailedOrderManagement.failedOrderManagement = null;
        SDKManager.instance = null;
        SDKManager.initBean = null;
        SDKConfig.getInstance().setShowProtocol(true);   // the channel plugin's tests turn it off
        setStatic(DialogManager.class, "dialogManager", null);
        setStatic(RoundView.class, "instance", null);
        ((Map<?, ?>) getStatic(DialogStack.class, "activityStackHashMap")).clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object getStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 30 s (a busy machine is slow). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** The last shown dialog of this type that is showing, waiting for it. */
    static <T extends Dialog> T shown(Class<T> type) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        waitFor(type.getSimpleName() + " shown", () -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                    found[0] = dialogs.get(i);
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    @SuppressWarnings("unchecked")
    static <V extends View> V view(Dialog dialog, String idName) {
        return (V) dialog.findViewById(ResourcesUtil.getIdId(AppGlobals.getApplication(), idName));
    }

    static void click(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the agreement box (the dialogs start it ticked or not, depending on how shown). */
    static void agree(Dialog dialog) {
        if (!((CheckBox) view(dialog, "ck_agreement")).isChecked()) {
            click(dialog, "ck_agreement");
        }
    }

    static void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    static String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    static String gameUrl(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.root_web_view)).getLastLoadedUrl();
    }

    static String newPhone() {
        return "139" + (10000000 + RANDOM.nextInt(90000000));
    }

    /** Calls a method of the game page's JS bridge object ("android") on a thread of its own, as a WebView does. */
    static void js(MainActivity activity, String method, String... args) throws Exception {
        Object bridge = shadowOf((WebView) activity.findViewById(R.id.root_web_view)).getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        Throwable[] error = new Throwable[1];
        Thread page = new Thread(() -> {
            try {
                m.invoke(bridge, (Object[]) args);
            } catch (Throwable e) {
                error[0] = e;
            }
        }, "JavaBridge");
        page.start();
        page.join();
        if (error[0] != null) {
            throw new AssertionError(method, error[0]);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the game page is loaded again after a login (new tm). */
    static void waitForGamePage(MainActivity activity, String before) throws InterruptedException {
        waitFor("game page", () -> gameUrl(activity) != null && !gameUrl(activity).equals(before));
    }

    /** Quick register from the account dialog the app shows; returns the new account name. */
    static String quickRegister(MainActivity activity) throws Exception {
        String before = gameUrl(activity);
        Dialog account = shown(AccountDialog.class);
        click(account, "tv_quick_login");
        Dialog quick = shown(QuickLoginDialog.class);
        waitFor("random account", () -> text(quick, "edit_xh_account").length() > 0);
        String name = text(quick, "edit_xh_account");
        agree(quick);
        click(quick, "bt_register");
        waitForGamePage(activity, before);
        return name;
    }

    private static void call(String what, Consumer<CallBack<Object>> request) throws InterruptedException {
        boolean[] done = {false};
        request.accept(new CallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                done[0] = true;
            }

            @Override
            public void onError(String e) {
                fail(what + ": " + e);
            }
        });
        waitFor(what, () -> done[0]);
    }

    /** Registers (and saves) an account the way QuickLoginDialog does, without logging in. */
    static void register(String name, String password) throws InterruptedException {
        call("register", cb -> HttpApi.accountRegister(cb, name, password));
    }

    static void registerPhone(String phone, String password) throws InterruptedException {
        call("code", cb -> HttpApi.getCode(cb, phone, "reg"));
        call("phone register", cb -> HttpApi.phoenRegister(cb, phone, XhSdkServer.smsCode(phone, "reg"), password));
    }

    /** The root view the SDK added to the activity's window manager that holds this view id. */
    static View windowView(MainActivity activity, String idName) {
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (root.findViewById(ResourcesUtil.getIdId(activity, idName)) != null) {
                return root;
            }
        }
        return null;
    }

    static List<View> windowViews(MainActivity activity) {
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
    }
}
