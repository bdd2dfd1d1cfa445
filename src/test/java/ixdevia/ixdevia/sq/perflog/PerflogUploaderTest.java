package ixdevia.ixdevia.sq.perflog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.zallevan.client.CloudTestSupport;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.player.PlayerService;
import com.zallevan.client.request.CloudAppRequestManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Perf logs the natives save go up to the upload addresses the cloud server hands out for the room's device. */
@RunWith(RobolectricTestRunner.class)
public class PerflogUploaderTest extends CloudTestSupport {
    @Before
    public void setUp() throws Exception {
        startServer();
        CloudAppClient.init(RuntimeEnvironment.getApplication(), callback);
    }

    @After
    public void tearDown() throws Exception {
        stopClient();
    }

    @Test
    public void infoThenZippedLogGoUpToTheCloud() throws Exception {
        assertTrue(CloudAppClient.start(null, session(false)));
        idleUntil(CloudAppClient::isPlaying);
        Bundle launch = CloudAppRequestManager.getRequest().getBundle();
        String device = launch.getString("deviceId"), token = launch.getString("token");
        File log = new File(RuntimeEnvironment.getApplication().getCacheDir(), "run.txt");
        Files.write(log.toPath(), "perf".getBytes());
        // the natives' status 29 on channel 2 hands the player the first file
        PlayerService.getInstance().onStatus(0, 2, status(29, log.getPath() + ";other.txt"));
        idleUntil(() -> server.objects.size() == 2);

        String info = server.objects.keySet().stream().filter(k -> k.endsWith("/info.json")).findFirst().get();
        assertTrue(info, info.matches("perf_log/159/[-0-9]+/" + device + "/[-0-9]+/com.game/android/" + token + "/info.json"));
        JSONObject json = new JSONObject(new String(server.objects.get(info)));
        assertEquals("159", json.getString("memberId"));
        assertTrue(json.has("producer"));
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.objects.get(info.replace("info.json", "run.zip"))))) {
            assertEquals("run.txt", zip.getNextEntry().getName());
            assertEquals("perf", new String(zip.readAllBytes()));
        }
    }
}
