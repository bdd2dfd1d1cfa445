package ixdevia.ixdevia.sq.perflog;

import static com.zallevan.client.CloudTestSupport.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.utils.AppContext;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixdevia.ixdevia.cloud.DeviceInfo;
import zennorio.sdk.core.player.PlayerDaemon;

/** Perf logs the natives save go up through a signed URL that an info endpoint hands out (both on 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class PerflogUploaderTest {
    @Test
    public void infoThenZippedLogGoUpThroughSignedUrls() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppContext.init(context);
        DeviceInfo.initNativeSdkDefault(true);
        AcsBackend.setFeatureMode(0);

        List<String> infoRequests = new CopyOnWriteArrayList<>();
        List<byte[]> puts = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = server.getAddress().getPort();
        server.createContext("/obs", exchange -> {
            infoRequests.add(exchange.getRequestHeaders().getFirst("ACCESS_TOKEN") + " " + exchange.getRequestURI().getQuery());
            byte[] body = ("{\"data\":{\"signedUrl\":\"http://127.0.0.1:" + port + "/put/" + infoRequests.size()
                    + "\",\"headers\":{\"x-sig\":\"s1\"}}}").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/put", exchange -> {
            assertEquals("s1", exchange.getRequestHeaders().getFirst("x-sig"));
            puts.add(exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();

        Bundle account = new Bundle();
        account.putString("memberId", "m1");
        account.putString("accessToken", "t1");
        account.putString("pkgs", "com.game");
        account.putString("token", "tok");
        account.putString("obsInfoUrl", "http://127.0.0.1:" + port + "/obs");
        account.putString("address", "127.0.0.1");
        account.putString("deviceId", "box-1"); // the started device, which the natives keep as the box id
        File log = new File(context.getCacheDir(), "run.txt");
        Files.write(log.toPath(), "perf".getBytes());
        // the launch gives the player its uploader; the natives' status 29 on channel 2 hands it the first file
        PlayerDaemon daemon = new PlayerDaemon();
        assertTrue(daemon.setup(null, null));
        assertTrue(daemon.launch(account));
        daemon.onStatus(0, 2, status(29, log.getPath() + ";other.txt"));
        for (int i = 0; i < 500 && puts.size() < 2; i++) {
            Thread.sleep(10);
        }
        daemon.close();
        server.stop(0);

        assertEquals(2, puts.size());
        String first = infoRequests.get(0);
        assertTrue(first, first.startsWith("t1 ") && first.contains("deviceId=box-1") && first.matches(
                ".*objectPath=perf_log/m1/[-0-9]+/box-1/[-0-9]+/com.game/android/tok/info.json.*"));
        JSONObject info = new JSONObject(new String(puts.get(0)));
        assertEquals("m1", info.getString("memberId"));
        assertTrue(info.has("producer"));
        assertTrue(infoRequests.get(1).contains("/tok/run.zip"));
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(puts.get(1)))) {
            assertEquals("run.txt", zip.getNextEntry().getName());
            assertEquals("perf", new String(zip.readAllBytes()));
        }
    }
}
