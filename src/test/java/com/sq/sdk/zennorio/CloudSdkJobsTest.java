package com.sq.sdk.zennorio;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sq.sdk.zennorio.callback.ErrMessage;
import com.sq.sdk.zennorio.ui.CloudPlayerActivity;
import com.sq.sdk.zennorio.ui.ctrl.CloudPlayControlPanel;
import com.sq.sdk.zennorio.ui.ctrl.ZennoRioCtlBarMini;
import com.sq.sdk.zennorio.widget.CloudPlayLoadingView;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.CloudTestSupport;
import com.zallevan.client.player.PlayerService;
import com.zallevan.client.widget.BaseStartLoadingView;
import com.zallevan.client.utils.upload.UploadManager;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.MediaInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stub.cloud.CloudServer;
import stub.cloud.DeviceScreenServer;
import stub.cloud.LftsServer;

/** The cloud-phone SDK jobs, from CloudSdk.getInstance() as a host app calls it, against the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudSdkJobsTest {
    static final String TOKEN = "host-token-0123456789abcdefghijk";
    static final String SECRET = "host-secret";
    /** Listener messages as "code json", init results as "init code". */
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    final CloudSdk sdk = (CloudSdk) CloudSdk.getInstance();
    /** The player screens a test brought up; the platform destroys them once finished. */
    final List<ActivityController<CloudPlayerActivity>> screens = new ArrayList<>();
    CloudServer server;
    Activity host;

    @Before
    public void setUp() throws Exception {
        server = new CloudServer(18090).start();
        server.addAccount(TOKEN, SECRET);
        CloudTestSupport.hostDecoders();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        init(false);
    }

    @After
    public void tearDown() throws Exception {
        try {
            sdk.fini();
            destroyFinished();
            idleUntil(() -> PlayerService.getInstance().isIdle());
        } finally {
            server.stop();
        }
    }

    void init(boolean multiplexing) {
        sdk.init(host, new SdkConfig.Builder(SdkConfig.CloudEnv.SQC).setMultiplexing(multiplexing).setSdkInitListener(new ISdkInitListener() {
            public void onInitResult(int code, String message) {
                events.add("init " + code);
            }

            public boolean onMessage(int code, String message) {
                return events.add(code + " " + message);
            }
        }).create());
    }

    StartConfig.Builder config(String token, String phone) {
        return new StartConfig.Builder(token, SECRET, "com.game").setUserId("user-1").setUserPhoneId(phone)
                .setDeviceNameList(Arrays.asList("phone A", "phone B")).setDeviceTotal(2).setEnableAuoRefreshToken(true)
                .setListener((code, message) -> events.add(code + " " + message));
    }

    /** Real time a wait allows: a cold first launch on a busy machine takes seconds. */
    static final long WAIT_NS = SECONDS.toNanos(30);

    String await(String prefix) throws Exception {
        for (long end = System.nanoTime() + WAIT_NS; System.nanoTime() < end; ) {
            idle(50);
            for (String e; (e = events.poll()) != null; ) {
                if (e.startsWith(prefix)) {
                    return e;
                }
            }
        }
        throw new AssertionError("no event " + prefix);
    }

    void idleUntil(BooleanSupplier done) throws Exception {
        for (long end = System.nanoTime() + WAIT_NS; System.nanoTime() < end && !done.getAsBoolean(); ) {
            idle(50);
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    /**
     * Runs the main looper for that much of its clock, taking as long in real time: the start path's delays (a
     * switch's 1 s, a start's 300 ms behind a player still releasing) wait for the player's own threads.
     */
    static void idle(long ms) throws InterruptedException {
        for (long step; ms > 0; ms -= step) {
            step = Math.min(ms, 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(step);
        }
    }

    /** Starts the session as the host does and brings up the player screen it launches (a switch 1 s later). */
    CloudPlayerActivity player(StartConfig config) throws InterruptedException {
        assertTrue(sdk.start(host, config));
        if (config.isSwitchCloudPhone()) {
            idle(1100);
        }
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CloudPlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CloudPlayerActivity> screen = Robolectric.buildActivity(CloudPlayerActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Destroys the finished player screens, as the platform does (their PlayerFragment closes the player). */
    void destroyFinished() {
        for (ActivityController<CloudPlayerActivity> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.close();
            }
        }
    }

    static <T> T child(Activity a, Class<T> type) {
        ViewGroup root = a.findViewById(R.id.sq_cloudplayer_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (type.isInstance(root.getChildAt(i))) {
                return type.cast(root.getChildAt(i));
            }
        }
        return null;
    }

    Bundle phone(String phone) {
        Bundle b = new Bundle();
        b.putString("accessToken", TOKEN);
        b.putString("secretKey", SECRET);
        b.putString("userId", "user-1");
        b.putString("userPhoneId", phone);
        return b;
    }

    @Test
    public void initAndFiniTellTheListener() throws Exception {
        assertEquals("init 200", await("init"));
        assertEquals("参数无效", ErrMessage.getMessage(ErrMessage.ERR_CODE_50001));
        CloudPlayerActivity player = player(config(TOKEN, "phone-1").create());
        // fini once the session has reached the player, connecting or playing: it stops it
        idleUntil(() -> PlayerService.getInstance().getState() == 2 || CloudAppClient.isPlaying());
        assertTrue(sdk.fini());
        assertTrue(player.isFinishing());
        assertNull(sdk.getStartConfig());
        idleUntil(() -> PlayerService.getInstance().isIdle());
    }

    @Test
    public void startShowsThePlayerAndRefusesASecondStart() throws Exception {
        player(config(TOKEN, "phone-1").create());
        idleUntil(CloudAppClient::isPlaying);
        assertFalse(sdk.start(host, config(TOKEN, "phone-1").create()));
        assertEquals(400, new JSONObject(await("400").substring(4)).getInt("status"));
    }

    @Test
    public void switchDeviceAndRestartWithANewToken() throws Exception {
        CloudPlayerActivity player = player(config(TOKEN, "phone-1").create());
        idleUntil(CloudAppClient::isPlaying);
        ViewGroup devices = player.findViewById(R.id.sq_cloudplay_ctrl_panel_device_list);
        devices.getChildAt(1).performClick();
        assertEquals(1, new JSONObject(await("200 {\"action\":\"onChangePhone\"").substring(4)).getInt("position"));
        assertTrue(player.isFinishing());
        destroyFinished();
        // the host starts the other phone: a switch is not refused, it waits behind the transfer view
        CloudPlayerActivity second = player(config("expired-token-0123456789abcdefg", "phone-2").setPosition(1).switchCloudPhone(true).create());
        // the cloud refuses the token: the host is asked for a new one, the player closes
        assertEquals(1, new JSONObject(await("200 {\"action\":\"onUpdateTokenAndRestart\"").substring(4)).getInt("position"));
        assertTrue(second.isFinishing());
        destroyFinished();
        server.addAccount("fresh-token-0123456789abcdefghij", SECRET);
        sdk.updateTokenAndSecret("fresh-token-0123456789abcdefghij", SECRET);
        server.calls.clear();
        player(config("fresh-token-0123456789abcdefghij", "phone-2").switchCloudPhone(true).create());
        idleUntil(CloudAppClient::isPlaying);
    }

    @Test
    public void screenshotNotifyAndReboot() throws Exception {
        DeviceScreenServer screens = new DeviceScreenServer(0, server::isKnownToken);
        screens.start();
        assertTrue(screens.started.await(5, SECONDS));
        server.devicePort = screens.getPort();
        sdk.requestDeviceDistribute(phone(null), (code, message) -> events.add(code + " " + message));
        String id = new JSONObject(await("200").substring(4)).getJSONObject("data").getString("userPhoneId");
        Bundle bundle = phone(id);
        bundle.putInt("screenshotChannel", ICloudSdkApi.ScreenshotChannel.SDK.ordinal());
        bundle.putInt("screenshotInterval", 60);
        for (int i = 0; i < 3; i++) {
            sdk.notifyScreenshot(bundle, (code, message) -> events.add(code + " " + message));
            String path = new JSONObject(await("200").substring(4)).getJSONObject("data").getString("path");
            assertEquals(LaunchHelper.getScreenshotPicturePath(id), path);
            assertTrue(new File(path).length() > 0);
        }
        // the repeats within the interval are answered with the kept file
        assertEquals(1, Collections.frequency(server.calls, "get_user_phone_ip"));

        // default UI: the client's own player, no CloudPlayerActivity
        assertTrue(sdk.start(host, config(TOKEN, id).setUseDefaultUI(true).create()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        await("200 {\"action\":\"onLaunchSuccess\""); // the first frame shown, before the reboot
        sdk.reboot(phone(id));
        // the reply sets the first check of the phone 30 s off, on the helper's own thread
        idleUntil(() -> ShadowLooper.getAllLoopers().stream().anyMatch(l -> "RebootHelper".equals(l.getThread().getName())
                && shadowOf(l).getNextScheduledTaskTime().toMillis() > 0));
        // from 30 s on, the phone's screenshot socket (it takes the account's token) shows it back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        while (!await("200 {\"action\":\"onCloud2AppMessage\"").contains("\\\"action\\\":\\\"reboot_progress\\\",\\\"status\\\":1")) {
        }
        screens.stop();
    }

    @Test
    public void uploadAppsRequestSendsTheApksToInstall() throws Exception {
        // the phone's lfts endpoint (stream port + 2) speaks TLS with its own key, which it gives the client's key store
        new File("target/lfts-device/game.apk").delete();
        LftsServer lfts = new LftsServer(0, new File("target/lfts-device")).secure();
        lfts.start();
        assertTrue(lfts.started.await(5, SECONDS));
        server.devicePort = lfts.getPort() - 2;
        CloudPlayerActivity player = player(config(TOKEN, "phone-1").create());
        idleUntil(CloudAppClient::isPlaying);
        // the panel asks the host for apps; the host's picker hands them back, package to APK
        player.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_upload).performClick();
        await("200 {\"action\":\"onUploadLocalApps\"");
        File apk = new File("target/upload/game.apk").getAbsoluteFile();
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[50_000]);
        Field managers = UploadManager.class.getDeclaredField("transferManagers"); // the launch's upload connection
        managers.setAccessible(true);
        idleUntil(() -> { try { return ((Map<?, ?>) managers.get(null)).containsKey("phone-1"); } catch (Exception e) { return false; } });
        sdk.requestUploadApps("INSTALL", Collections.singletonMap("com.app", apk.getPath()));
        idleUntil(() -> lfts.peer.fileFor("game.apk").length() == apk.length());
        // queued under its package until the phone reports the install; the host cancels by package
        assertTrue(sdk.getUploadingFiles().toString(), sdk.getUploadingFiles().toString().contains("\"pkgName\":\"com.app\""));
        sdk.cancelUploadFile("com.app");
        assertFalse(sdk.getUploadingFiles().toString().contains("\"pkgName\":\"com.app\""));
        lfts.stop();
    }

    @Test
    public void miniControlBarKeepsStreamingQuitsAndSetsQuality() throws Exception {
        init(true);
        FloatUIConfig floatUI = new FloatUIConfig();
        floatUI.floatStyle = FloatUIConfig.FloatStyle.GAME;
        CloudPlayerActivity player = player(config(TOKEN, "phone-1").customizeFloatUiConfig(floatUI).create());
        ZennoRioCtlBarMini mini = child(player, ZennoRioCtlBarMini.class);
        idleUntil(CloudAppClient::isPlaying);
        // the device's network line: the host gets its measured figures with the played stream's size; the bar shows the RTT
        JSONObject data = new JSONObject(new JSONObject(await("200 {\"action\":\"onStreamingData\"").substring(4)).getString("message"));
        assertTrue(data.toString(), data.getInt("fps") > 0 && data.getString("rtt").matches("\\d+ms"));
        MediaInfo video = AcsBackend.getInstance().readProfile(2);
        assertEquals(video.width + "x" + video.height, data.getString("resolution"));
        TextView rtt = mini.findViewById(R.id.float_rtt);
        assertEquals(data.getString("rtt"), rtt.getText().toString());
        assertEquals(Color.parseColor("#2691FF"), rtt.getCurrentTextColor());
        mini.findViewById(R.id.float_profile).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.profile_high).performClick();
        assertEquals("High", ((TextView) mini.findViewById(R.id.float_profile)).getText().toString());
        mini.findViewById(R.id.float_keeping_streaming).performClick();
        assertTrue(player.isFinishing());
        idleUntil(() -> server.calls.contains("device_set_afk_time"));
        destroyFinished();

        CloudPlayerActivity next = player(config(TOKEN, "phone-1").customizeFloatUiConfig(floatUI).create());
        idleUntil(CloudAppClient::isPlaying);
        child(next, ZennoRioCtlBarMini.class).findViewById(R.id.float_quit).performClick();
        assertTrue(next.isFinishing());
    }

    @Test
    public void controlPanelOpensWithTheDeviceName() throws Exception {
        CloudPlayerActivity player = player(config(TOKEN, "phone-1").setPosition(1).create());
        CloudPlayControlPanel panel = child(player, CloudPlayControlPanel.class);
        idleUntil(CloudAppClient::isPlaying);
        View container = panel.getChildAt(0);
        panel.getChildAt(1).performClick();
        idle(10);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("phone B", ((TextView) panel.findViewById(R.id.sq_cloudplay_ctrl_panel_txt_title)).getText().toString());
        panel.getChildAt(1).performClick();
        idle(10);
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void navigatorBarStateIsKeptPerUserPhone() throws Exception {
        CloudPlayerActivity player = player(config(TOKEN, "phone-1").create());
        idleUntil(CloudAppClient::isPlaying);
        View bar = player.findViewById(R.id.sq_cloudplayer_nav_bar);
        assertEquals(View.GONE, bar.getVisibility());
        player.findViewById(R.id.sq_cloudplay_ctrl_panel_btn_navbar).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, SpConst.getUserNavigatorBarState(player, "phone-1"));
        player.finish();
        destroyFinished();
        View again = player(config(TOKEN, "phone-1").create()).findViewById(R.id.sq_cloudplayer_nav_bar);
        idleUntil(CloudAppClient::isPlaying);
        assertEquals(View.VISIBLE, again.getVisibility());
        assertEquals(-1, SpConst.getUserNavigatorBarState(player, "phone-2"));
    }

    @Test
    public void navigatorBarSendsKeysToTheCloudPhone() throws Exception {
        CloudPlayerActivity player = player(config(TOKEN, "phone-1").enableOpenSysBarDefault(true).create());
        idleUntil(CloudAppClient::isPlaying);
        assertEquals(View.VISIBLE, player.findViewById(R.id.sq_cloudplayer_nav_bar).getVisibility());
        int keys = AcsConfig.nativeReadInt(20, "key");
        player.findViewById(R.id.sq_cloudplay_ctrl_sys_nav_bar_home).performClick();
        assertEquals(KeyEvent.KEYCODE_HOME, AcsConfig.nativeReadInt(20, "lastKey"));
        idle(1000);
        assertEquals(keys + 2, AcsConfig.nativeReadInt(20, "key")); // down and up, once: the device sends no echo back
        player.findViewById(R.id.sq_cloudplay_ctrl_sys_nav_bar_back).performClick();
        assertEquals(KeyEvent.KEYCODE_BACK, AcsConfig.nativeReadInt(20, "lastKey"));
    }

    @Test
    public void loadingOverlayShowsProgressUntilTheFirstFrame() throws Exception {
        CloudPlayerActivity player = player(config(TOKEN, "phone-1").create());
        CloudPlayLoadingView loading = child(player, CloudPlayLoadingView.class);
        idle(400);
        ProgressBar bar = loading.findViewById(R.id.sq_cloudplayer_loading_view_progressbar);
        TextView text = loading.findViewById(R.id.sq_cloudplayer_loading_view_loading_progress_text);
        // the overlay's progress animation at half its run: the bar and the text read 50%
        Field field = BaseStartLoadingView.class.getDeclaredField("mProgressAnimator");
        field.setAccessible(true);
        ValueAnimator progress = (ValueAnimator) field.get(loading);
        progress.setCurrentPlayTime(progress.getDuration() / 2);
        assertEquals(50, bar.getProgress());
        assertEquals("50%", text.getText().toString());
        // the first frame shown: the device stand-in reports the first I-frame (32), the client's onSuccess follows
        await("200 {\"action\":\"onLaunchSuccess\"");
        idle(400);
        assertEquals(View.GONE, loading.getVisibility());
        idleUntil(CloudAppClient::isPlaying);
    }
}
