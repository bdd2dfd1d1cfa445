/*
 * Wraps a Java-WebSocket client behind a small API: build a URL with encoded query parameters,
 * open a WsConnection with optional TLS from a key store, send text or bytes, and close.
 * WsConnection receives the library callbacks, updates the open and notified flags here, and
 * forwards to the empty protected hooks that subclasses override. open turns true on the open
 * callback, and onReady fires once per connection on the first ping after opening. openSocket and
 * closeClient both synchronize on this instance. A connection's hashCode identifies it, so a late
 * close task cannot close a newer one. connectWithQuery does nothing while a client exists, so the
 * old one must be closed first.
 */
package ixdevia.ixdevia.sq.sqch;

import com.cylara.utils.LogFacade;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

import org.java_websocket.client.WebSocketClient;

/**
 * WebSocket client wrapper, subclasses override the callback hooks.
 */

public class WsClient {
    /**
     * Used as the log tag for this client and its connections.
     */
    public final String tag;
    protected SSLContext sslContext;
    protected volatile boolean open,    // the connection is opened (WebSocket.onOpen() is called)
            notified;// the connection is opened, and notify `::onReady` callback.
    protected volatile WebSocketClient client;
    /**
     * Reset to 0 on every open and close; DelayedCloseTask sets it to ten seconds past
     * elapsedRealtime after it closes a connection.
     */
    protected long deadline; // close timestamp

    public WsClient(String t) {
        tag = t;
    }

    public WsClient() {
        this("WsClient");
    }

    /**
     * connect to specified websocket server.
     */
    public void connectWithQuery(String url, Map<String, String> query_params) {
        final StringBuilder sb = new StringBuilder(url);
        if (url.indexOf("/", 5) < 0)
            sb.append("/");
        if (query_params != null && !query_params.isEmpty()) {
            try {
                sb.append("?");
                for (String param : query_params.keySet()) {
                    sb.append(param);
                    sb.append("=");
                    sb.append(URLEncoder.encode(query_params.get(param), "UTF-8"));
                    sb.append("&");
                }
                // Drops the trailing "&" left by the loop, e.g. "?a=1&b=2&" becomes "?a=1&b=2".
                sb.deleteCharAt(sb.length() - 1);
            } catch (Exception e) {
                LogFacade.logError(tag, e.toString());
                e.printStackTrace();
            }
        }
        // check if the connection is already created.
        if (null == client) {
            openSocket(sb.toString());
        }
    }

    /**
     * use this function to setup SSLContext.
     */
    public void setKeyStore(KeyStore keyStore, String password) {
        // The same key store supplies both the client key and the trusted certificates; a null
        // store or any failure clears sslContext, and later connections then use the default
        // socket factory.
        try {
            if (null == keyStore) {
                sslContext = null;
                return;
            }

            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password.toCharArray());

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        } catch (Exception e) {
            LogFacade.logError(tag, e.toString());
            e.printStackTrace();

            sslContext = null;
        }
    }

    /**
     * check if the connection is opened.
     */
    public final boolean isOpen() {
        return open;
    }

    /**
     * send binary message to ws server.
     */
    public void sendBytes(final ByteBuffer bytes) {
        // Copies the volatile field once so a concurrent close that nulls it between the check and
        // the send cannot cause a NullPointerException.
        final WebSocketClient current = client;
        if (null != current)
            current.send(bytes);
    }

    /**
     * send text message to ws server.
     */
    public void sendText(final String text) {
        final WebSocketClient current = client;
        if (null != current)
            current.send(text);
    }

    /**
     * close the connection.
     *
     * @param millis timeout millis in milliseconds.
     */
    public void closeWithTimeout(final long millis) {
        // A client id of -1 matches any connection.
        closeClient(millis, -1);
    }

    private void openSocket(String url) {
        synchronized (this) {
            // Flags are reset before the new connection exists, so callbacks from it start from a
            // clean state.
            notified = false;
            open = false;
            deadline = 0;
            try {
                LogFacade.logInfo(tag, "wsOpen(" + url + ")");
                // The new connection's hashCode later identifies it to closeClient through
                // DelayedCloseTask.
                client = new WsConnection(this, new URI(url));
                client.setReuseAddr(true);
                final SSLContext context = sslContext;
                if (null != context) {
                    client.setSocketFactory(context.getSocketFactory());
                }
                LogFacade.logInfo(tag, "client.connect() " + client.hashCode());
                // connect() returns at once; the handshake completes on the library's thread and
                // ends in WsConnection.onOpen or onError.
                client.connect();
            } catch (Exception e) {
                LogFacade.logError(tag, e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs once per connection, on the first ping after the connection has opened.
     */
    protected void onReady() {

    }

    protected void onOpen() {

    }

    protected void onClosed(int code, String reason) {

    }

    protected void onBinary(ByteBuffer bytes) {

    }

    protected void onJsonMessage(JSONObject json) {

    }

    /**
     * Despite the name, WsConnection calls this on every pong frame.
     */
    protected void onHandshake() {

    }

    protected void onCloseCode(int code) {

    }

    // Waits up to timeoutMillis for the closing handshake to finish.
    private static boolean awaitClosed(WebSocketClient ws, long timeoutMillis) throws InterruptedException {
        // Polls every 10 ms using wall-clock time until the socket reports closed or the timeout
        // passes.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!ws.isClosed() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return ws.isClosed();
    }

    /**
     * A negative clientId closes any client. Otherwise only the client whose hashCode matches is
     * closed, so a late task from an old connection leaves a newer one open, flags included.
     */
    boolean closeClient(long timeoutMillis, int clientId) {
        synchronized (this) {
            if (null == client) return false;
            if (clientId < 0 || clientId == client.hashCode()) {
                notified = false;
                open = false;
                deadline = 0;
                try {
                    // A zero timeout sends the close frame without waiting; DelayedCloseTask uses
                    // this path.
                    if (0 == timeoutMillis) {
                        LogFacade.logInfo(tag, "client.close() -1");
                        client.close();
                        LogFacade.logInfo(tag, "client.close() -2");
                    } else {
                        LogFacade.logInfo(tag, "client.closeBlocking() -1");
                        // Starts the closing handshake, waits up to the timeout, and drops the
                        // connection outright if it still has not closed.
                        client.close();
                        boolean closed = awaitClosed(client, timeoutMillis);
                        LogFacade.logInfo(tag, "client.closeBlocking() -2");
                        if (!closed) {
                            LogFacade.logInfo(tag, "client.closeConnection() -1");
                            client.closeConnection(1000, "");
                            LogFacade.logInfo(tag, "client.closeConnection() -2");
                        }
                    }
                } catch (Exception e) {
                    LogFacade.logError(tag, e.toString());
                    e.printStackTrace();
                    // Returns false on error, but finally still clears the field, so the failed
                    // connection is released either way.
                    return false;
                } finally {
                    // Clearing the field in every matching path lets the next connectWithQuery
                    // open a fresh connection.
                    client = null;
                }
                return true;
            } else {
                return false;
            }
        }
    }
}
