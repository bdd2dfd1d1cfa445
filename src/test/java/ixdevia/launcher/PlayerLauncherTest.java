package ixdevia.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.os.Bundle;

import com.zallevan.client.CloudTestSupport;
import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.request.CloudAppRequestManager;
import com.cylara.acsdk.widget.PlayerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session launcher against the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerLauncherTest extends CloudTestSupport {
    @Before
    public void setUp() throws Exception {
        startServer();
        CloudAppClient.init(RuntimeEnvironment.getApplication(), callback);
    }

    @After
    public void tearDown() throws Exception {
        stopClient();
    }

    private long starts() {
        return server.calls.stream().filter("start"::equals).count();
    }

    @Test
    public void startFromTheCachedLaunchOnlyWhileTheServerHoldsIt() throws Exception {
        assertTrue(CloudAppClient.start(null, session(false)));
        idleUntil(CloudAppClient::isPlaying);
        stopPlayer();
        // verified (0): the cached launch plays again without a new start
        CloudAppClient.start(null, session(false));
        idleUntil(() -> server.calls.contains("check_token_reconnect") && CloudAppClient.isPlaying());
        assertEquals(1, starts());
        // refused (1): the owner closed the room; its text is shown and no start follows
        CloudAppClient.roomClose();
        assertTrue(await("onHttpResponse").contains("roomClose"));
        // the account's only room is closed: calls that name no room are refused
        CloudAppClient.setKeepingTime(5, listener("afk"));
        assertTrue(await("afk").startsWith("afk error"));
        Bundle shot = user(SECRET);
        shot.putString("screenshot_callback_url", "http://127.0.0.1/shot");
        CloudAppClient.notifyScreenshot(shot, listener("shot"));
        assertTrue(await("shot").startsWith("shot error"));
        stopPlayer();
        CloudAppClient.start(null, session(false));
        assertTrue(await(e -> e.contains("5021200")).contains("The room was closed."));
        assertEquals(1, starts());
        stopPlayer();
        // told once: the phone's next start is no relaunch of the closed room, it plays in a new one
        CloudAppClient.start(null, session(false));
        idleUntil(() -> starts() == 2 && CloudAppClient.isPlaying());
        stopPlayer();
        // unknown (-1): a server that lost the launch; a regular start follows
        server.stop();
        server = null;
        startServer();
        CloudAppClient.start(null, session(false));
        idleUntil(() -> server.calls.contains("start") && CloudAppClient.isPlaying());
        int verify = server.calls.indexOf("check_token_reconnect");
        assertTrue(server.calls.toString(), verify >= 0 && verify < server.calls.indexOf("start"));
        // another account's token does not resume this account's room: that account starts one of its own
        stopPlayer();
        Bundle other = other();
        other.putBoolean("useQueue", false);
        CloudAppClient.start(null, other);
        idleUntil(() -> starts() == 2 && CloudAppClient.isPlaying());
    }

    @Test
    public void cachedLaunchTakesTheCurrentLaunchsFlags() throws Exception {
        assertTrue(CloudAppClient.start(null, session(false))); // the client's own player screen
        idleUntil(() -> server.calls.contains("record_codec")); // the stream's codec, after the screen was asked for
        stopPlayer();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // now the host shows the stream in its own fragment: the launch from the cache opens no player screen
        PlayerFragment fragment = new PlayerFragment();
        Robolectric.buildActivity(Activity.class).setup().get().getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        CloudAppClient.bindFragment(fragment);
        assertTrue(CloudAppClient.start(fragment, session(false)));
        idleUntil(() -> server.calls.contains("check_token_reconnect") && server.calls.lastIndexOf("record_codec") > server.calls.indexOf("check_token_reconnect"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void cachedLaunchIsNotResumedForAnUnknownAccountToken() throws Exception {
        assertTrue(CloudAppClient.start(null, session(false)));
        idleUntil(CloudAppClient::isPlaying);
        stopPlayer();
        // the verify call carries the start's account token, which the server does not know: the cached launch is refused
        Bundle stranger = session(false);
        stranger.putString("accessToken", "unknown-token-0123456789abcdefgh");
        CloudAppClient.start(null, stranger);
        await("onFailure");
        assertTrue(server.calls.contains("check_token_reconnect"));
        assertFalse(CloudAppClient.isPlaying());
    }

    @Test
    public void cancelShutsThePoolAndTheNextLaunchGetsAFreshOne() throws Exception {
        PlayerLauncher launcher = PlayerLauncher.getInstance();
        launcher.cancelLaunch();
        Bundle b = session(false);
        b.putString("method", "start");
        try {
            launcher.launch(b);
            fail("launched on a cancelled pool");
        } catch (RejectedExecutionException expected) {
        }
        assertTrue(CloudAppClient.start(null, session(false)));
        idleUntil(CloudAppClient::isPlaying);
    }

    @Test
    public void afkTimeFailureReachesTheListenerElseTheHost() throws Exception {
        CloudAppRequestManager.getRequest().putBundle(user(SECRET)); // no room: the server refuses
        PlayerLauncher.getInstance().setAfkTime(5, 0, listener("afk"));
        PlayerLauncher.getInstance().setAfkTime(5, 0, null);
        List<String> got = new ArrayList<>();
        while (got.size() < 2) {
            got.add(await(e -> e.startsWith("afk") || e.startsWith("onFailure")));
        }
        assertTrue(got.toString(), got.stream().anyMatch(e -> e.startsWith("afk error")));
        assertTrue(got.toString(), got.stream().anyMatch(e -> e.startsWith("onFailure [5021015")));
    }
}
