package ixdevia.ixdevia.sq.sqch;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.cylara.utils.BSLog;
import com.cylara.utils.CryptoUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.LftsServer;

@RunWith(RobolectricTestRunner.class)
public class WsClientTest {
    @Test
    public void opensGetsReadyExchangesJsonAndCloses() throws Exception {
        BSLog.init();
        LftsServer server = new LftsServer(0, new File("target/ws-peer"));
        server.start();
        assertTrue(server.started.await(5, SECONDS));
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        WsClient client = new WsClient("test") {
            @Override protected void onOpen() { events.add("open"); }
            @Override protected void onReady() { events.add("ready"); }
            @Override protected void onJsonMessage(JSONObject json) { events.add(json.optString("a")); }
            @Override protected void onClosed(int code, String reason) { events.add("closed " + code); }
        };
        // signed as the install upload signs its connection; values go URL-encoded
        client.connectWithQuery("ws://127.0.0.1:" + server.getPort(),
                new TreeMap<>(Map.of("t", "1", "token", "a b", "sign", CryptoUtils.md5("1&a b&SIGN_SALT"))));
        assertEquals("open", events.poll(5, SECONDS));
        assertEquals("ready", events.poll(5, SECONDS));
        assertTrue(client.isOpen());
        assertEquals("/?sign=" + CryptoUtils.md5("1&a b&SIGN_SALT") + "&t=1&token=a+b", server.lastResource);

        client.sendText("{\"a\":\"echo\"}");
        assertEquals("echo", events.poll(5, SECONDS));

        client.closeWithTimeout(2000);
        assertEquals("closed 1000", events.poll(5, SECONDS));
        assertFalse(client.isOpen());
        server.stop();
    }
}
