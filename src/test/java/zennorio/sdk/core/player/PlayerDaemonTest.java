package zennorio.sdk.core.player;

import static com.zallevan.client.CloudTestSupport.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Bundle;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.FrameSample;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.acsdk.widget.PermissionCallback;
import com.cylara.utils.AppContext;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import ixdevia.ixdevia.cloud.DeviceInfo;
import player.sdk.cloud.helper.ExtendMessageHandler;
import player.sdk.cloud.helper.NetworkProbe;

/** The player state machine over the stand-in native player (stubs/native). */
@RunWith(RobolectricTestRunner.class)
public class PlayerDaemonTest {
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    PermissionCallback permissionCallback;

    final StreamListener listener = new StreamListener() {
        @Override public void onStreamStarted() { events.add("started"); }
        @Override public void onStreamReset() { }
        @Override public void onStreamStopped() { }
        @Override public void onError(int code, String message) { events.add("error " + code + " " + message); }
        @Override public void onSampleReceived(int trackId, StreamSample sample) { }
        @Override public void onFrameInfo(StreamInfo info) { }
        @Override public void onSwitchChanged(boolean enabled) { }
        @Override public void onDisplayChanged(int displayId) { }
        @Override public void onTerminated() { events.add("terminated"); }
        @Override public void onInitialized() { events.add("initialized"); }
        @Override public void onFirstFrame() { events.add("firstFrame"); }
        @Override public void requestPermissions(PermissionCallback callback, String... permissions) {
            permissionCallback = callback;
            events.add("permission " + permissions[0]);
        }
    };

    final CameraCallback recorder = new CameraCallback() {
        @Override public void onStarted(int id) { events.add("record " + id); }
        @Override public void onFrameAvailable(int id, FrameSample sample) { }
        @Override public void onStopped(int id) { events.add("stopped " + id); }
        @Override public void onError(int id) { }
        @Override public void onCameraReady(int id, WeakReference<Camera> camera) { }
    };

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        DeviceInfo.initNativeSdkDefault(true);
        DeviceInfo.setNativePath(RuntimeEnvironment.getApplication(), "module");
        AcsBackend.setFeatureMode(0);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    String next() throws InterruptedException {
        String event = events.poll(20, TimeUnit.SECONDS);
        // PollTask (MTU probe) failures are retried on the worker's clock; they only log
        return event;
    }

    PlayerDaemon start(Bundle bundle) throws Exception {
        PlayerDaemon daemon = new PlayerDaemon();
        assertTrue(daemon.setup(listener, recorder));
        bundle.putString("address", "127.0.0.1");
        assertTrue(daemon.launch(bundle));
        assertEquals("initialized", next());
        assertEquals("firstFrame", next());
        assertTrue(daemon.isPlaying());
        // first frame -> MTU probe (ping); a measured MTU goes to the player and starts the stream
        if (probedMtu() > 0) {
            assertEquals("started", next());
        }
        return daemon;
    }

    static int mtu;

    static int probedMtu() {
        if (mtu == 0) {
            mtu = NetworkProbe.measureMtu("127.0.0.1");
        }
        return mtu;
    }

    void stop(PlayerDaemon daemon) throws Exception {
        daemon.close();
        waitFor(() -> "RELEASE".equals(daemon.getStateName()));
        events.clear();
    }

    @Test
    public void launchAppliesPerfLevelsProbesMtuAndTerminates() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putInt("enableCameraPerf", 3);
        bundle.putInt("enableMicrophonePerf", 4);
        PlayerDaemon daemon = start(bundle);
        AcsConfigEx.AcsCfgNetwork net = AcsConfigEx.readNetwork();
        assertEquals(7, net.audioSockType + net.videoSockType);
        assertEquals(12, net.audioSockType * net.videoSockType);

        // a failed MTU probe is retried 5 times, 1 s apart
        if (probedMtu() > 0) {
            assertEquals(probedMtu(), AcsConfigEx.readNetwork().mtu);
        } else {
            for (int i = 0; i < 100 && daemon.retryCount < 6; i++) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(250));
                Thread.sleep(20);
            }
            assertEquals(6, daemon.retryCount);
            assertNull(events.poll());
        }
        daemon.close();
        assertEquals("terminated", next());
        waitFor(() -> "RELEASE".equals(daemon.getStateName()));
        assertTrue(daemon.setup(listener, null));
    }

    @Test
    public void errorsShowTheirTextAndOnlyTheFirstCounts() throws Exception {
        PlayerDaemon idle = new PlayerDaemon();
        idle.setup(listener, null);
        idle.onStatus(0, 0, status(1016, null));
        assertEquals("error 1016 The licence is not valid.", next());
        // its terminate quits the one native player: it must be done before the next launch
        waitFor(() -> "RELEASE".equals(idle.getStateName()));

        PlayerDaemon daemon = start(new Bundle());
        ExtendMessageHandler.sendIntArray(new int[]{1}); // the room kicks out our own slot
        assertEquals("error 1013 You were removed from the session.", next());
        daemon.onStatus(0, 0, status(-996, null));
        assertEquals("terminated", next());
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
        waitFor(() -> "RELEASE".equals(daemon.getStateName()));
    }

    @Test
    public void micCaptureWaitsForThePermission() throws Exception {
        PlayerDaemon daemon = start(new Bundle());
        daemon.onRecordInit(1, new JSONObject("{\"data\":{\"sampleRate\":48000,\"channels\":1}}"));
        assertEquals("permission " + Manifest.permission.RECORD_AUDIO, next());
        assertEquals("record 1", next());
        assertEquals("", daemon.recordPipeline.describeChain(1));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        permissionCallback.onGranted(new String[]{Manifest.permission.RECORD_AUDIO});
        assertEquals("record 1", next());
        assertTrue(daemon.recordPipeline.describeChain(1).contains("Microphone"));
        waitFor(() -> AcsConfig.nativeReadInt(21, "microphoneOpen") == 1); // the capture opened the uplink
        daemon.close(); // the session's end closes the microphone uplink it opened, as the uplink's close does
        waitFor(() -> events.contains("stopped 1"));
        waitFor(() -> "RELEASE".equals(daemon.getStateName()));
    }

    @Test
    public void adminSlotUploadsCameraCapabilities() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        DeviceInfo.getPerfSettings().getCameraPerf().recordEnabled = true;
        PlayerDaemon daemon = start(new Bundle());
        File json = new File(AcsConfig.getWorkDir(), "camera.json");
        waitFor(() -> json.getPath().equals(AcsConfig.nativeReadString(21, "submittedFile")));
        assertTrue(new String(Files.readAllBytes(json.toPath())).startsWith("{"));
        DeviceInfo.getPerfSettings().getCameraPerf().recordEnabled = false;
        stop(daemon);
    }

    @Test
    public void extensionMessagesReachTheirHandlers() throws Exception {
        PlayerDaemon daemon = new PlayerDaemon();
        daemon.setup(listener, null);
        List<JSONObject> got = new ArrayList<>();
        daemon.registerMessageHandler("custom", got::add);
        daemon.onStatus(0, 0, status(2106, "{\"action\":\"custom\",\"v\":1}"));
        daemon.onStatus(0, 0, status(25, "a.txt;{\"action\":\"custom\"}"));
        daemon.onStatus(0, 0, status(11, "{\"action\":\"other\"}"));
        waitFor(() -> got.size() == 2);
        assertEquals(1, got.get(0).getInt("v"));
        assertEquals("a.txt", got.get(1).getString("filename"));
    }
}
