/*
 * Stand-in for the screenshot socket of cloud devices (multi-device view): a WebSocket server on
 * 127.0.0.1. A connection to /screenshot must carry a token the cloud server knows (an account's
 * access token) and a userPhoneId; it then gets the device's screen as one binary PNG frame, and
 * again on each {"action":"screenshot"}. An unknown token is closed with 4401. The cloud server's
 * room captures are the same PNG of the room's device.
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

    static Map<String, String> query(String resource) throws Exception {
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

    /** A small grey PNG (36 x 64) naming the device in a tEXt chunk (Title = userPhoneId). */
    static ByteBuffer screen(String userPhoneId) {
        int w = 36, h = 64;
        byte[] rows = new byte[h * (w + 1)];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = i % (w + 1) == 0 ? 0 : (byte) 0x80; // filter byte 0, then grey pixels
        }
        java.io.ByteArrayOutputStream idat = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream z = new java.util.zip.DeflaterOutputStream(idat)) {
            z.write(rows);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put(new byte[4]).array());
        chunk(png, "tEXt", ("Title\0" + userPhoneId).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return ByteBuffer.wrap(png.toByteArray());
    }

    private static void chunk(java.io.ByteArrayOutputStream png, String type, byte[] data) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        crc.update(data);
        ByteBuffer b = ByteBuffer.allocate(12 + data.length).putInt(data.length)
                .put(type.getBytes(java.nio.charset.StandardCharsets.US_ASCII)).put(data).putInt((int) crc.getValue());
        png.write(b.array(), 0, b.capacity());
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
