/*
 * Stand-in for the cloud device's WebSocket endpoint on 127.0.0.1: binary frames go to an
 * LftsPeer and its answers go back as binary frames; a text frame is answered with the same
 * text. Each new connection gets a ping, which the client takes as "ready".
 */
package stub.cloud;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class LftsServer extends WebSocketServer {
    public final LftsPeer peer;
    /** Counted down once the server listens. */
    public final CountDownLatch started = new CountDownLatch(1);
    /** Query string of the last connection's request, e.g. "/?a=1". */
    public volatile String lastResource;

    public LftsServer(int port, File dir) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
        peer = new LftsPeer(dir);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        lastResource = handshake.getResourceDescriptor();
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
