package com.zallevan.client;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.IRequestListener;
import com.cylara.utils.AppContext;
import com.cylara.utils.BSLog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;

import stub.cloud.CloudServer;

/** The cloud server stand-in on the port the resources name, a host account, and event queues. */
abstract class CloudTestSupport {
    static final String TOKEN = "host-token-0123456789abcdefghijk"; // 32 chars: also an AES key
    static final String SECRET = "host-secret";
    /** Host callbacks and request answers as "name arg1 arg2 ...". */
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    CloudServer server;

    void startServer() throws Exception {
        BSLog.init();
        AppContext.init(RuntimeEnvironment.getApplication());
        server = new CloudServer(18090).start();
        server.addAccount(TOKEN, SECRET);
        CloudAppClient.setCallBack((CloudAppClient.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CloudAppClient.Callback.class}, (p, m, args) -> {
                    events.add(m.getName() + (args == null ? "" : " " + Arrays.toString(args)));
                    return null;
                }));
    }

    static Bundle user(String secret) {
        Bundle b = new Bundle();
        b.putString("accessToken", TOKEN);
        b.putString("secretKey", secret);
        b.putString("userId", "user-1");
        b.putString("userPhoneId", "phone-1");
        b.putString("pkgName", "com.game");
        return b;
    }

    IRequestListener listener(String name) {
        return new IRequestListener() {
            public void onSuccess(String result) {
                events.add(name + " ok " + result);
            }

            public void onError(String error) {
                events.add(name + " error " + error);
            }
        };
    }

    /** Runs the main looper (and its clock) until an event matching the test arrives. */
    String await(Predicate<String> test) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (String e; (e = events.poll()) != null; ) {
                if (test.test(e)) {
                    return e;
                }
            }
            Thread.sleep(10);
        }
        assertNotNull("no matching event", null);
        return null;
    }

    /** Runs the main looper (and its clock) until the condition holds. */
    void idleUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    String await(String prefix) throws Exception {
        return await(e -> e.startsWith(prefix));
    }
}
