/*
 * Stand-in for the screenshot socket of cloud devices (multi-device view): a WebSocket server on
 * 127.0.0.1. A connection to /screenshot must carry a token the cloud server knows (an account's
 * access token) and a userPhoneId; it then gets the device's screen as one binary PNG frame, and
 * again on each {"action":"screenshot"}. An unknown token is closed with 4401.
 */
package stub.cloud;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class DeviceScreenServer extends WebSocketServer {
    /** Counted down once the server listens. */
    public final CountDownLatch started = new CountDownLatch(1);
    private final Predicate<String> knownToken;

    public DeviceScreenServer(int port, Predicate<String> knownToken) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
        this.knownToken = knownToken;
    }

    private static Map<String, String> query(String resource) throws Exception {
        Map<String, String> map = new HashMap<>();
        int q = resource.indexOf('?');
        for (String pair : q < 0 ? new String[0] : resource.substring(q + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    /** A small PNG naming the device: signature, then the device id as the rest of the frame. */
    private static ByteBuffer screen(String userPhoneId) {
        byte[] id = userPhoneId.getBytes();
        ByteBuffer png = ByteBuffer.allocate(8 + id.length);
        png.put(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}).put(id).flip();
        return png;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        try {
            Map<String, String> q = query(handshake.getResourceDescriptor());
            if (!handshake.getResourceDescriptor().startsWith("/screenshot") || !knownToken.test(q.get("token"))) {
                conn.close(4401, "auth failed");
                return;
            }
            conn.setAttachment(q.get("userPhoneId"));
            conn.send(screen(q.get("userPhoneId")));
        } catch (Exception e) {
            conn.close(1011, e.toString());
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        if (message.contains("\"screenshot\"")) {
            conn.send(screen(conn.<String>getAttachment()));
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
