package com.torritor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.sq.sdk.zennorio.CloudSdk;
import com.sq.sdk.zennorio.ui.CloudPlayerActivity;
import com.sq.sdk.zennorio.ui.ctrl.ZennoRioCtlBarMini;
import com.torritor.lib.jsbridge.SyWebView;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.plugin.cloudapp.DeviceMsgReq;
import com.torritor.sy.sdk.core.utils.lifecycle.SyLifeType;
import com.torritor.sy.sdk.plugin.CloudAppPluginInstance;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.R;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.TencentCloudAppPlugin;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.listener.MyICloudSdkListener;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.view.CloudAppUploadActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.cloud.CloudServer;

/** Cloud-app plugin jobs, driven as HostExample does, against the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudAppPluginTest {
    static final String DEVICE = "{\"userPhoneId\":\"phone-1001\",\"index\":0}";
    CloudServer cloud;
    Activity game;
    TencentCloudAppPlugin plugin;
    final List<String> page = new CopyOnWriteArrayList<>();   // JS the page was sent
    SyWebView web;

    @Before
    public void start() throws Exception {
        HostExample.startCore();
        SyGlobalUtils.config().setPrivateAgree(true);
        SyGlobalUtils.config().setUserId(1001);
        cloud = HostExample.startCloudServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = (TencentCloudAppPlugin) CloudAppPluginInstance.getInstance();
        HostExample.lifecycle(plugin, SyLifeType.onResume, game);
        plugin.setUserUploadNum(1);   // the singleton keeps the last test's limit; the config answer sets it
        plugin.loginSuccess();
        HostExample.waitFor(() -> !plugin.getToken().isEmpty() && plugin.getUserUploadNum() == cloud.userUploadNum);
        web = new SyWebView(game) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                page.add(script);
            }
        };
        plugin.initWeb(web, game);
    }

    @After
    public void stop() throws Exception {
        CloudSdk.getInstance().setDeviceList(null);   // the SDK singleton keeps the host's device list
        cloud.stop();
        HostExample.screens.stop();
    }

    Intent started() throws Exception {
        HostExample.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    String pageGot(String text) throws Exception {
        HostExample.waitFor(() -> String.join("\n", page).contains(text));
        return String.join("\n", page);
    }

    @Test
    public void tokenAndUploadConfigComeAfterLogin() throws Exception {
        int asked = Collections.frequency(cloud.calls, "platform-cloud/user/token");
        SyGlobalUtils.config().setUserId(null);
        plugin.forceRefreshToken();
        assertEquals(asked, Collections.frequency(cloud.calls, "platform-cloud/user/token"));   // logged out: not asked
        SyGlobalUtils.config().setUserId(1001);
        cloud.userUploadNum = 4;
        plugin.loginSuccess();
        HostExample.waitFor(() -> plugin.getUserUploadNum() == 4);
        assertEquals(4, plugin.getUserUploadNum());
        assertTrue(cloud.isKnownToken(plugin.getToken()));
        assertEquals("sdk_1001", plugin.getSDKUserId());
        assertEquals(2048, plugin.maxUploadSize());
        assertTrue(((CloudSdk) CloudSdk.getInstance()).getSdkConfig() != null);   // init on resume
    }

    @Test
    public void aRecreatedGameActivityInitsTheSdkAgain() throws Exception {
        Object config = ((CloudSdk) CloudSdk.getInstance()).getSdkConfig();
        HostExample.lifecycle(plugin, SyLifeType.onDestroy, game);   // the SDK is finished with the activity
        game = Robolectric.buildActivity(Activity.class).setup().get();
        HostExample.lifecycle(plugin, SyLifeType.onResume, game);
        assertNotSame(config, ((CloudSdk) CloudSdk.getInstance()).getSdkConfig());
    }

    @Test
    public void webHandlersSetStartRestartAndPay() throws Exception {
        web.callHandler("tencentCloudSetDevices", "{\"devices\":[{\"user_phone_id\":\"phone-1001\",\"custom_name\":\"one\"}]}", null);
        assertEquals("one", plugin.devices.get(0).getCustomName());
        web.callHandler("tencentCloudAppStartDevice", DEVICE, null);
        Intent player = started();
        assertEquals(CloudPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("phone-1001", player.getStringExtra("userPhoneId"));
        assertEquals(plugin.getToken(), player.getStringExtra("accessToken"));
        assertTrue(web.callHandler("tencentCloudAppRestartDevice", DEVICE, null));
        web.callHandler("tencentCloudPayToBox", "http://127.0.0.1:18090/box", null);
        assertEquals(Uri.parse("http://127.0.0.1:18090/box"), started().getData());
    }

    @Test
    public void refreshAnswersThePageWithAServedScreenshot() throws Exception {
        web.callHandler("tencentCloudAppRefreshDevice", DEVICE, "cb-1");
        String js = pageGot("syBridgeCallback(\"cb-1\"");
        assertTrue(js.contains("syBridgeReceive(\"cloudAppScreenShotCallback\""));
        String answer = js.substring(js.indexOf("\"cb-1\",") + 7, js.lastIndexOf(")"));
        answer = answer.substring(0, answer.indexOf("}\"") + 2);
        String picture = new JSONObject(new JSONObject("{\"a\":" + answer + "}").getString("a")).getString("picture");
        File shot = plugin.getFileResForUrl(Uri.parse(picture));
        assertTrue(picture.startsWith("self-res://cloud_app/?key=") && shot.isFile());
    }

    @Test
    public void screenshotFilesAreServedByKeyOnly() {
        DeviceMsgReq req = new DeviceMsgReq();
        req.setUserPhoneId("phone-1001");
        Uri uri = plugin.resOnlyKeyConversion(req, "/shots/phone-1001.png");
        assertEquals(uri, plugin.resOnlyKeyConversion(req, "/shots/phone-1001.png"));
        assertEquals(new File("/shots/phone-1001.png"), plugin.getFileResForUrl(uri));
        assertNull(plugin.getFileResForUrl(Uri.parse("self-res://cloud_app/?key=unknown")));
    }

    @Test
    public void closingTheDeviceTellsThePage() throws Exception {
        plugin.notifyDeviceClose();
        assertTrue(pageGot("backFromCloudApp").contains("syBridgeReceive(\"backFromCloudApp\",\"\")"));
    }

    @Test
    public void sdkEventsSwitchUploadRefreshAndRestart() throws Exception {
        DeviceMsgReq req = new DeviceMsgReq();
        req.setUserPhoneId("phone-1001");
        MyICloudSdkListener sdk = new MyICloudSdkListener(game, plugin, req);
        web.callHandler("tencentCloudSetDevices", "{\"devices\":[{\"user_phone_id\":\"phone-1001\",\"custom_name\":\"one\"},"
                + "{\"user_phone_id\":\"phone-1001b\",\"custom_name\":\"two\"}]}", null);
        assertTrue(sdk.onMessage(200, "{\"action\":\"onChangePhone\",\"position\":1}"));
        Intent second = started();
        assertEquals(1, second.getIntExtra("position", -1));
        assertEquals("phone-1001b", second.getStringExtra("userPhoneId"));   // the host's second phone
        sdk.onMessage(200, "{\"action\":\"onUploadLocalApps\",\"status\":200}");
        assertEquals(CloudAppUploadActivity.class.getName(), started().getComponent().getClassName());
        sdk.onMessage(200, "{\"action\":\"onScreenshotUpdate\",\"data\":{\"path\":\"/shots/p.png\"}}");
        assertTrue(pageGot("cloudAppScreenShotCallback").contains("self-res:"));
        String token = plugin.getToken();
        sdk.onMessage(500, "{\"action\":\"onFailureConnect\",\"status\":5021002}");
        HostExample.waitFor(() -> !plugin.getToken().equals(token));
        assertNotEquals(token, plugin.getToken());
        assertFalse(cloud.isKnownToken(token));
        sdk.onMessage(200, "{\"action\":\"onUpdateTokenAndRestart\",\"position\":0}");
        String restartedWith = started().getStringExtra("accessToken");
        assertNotEquals(token, restartedWith);
        assertEquals(plugin.getToken(), restartedWith);
    }

    @Test
    public void autoCloseShowsTheCountdownThenClosesTheDevice() throws Exception {
        plugin.delayTimeToCloseDevice(2000, 1000);
        HostExample.waitFor(game::isFinishing);
        assertTrue(game.isFinishing());
        assertNull(((CloudSdk) CloudSdk.getInstance()).getStartConfig());   // fini ran
    }

    @Test
    public void uploadPickerSendsTheChosenApps() throws Exception {
        for (String pkg : new String[]{"com.game.one", "com.game.two"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.sourceDir = File.createTempFile(pkg, ".apk").getPath();
            shadowOf(game.getPackageManager()).installPackage(info);
        }
        plugin.setUserUploadNum(1);
        CloudAppUploadActivity picker = Robolectric.buildActivity(CloudAppUploadActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(3, list.getAdapter().getItemCount());   // this app and the two
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        assertEquals("最多选择 1 个游戏", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.sy_btn_yes).performClick();
        assertTrue(picker.isFinishing());
    }

    @Test
    public void testStartUsesTheFetchedToken() throws Exception {
        plugin.startTestDevice(game);
        Intent player = started();
        assertEquals("YOUR_TEST_USER_PHONE_ID", player.getStringExtra("userPhoneId"));
        assertEquals(plugin.getToken(), player.getStringExtra("accessToken"));
        assertTrue(cloud.isKnownToken(plugin.getToken()));
    }

    @Test
    public void miniControlShowsLatencyAndLeavesThePlayer() {
        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        ZennoRioCtlBarMini bar = new ZennoRioCtlBarMini(player);
        player.setContentView(bar);
        TextView rtt = bar.findViewById(com.sq.sdk.zennorio.R.id.float_rtt);
        bar.setProfile("{\"rtt\":\"2s\"}");
        assertEquals("2s", rtt.getText().toString());
        assertEquals(Color.parseColor("#F50000"), rtt.getCurrentTextColor());
        bar.setProfile("{\"rtt\":\"85ms\"}");
        assertEquals(Color.parseColor("#2691FF"), rtt.getCurrentTextColor());
        bar.findViewById(com.sq.sdk.zennorio.R.id.float_keeping_streaming).performClick();
        assertTrue(player.isFinishing());
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        ZennoRioCtlBarMini quitBar = new ZennoRioCtlBarMini(other);
        other.setContentView(quitBar);
        quitBar.findViewById(com.sq.sdk.zennorio.R.id.float_quit).performClick();
        assertTrue(other.isFinishing());
    }
}
