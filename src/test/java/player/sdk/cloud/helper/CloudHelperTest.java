package player.sdk.cloud.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.utils.AppContext;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixdevia.ixdevia.cloud.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class CloudHelperTest {
    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
        DeviceInfo.initNativeSdkDefault(true);
        DeviceInfo.setNativePath(RuntimeEnvironment.getApplication(), "module");
        AcsBackend.setFeatureMode(0);
    }

    @Test
    public void commandsGoToTheCloudAppAsJson() throws Exception {
        ExtendMessageHandler.sendCloudAppMessage("hi");
        JSONObject sent = new JSONObject(AcsConfig.nativeReadString(20, "lastCommand"));
        assertEquals("_sdk2cloudapp", sent.getString("action"));
        assertEquals("hi", sent.getString("message"));
        ExtendMessageHandler.sendStartGame("com.game");
        sent = new JSONObject(AcsConfig.nativeReadString(20, "lastCommand"));
        assertEquals("_cp_startGame", sent.getString("action"));
        assertEquals("com.game", sent.getString("pkg"));
    }

    @Test
    public void probesFillConfigFromEntryUrlPublicIpAndDevice() throws Exception {
        List<String> queries = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().toString());
            byte[] body = (exchange.getRequestURI().getPath().equals("/ip") ? "203.0.113.7\n"
                    : "{\"data\":{\"platform\":\"p1\",\"env\":\"test\"}}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        DeviceInfo.getPrefs().edit().putString("entryUrl", base + "/entry").commit();
        System.setProperty("myip.url", base + "/ip");

        NetworkProbe.scheduleConfigSync();
        NetworkProbe.scheduleProfileUpdate();
        NetworkProbe.reportNetworkInfo();
        for (int i = 0; i < 300 && !("p1".equals(AcsConfig.nativeCacheGet("platform"))
                && "203.0.113.7".equals(AcsConfig.nativeReadString(3, "externalAddr"))); i++) {
            Thread.sleep(10);
        }
        server.stop(0);
        System.clearProperty("myip.url");
        assertEquals("p1", AcsConfig.nativeCacheGet("platform"));
        assertEquals("203.0.113.7", AcsConfig.nativeReadString(3, "externalAddr"));
        assertTrue(queries.stream().anyMatch(q -> q.startsWith("/entry?") && q.contains("serial=")));
        JSONObject agent = new JSONObject(AcsConfig.nativeReadString(0, "userAgent"));
        assertEquals(Build.MODEL, agent.getString("model"));
        assertEquals(DeviceInfo.getSdkVersion(), agent.getString("sdkVersion"));
        assertTrue(AcsConfig.nativeReadInt(6, "networkType") >= 0);
    }

    @Test
    public void logcatCaptureKeepsTheNewestThreeCaptures() throws Exception {
        File work = new File(AcsConfig.getWorkDir());
        for (int day = 1; day <= 5; day++) {
            assertTrue(new File(work, "c_01-0" + day + "_10-00-00.txt").createNewFile());
        }
        assertTrue(new File(work, "log.txt.1").createNewFile());
        LogcatHelper.startLogcat(false);
        assertFalse(new File(work, "c_01-01_10-00-00.txt").exists());
        assertFalse(new File(work, "c_01-02_10-00-00.txt").exists());
        assertTrue(new File(work, "c_01-03_10-00-00.txt").exists());
        assertTrue(new File(work, "c_01-05_10-00-00.txt").exists());
        assertFalse(new File(work, "log.txt.1").exists());
    }
}
