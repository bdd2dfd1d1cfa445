/*
 * Stand-in for the cloud device's WebSocket endpoint on 127.0.0.1: binary frames go to an
 * LftsPeer and its answers go back as binary frames; a text frame is answered with the same
 * text. A connection must carry t, token and sign = md5(t&token&SIGN_SALT), else it is closed
 * with 4401; each accepted one gets a ping, which the client takes as "ready". secure() serves
 * TLS with the device's own key (made once with the JDK's keytool) and puts its certificate in the
 * key store the client reads: <configDir>/wss.p12, and the store the client already keeps.
 */
package stub.cloud;

import com.cylara.acsdk.adapter.JniNative;
import com.cylara.acsdk.core.AcsConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class LftsServer extends WebSocketServer {
    public final LftsPeer peer;
    /** Counted down once the server listens. */
    public final CountDownLatch started = new CountDownLatch(1);
    /** Query string of the last connection's request, e.g. "/?a=1". */
    public volatile String lastResource;
    private static final char[] PASSWORD = "KEYSTORE_PASSWORD".toCharArray();
    private static KeyStore deviceKey;

    public LftsServer(int port, File dir) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
        peer = new LftsPeer(dir);
    }

    /** Serves TLS with the device's key, whose certificate the client's key store then trusts. */
    public LftsServer secure() throws Exception {
        synchronized (LftsServer.class) {
            if (deviceKey == null) {
                File made = new File(System.getProperty("java.io.tmpdir"), "lfts-device-" + System.nanoTime() + ".p12");
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "device", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1",
                        "-ext", "SAN=ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12", "-keystore", made.getPath(),
                        "-storepass", new String(PASSWORD)).redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                deviceKey = KeyStore.getInstance("PKCS12");
                try (FileInputStream in = new FileInputStream(made)) {
                    deviceKey.load(in, PASSWORD);
                }
                made.delete();
            }
        }
        KeyStore client = JniNative.getKeyStore();
        client.setCertificateEntry("lfts-device", deviceKey.getCertificate("device"));
        try (FileOutputStream out = new FileOutputStream(AcsConfig.getKeyStoreSource())) {
            client.store(out, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(deviceKey, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
        return this;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        lastResource = handshake.getResourceDescriptor();
        try {
            Map<String, String> q = DeviceScreenServer.query(lastResource);
            String t = q.get("t"), token = q.get("token");
            if (t == null || token == null || !CloudServer.md5(t + "&" + token + "&SIGN_SALT").equalsIgnoreCase(q.get("sign"))) {
                conn.close(4401, "bad sign");
                return;
            }
        } catch (Exception e) {
            conn.close(1011, e.toString());
            return;
        }
        conn.sendPing();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        conn.send(message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        try {
            ByteBuffer answer = peer.handle(message);
            if (answer != null) {
                conn.send(answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
