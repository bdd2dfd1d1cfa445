/*
 * Adapts Java-WebSocket callbacks for one connection to the owning WsClient's flags and hooks.
 * Text frames are parsed as JSON and passed to onJsonMessage; text that is not JSON is logged and
 * dropped. On close, only the owner's current connection, or one whose field is already cleared,
 * resets the flags and calls onClosed. Every close then queues a DelayedCloseTask carrying this
 * connection's hash.
 */
package ixdevia.ixdevia.sq.sqch;

import com.cylara.utils.LogFacade;
import com.cylara.utils.TaskExecutor;

import java.net.URI;
import java.nio.ByteBuffer;

import org.json.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

class WsConnection extends WebSocketClient {
    /**
     * The owner whose open and notified flags this connection writes directly.
     */
    final WsClient client;

    WsConnection(WsClient client, URI uri) {
        super(uri);
        this.client = client;
    }

    /**
     * The resource descriptor is the request path plus query, which tells connections apart in the
     * logs.
     */
    private String logPrefix() {
        return "[" + getResourceDescriptor() + "]";
    }

    @Override
    public void onError(Exception ex) {
        LogFacade.logInfo(client.tag, logPrefix() + "[onError] " + ex.toString());
        ex.printStackTrace();
        // An error clears the flags but leaves the client field and onClosed to the close path.
        client.notified = false;
        client.open = false;
    }

    @Override
    public void onMessage(String message) {
        try {
            client.onJsonMessage(new JSONObject(message));
        } catch (Exception e) {
            LogFacade.logError(client.tag, e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogFacade.logInfo(client.tag, logPrefix() + "[onClose] " + code + "," + reason + "," + remote);
        // A connection that a newer one has replaced leaves the shared flags alone.
        if (client.client == this || client.client == null) {
            client.notified = false;
            client.open = false;

            client.onClosed(code, reason);
        }

        // release this connection on the task executor
        final int clientHash = hashCode();
        TaskExecutor.getInstance().execute(new DelayedCloseTask(this, clientHash));
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        client.onBinary(bytes);
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata frame) {
        client.onHandshake();
    }

    @Override
    public void onWebsocketCloseInitiated(WebSocket conn, int code, String reason) {
        super.onWebsocketCloseInitiated(conn, code, reason);
        client.onCloseCode(code);
    }

    @Override
    public void onOpen(ServerHandshake shakedata) {
        LogFacade.logInfo(client.tag, logPrefix() + "[onOpen]");
        // open is set before the hook runs, so onOpen already sees isOpen() return true.
        client.open = true;
        client.onOpen();
    }

    @Override
    public void onWebsocketPing(WebSocket conn, Framedata frame) {
        // Let the base class answer the ping before onReady runs.
        super.onWebsocketPing(conn, frame);
        // notified keeps onReady to one call per connection; open, close and error each reset it.
        if (client.open && !client.notified) {
            client.notified = true;
            client.onReady();
        }
    }
}
