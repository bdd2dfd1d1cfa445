package zennorio.sdk.core.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.HandlerThread;

import com.zallevan.client.CloudTestSupport;
import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.AcsConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ixdevia.ixdevia.cloud.DeviceInfo;

/** The player's worker thread: SDK setup as its loop starts, teardown once the loop ends. */
@RunWith(RobolectricTestRunner.class)
public class PlayerThreadTest extends CloudTestSupport {
    @Test
    public void setsUpFromTheEntrySettingAndTearsDownAfterTheLoop() throws Exception {
        startServer();
        DeviceInfo.initNativeSdkDefault(true);
        AcsBackend.setFeatureMode(0);
        PlayerDaemon daemon = new PlayerDaemon();
        StreamListener listener = (StreamListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{StreamListener.class}, (p, m, a) -> null);
        assertTrue(daemon.setup(listener, null));
        // the config sync goes to the entry setting (the cloud server stand-in) and reaches the natives
        idleUntil(() -> server.calls.contains("entry") && "cloud".equals(AcsConfig.nativeCacheGet("platform")));
        Field worker = PlayerDaemon.class.getDeclaredField("workerThread");
        worker.setAccessible(true);
        HandlerThread thread = (HandlerThread) worker.get(daemon);
        thread.quit();
        thread.join(5000);
        assertEquals("RELEASE", daemon.getStateName());
    }

    @After
    public void tearDown() {
        server.stop();
    }
}
