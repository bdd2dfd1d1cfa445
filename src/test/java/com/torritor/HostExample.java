package com.torritor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.bytedance.applog.AppLog;
import com.evvilio.kpsg.StartApp;
import com.sq.sdk.zennorio.ui.CloudPlayerActivity;
import com.zallevan.client.CloudTestSupport;
import com.zallevan.client.player.PlayerService;
import com.torritor.fx.sdk.core.AbstractFxSdkController;
import com.torritor.fx.sdk.core.FxParamsKey;
import com.torritor.fx.sdk.core.entity.HostConfig;
import com.torritor.fx.sdk.core.entity.PayParams;
import com.torritor.fx.sdk.core.listener.DebugConfig;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.entity.Report;
import com.torritor.sy.sdk.core.entity.RoleMessage;
import com.torritor.sy.sdk.core.plugin.cloudapp.CloudAppPlugin;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifecycle;
import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.sy.sdk.plugin.CloudAppPluginInstance;
import com.torritor.sy.sdk.core.plugin.cps.CpsLoginSuccess;
import com.torritor.sy.sdk.core.plugin.cps.CpsPaySuccessInfo;
import com.torritor.sy.sdk.plugin.propocol.view.GuidanceDisagreeTipFragment;
import com.torritor.sy.sdk.plugin.propocol.view.GuidanceFragment;
import com.torritor.sy.sdk.plugin.propocol.view.OnActivityEventCallback;
import com.torritor.sy.sdk.yw.YwMetaDataNameFactoryImpl;
import com.torritor.sy.yw.sdk.channel.cps.tt.CpsTt;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import stub.cloud.CloudServer;
import stub.cloud.DeviceScreenServer;
import stub.fx.FxServer;

/**
 * Plays the publisher SDK core (the host of the com/torritor plugins) against the stand-ins in
 * stubs/ and prints what each job gives (README): the cloud phone it starts plays through to its
 * screen (target/screenshots/cloud-phone.png). Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
    static final String PLATFORM_ID = "3", GAME_ID = "7", GAME_SECRET = "game-secret";

    /** The host's fx controller: its publisher server and game keys, no more. */
    public static class HostFxController extends AbstractFxSdkController {
        static volatile String server;

        @Override
        protected HostConfig host() {
            return new HostConfig(server);
        }

        @Override
        protected DebugConfig debugConfig(Context context) {
            return null;
        }

        @Override
        protected FxParamsKey getParams() {
            return new FxParamsKey() {
                public String getPlatformId(Context c) {
                    return PLATFORM_ID;
                }

                public String getGameId(Context c) {
                    return GAME_ID;
                }

                public String getGameSecret(Context c) {
                    return GAME_SECRET;
                }
            };
        }

        @Override
        protected Map<String, Map<String, String>> debugConfigMap() {
            return Collections.emptyMap();
        }
    }

    /** The host's activity for the privacy guidance: guidance first, the tip on refusal. */
    public static class GuidanceActivity extends Activity implements OnActivityEventCallback {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getFragmentManager().beginTransaction().add(android.R.id.content, new GuidanceFragment()).commitNow();
        }

        public void replaceToTip() {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new GuidanceDisagreeTipFragment()).commitNow();
        }

        public void agreeProtocol() {
            SyGlobalUtils.config().setPrivateAgree(true);
            finish();
        }

        public void disagreeProtocol() {
            finish();
        }
    }

    /** Core start: the helper hub, and the application meta-data the plugins read. */
    static Application startCore(String... meta) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        for (int i = 0; i < meta.length; i += 2) bundle.putString(meta[i], meta[i + 1]);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = bundle;
        SyGlobalUtils.init(app);
        return app;
    }

    static FxServer startFxServer() throws Exception {
        FxServer server = new FxServer(0, Collections.singletonMap(GAME_ID, GAME_SECRET));
        HostFxController.server = server.url();
        return server;
    }

    /** The core's lifecycle dispatch: runs the plugin's @SyLifecycle(type) methods. */
    static void lifecycle(Object plugin, SyLifeType type, Activity activity) throws Exception {
        for (Method m : plugin.getClass().getMethods()) {
            SyLifecycle on = m.getAnnotation(SyLifecycle.class);
            if (on != null && on.value() == type) {
                if (m.getParameterCount() == 1) m.invoke(plugin, activity);
                else m.invoke(plugin);
            }
        }
    }

    /** The cloud server stand-in (cloud devices and the cloud-app user server) on its agreed port. */
    static CloudServer startCloudServer() throws Exception {
        CloudServer cloud = new CloudServer(18090).start();
        DeviceScreenServer screens = new DeviceScreenServer(cloud.devicePort, cloud::isKnownToken);
        screens.start();
        screens.started.await(5, TimeUnit.SECONDS);
        HostExample.screens = screens;
        return cloud;
    }

    static DeviceScreenServer screens;

    static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {   // about 10 s
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** As waitFor, for up to a minute: a cloud phone's start on a busy machine takes longer. */
    static void waitLong(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 6 && !done.getAsBoolean(); i++) waitFor(done);
    }

    @Test
    public void run() throws Exception {
        Application app = startCore("TT_ID", "tt-app", "TT_NAME", "example", "TT_LOG", "true");
        YwMetaDataNameFactoryImpl names = new YwMetaDataNameFactoryImpl();
        System.out.println("meta-data names: " + names.appKeyName() + ", " + names.appKeyVersion() + ", "
                + names.appSecretName() + ", " + names.sdkStatusName());
        System.out.println("channel id: " + SyGlobalUtils.syUtil().base().channelId());

        GuidanceActivity guidance = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        guidance.findViewById(com.yw.lib.view.propocol.R.id.btn_agree).performClick();
        System.out.println("privacy agreed: " + SyGlobalUtils.config().isPrivateAgree());

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        CpsTt cps = new CpsTt();
        cps.initApplication(app);
        cps.oaidIntercept(oaid -> System.out.println("OAID: " + oaid));
        cps.init(game);
        cps.loginSuccess(new CpsLoginSuccess(1001));
        cps.paySuccess(new CpsPaySuccessInfo(6, "60 gems", "gem60"));
        cps.reportedData(Report.CREATE_ROLE, new RoleMessage("role-1", 1));
        System.out.println("ad events queued: " + AppLog.pendingEvents());

        FxServer server = startFxServer();
        HostFxController fx = new HostFxController();
        fx.initApplication(app);
        fx.initUserInfo(game, "player", "fx_1001", "");
        String[] paid = new String[1];
        fx.pay(game, new PayParams("cp-1", "gem60", "60 gems", 600).setRole("s1", "role-1", "hero"),
                (result, msg) -> paid[0] = result + " " + msg);
        waitFor(() -> paid[0] != null && !server.uploads.isEmpty());
        System.out.println("pay: " + paid[0]);
        System.out.println("server orders: " + server.orders + "\nserver device uploads: " + server.uploads);
        server.stop();

        CloudServer cloud = startCloudServer();
        SyGlobalUtils.config().setUserId(1001);
        CloudAppPlugin plugin = CloudAppPluginInstance.getInstance();
        lifecycle(plugin, SyLifeType.onResume, game);
        plugin.loginSuccess();
        waitFor(() -> !plugin.getToken().isEmpty() && plugin.getUserUploadNum() == cloud.userUploadNum);
        System.out.println("cloud token: " + plugin.getToken() + " user " + plugin.getSDKUserId()
                + ", upload limit " + plugin.getUserUploadNum() + " apps / " + plugin.maxUploadSize() + " kb");

        SyWebView web = new SyWebView(game);
        plugin.initWeb(web, game);
        String device = "{\"userPhoneId\":\"phone-1001\",\"index\":0}";
        web.callHandler("tencentCloudSetDevices", "{\"devices\":[{\"user_phone_id\":\"phone-1001\",\"custom_name\":\"phone one\"}]}", null);
        web.callHandler("tencentCloudAppRefreshDevice", device, "cb-1");
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("cloudAppScreenShotCallback"));
        System.out.println("page got: " + shadowOf(web).getLastEvaluatedJavascript());
        CloudTestSupport.hostDecoders(); // the video decoders this host's Robolectric lacks
        web.callHandler("tencentCloudAppStartDevice", device, null);
        waitLong(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent started = shadowOf(game).getNextStartedActivity();
        System.out.println("started: " + started);
        ActivityController<CloudPlayerActivity> phone = Robolectric.buildActivity(CloudPlayerActivity.class, started).setup();
        // the plugin hears onLaunchSuccess once the first frame shows (its auto-close timer starts)
        waitLong(() -> ShadowLog.getLogs().stream().anyMatch(l -> "LAUNCH_SUCCESS".equals(l.msg)));
        System.out.println("launch success: " + ShadowLog.getLogs().stream().anyMatch(l -> "LAUNCH_SUCCESS".equals(l.msg)));
        View screen = phone.get().getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/screenshots/cloud-phone.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("cloud phone screen, screenshot " + png.getAbsolutePath());
        StartApp.print(screen, "  ");
        phone.get().finish(); // the user leaves the phone: the screen closes the session
        phone.destroy();
        waitFor(() -> PlayerService.getInstance().isIdle());
        System.out.println("session stopped: " + PlayerService.getInstance().isIdle());
        web.callHandler("tencentCloudAppRestartDevice", device, null);
        web.callHandler("tencentCloudPayToBox", "http://127.0.0.1:18090/box", null);
        System.out.println("opened: " + shadowOf(game).getNextStartedActivity());
        lifecycle(plugin, SyLifeType.onDestroy, game);
        System.out.println("cloud server calls: " + cloud.calls);
        cloud.stop();
        screens.stop();
    }
}
