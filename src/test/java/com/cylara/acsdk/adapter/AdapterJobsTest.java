package com.cylara.acsdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.core.AcsInput;
import com.cylara.acsdk.core.MediaInfo;
import com.cylara.acsdk.core.StreamSample;
import com.cylara.utils.BSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs of the player adapter over the stand-in native layer: library loading and init, the key
 * store, a session's launch and stop with its callbacks, and input forwarding.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterJobsTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        BSLog.init();
        Context context = RuntimeEnvironment.getApplication();
        JniNative.loadLibraries(context, null);
        JniNative.initNatives();
        JniNative.nativeInit("module", context.getCacheDir().getPath());
        AcsBackend.setFeatureMode(0);
        AcsBackend.initAll();
        AcsBackend.getInstance().setPlayCallback(new AcsPlayer.PlayCallback() {
            @Override
            public void onInit(int type, MediaInfo info) {
                events.add("init" + type + ":" + info.codec);
            }

            @Override
            public void onDeinit(int type) {
                events.add("deinit" + type);
            }

            @Override
            public void onProcess(int type, StreamSample sample) {
            }

            @Override
            public void onStatus(int id, int type, AcsPlayer.AcsArgs args) {
                events.add("status" + args.code);
            }
        });
        AcsBackend.getInstance().setCtrlCallback(new AcsPlayer.CtrlCallback() {
            @Override
            public void onKey(AcsInput.KeySample event) {
                events.add("key" + event.toKeyEvent().getKeyCode());
            }

            @Override
            public void onTouch(AcsInput.TouchSample event) {
                MotionEvent m = event.toMotionEvent();
                events.add("touch" + m.getAction() + "@" + (int) m.getX() + "," + (int) m.getY());
            }
        });
    }

    private String next() throws InterruptedException {
        String event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no callback", event);
        return event;
    }

    @Test
    public void nativeInitGivesDirsAndKeyStore() throws Exception {
        File work = new File(AcsConfig.getWorkDir());
        assertTrue(AcsConfig.getWorkDir().endsWith("/"));
        assertTrue(work.isDirectory() && new File(AcsConfig.getDataDir()).isDirectory());
        assertEquals(AcsConfig.getVersionName() + ", " + AcsConfig.getBuildVersion(), AcsConfigEx.getPushVersion());

        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        char[] password = "KEYSTORE_PASSWORD".toCharArray();
        store.setEntry("wss", new KeyStore.SecretKeyEntry(new SecretKeySpec(new byte[16], "AES")),
                new KeyStore.PasswordProtection(password));
        try (FileOutputStream out = new FileOutputStream(AcsConfig.getKeyStoreSource())) {
            store.store(out, password);
        }
        // getKeyStore keeps the store first read in this JVM (maybe by an earlier test's upload), so read the file anew
        Method read = JniNative.class.getDeclaredMethod("wssKeyStore", String.class);
        read.setAccessible(true);
        assertTrue(((KeyStore) read.invoke(null, AcsConfig.getKeyStoreSource())).containsAlias("wss"));
    }

    @Test
    public void launchDrivesSessionCallbacksUntilStop() throws Exception {
        AcsBackend backend = AcsBackend.getInstance();
        AcsRuntimeConfig.setInputIdle(600000); // no idle report (30) within the test
        assertEquals(600000, AcsConfig.nativeReadInt(0, "inputIdle"));
        backend.setPlayTracks(3);
        assertEquals(3, AcsRuntimeConfig.getPlayTracks());
        Bundle bundle = new Bundle();
        bundle.putString("address", "127.0.0.1");
        bundle.putString("userId", "u1");
        assertTrue(backend.launch(bundle, null));
        assertFalse(backend.launch(bundle, null)); // one session at a time
        assertEquals("status13", next());
        assertEquals("status5", next());
        assertEquals("init1:62", next());
        assertEquals("init2:31", next());
        assertEquals("status2001", next()); // the profile of the video the device sends
        assertEquals("status15", next());
        assertEquals("u1", backend.getSlotInfo().userId);
        assertTrue(backend.getSlotInfo().hasAdmin());

        assertTrue(backend.setProfileGroup(3));
        assertEquals("status10", next());
        assertEquals(1920, backend.readProfile(2).width);
        backend.sendJsonCommand(new JSONObject().put("action", "ping"));
        assertEquals("{\"action\":\"ping\"}", AcsConfig.nativeReadString(20, "lastCommand"));

        backend.stop(17, null);
        assertEquals("deinit1", next());
        assertEquals("deinit2", next());
        assertEquals("status14", next());
        assertEquals(17, AcsConfig.nativeReadInt(21, "stopIndex"));
    }

    @Test
    public void inputReachesRemoteDevice() throws Exception {
        AcsInputEx.setControllable(true);
        int keys = AcsConfig.nativeReadInt(20, "key");
        AcsInputEx.sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        assertEquals(KeyEvent.KEYCODE_A, AcsConfig.nativeReadInt(20, "lastKey"));

        AcsInput.setViewSize(100, 100);
        AcsInput.setInputSize(200, 400);
        AcsInputEx input = new AcsInputEx();
        View view = new View(RuntimeEnvironment.getApplication());
        assertTrue(input.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 20, 0)));
        assertEquals(MotionEvent.ACTION_UP + "@20,80", AcsConfig.nativeReadString(20, "lastTouch"));

        AcsInputEx.sendTextInput("hi");
        assertEquals("hi", AcsConfig.nativeReadString(20, "lastText"));
        AcsInputEx.handleCellInfo(1, new float[]{1, 460, 0, 4, 5, 6});
        assertEquals("101:1,460,0,4,5,6", AcsConfig.nativeReadString(20, "lastSensor"));
        Location location = new Location("gps");
        location.setLatitude(30.5);
        location.setLongitude(114.25);
        input.onLocationChanged(location);
        assertTrue(AcsConfig.nativeReadString(20, "lastSensor").startsWith("100:30.5,114.25,"));
        int bytes = AcsConfig.nativeReadInt(20, "bytes");
        AcsInputEx.sendInputBytes(new byte[8], 8);
        assertEquals(bytes + 8, AcsConfig.nativeReadInt(20, "bytes"));

        AcsInputEx.setControllable(false);
        AcsInputEx.sendKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B);
        AcsInputEx.sendTextInput("dropped");
        AcsInputEx.setControllable(true);
        assertEquals("hi", AcsConfig.nativeReadString(20, "lastText"));
        assertEquals(keys + 1, AcsConfig.nativeReadInt(20, "key"));
        assertTrue(events.isEmpty()); // the device sends no echo back
    }
}
