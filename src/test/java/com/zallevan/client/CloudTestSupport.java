package com.zallevan.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.IRequestListener;
import com.zallevan.client.player.PlayerService;
import com.cylara.acsdk.adapter.AcsPlayer;
import com.cylara.utils.AppContext;
import com.cylara.utils.BSLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import stub.cloud.CloudServer;

/** The cloud server stand-in on the port the resources name, a host account, and event queues. */
public abstract class CloudTestSupport {
    protected static final String TOKEN = "host-token-0123456789abcdefghijk"; // 32 chars: also an AES key
    protected static final String SECRET = "host-secret";
    /** A second account the server knows (same secret). */
    protected static final String OTHER = "other-token-0123456789abcdefghij";
    /** Waiting on it pauses in real time (Robolectric runs Thread.sleep on its fake clock). */
    private static final BlockingQueue<Object> PAUSE = new LinkedBlockingQueue<>();
    /** Host callbacks and request answers as "name arg1 arg2 ...". */
    protected final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    protected CloudServer server;
    protected final CloudAppClient.Callback callback = (CloudAppClient.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{CloudAppClient.Callback.class}, (p, m, args) -> {
                events.add(m.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                return null;
            });

    protected void startServer() throws Exception {
        BSLog.init();
        AppContext.init(RuntimeEnvironment.getApplication());
        // the port is the one the resources name; another test run on this machine may hold it a while
        for (int i = 0; server == null; i++) {
            try {
                server = new CloudServer(18090).start();
            } catch (java.net.BindException e) {
                if (i > 240) {
                    throw e;
                }
                PAUSE.poll(500, TimeUnit.MILLISECONDS);
            }
        }
        server.addAccount(TOKEN, SECRET);
        server.addAccount(OTHER, SECRET);
        CloudAppClient.setCallBack(callback);
        hostDecoders();
    }

    /** The video decoders the host's Robolectric needs (its MediaCodec has none): they pass the stream on. */
    public static void hostDecoders() {
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(1 << 18, 1 << 18, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder("video/avc", copy);
        ShadowMediaCodec.addDecoder("video/hevc", copy);
    }

    /** The "data" object of a request answer event ("name ok {...}"). */
    static JSONObject data(String event) throws Exception {
        return new JSONObject(event.substring(event.indexOf('{'))).getJSONObject("data");
    }

    protected static Bundle user(String secret) {
        Bundle b = new Bundle();
        b.putString("accessToken", TOKEN);
        b.putString("secretKey", secret);
        b.putString("userId", "user-1");
        b.putString("userPhoneId", "phone-1");
        b.putString("pkgName", "com.game");
        return b;
    }

    /** The second account's user bundle. */
    protected static Bundle other() {
        Bundle b = user(SECRET);
        b.putString("accessToken", OTHER);
        return b;
    }

    /** A session of the host account; without the queue it streams at once. */
    protected static Bundle session(boolean useQueue) {
        Bundle b = user(SECRET);
        b.putBoolean("useQueue", useQueue);
        return b;
    }

    /** A player-core status as the natives report it. */
    public static AcsPlayer.AcsArgs status(int code, String msg) {
        AcsPlayer.AcsArgs args = new AcsPlayer.AcsArgs();
        args.code = code;
        args.msg = msg;
        return args;
    }

    /** Stops the session and runs the main looper until the player is idle. */
    protected void stopPlayer() throws Exception {
        CloudAppClient.stop();
        idleUntil(() -> PlayerService.getInstance().isIdle());
    }

    /** Stops the session and the server; the next init in this process (another test class, its own server) runs the first-init steps again. */
    protected void stopClient() throws Exception {
        stopPlayer();
        server.stop();
        Field once = CloudAppClient.class.getDeclaredField("mInitOnce");
        once.setAccessible(true);
        once.set(null, false);
    }

    protected IRequestListener listener(String name) {
        return new IRequestListener() {
            public void onSuccess(String result) {
                events.add(name + " ok " + result);
            }

            public void onError(String error) {
                events.add(name + " error " + error);
            }
        };
    }

    /** Runs the main looper (and its clock) until an event matching the test arrives (up to about two minutes). */
    protected String await(Predicate<String> test) throws Exception {
        for (int i = 0; i < 6000; i++) { // about two minutes; the clocks are Robolectric's
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (String e; (e = events.poll()) != null; ) {
                if (test.test(e)) {
                    return e;
                }
            }
            PAUSE.poll(20, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no matching event", null);
        return null;
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    protected void idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            PAUSE.poll(20, TimeUnit.MILLISECONDS);
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    /** The next started activity of that class (others started meanwhile are passed over). */
    Intent awaitStarted(Class<?> activity) throws Exception {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = activity.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected String await(String prefix) throws Exception {
        return await(e -> e.startsWith(prefix));
    }
}
