package ixdevia.ixdevia.ixdevia;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.cylara.utils.BSLog;
import com.cylara.utils.CryptoUtils;

import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import ixdevia.ixdevia.sq.sqch.WsClient;
import stub.cloud.LftsServer;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before public void logs() {
        BSLog.init();
    }

    /** Uploads to the cloud peer over a WebSocket on 127.0.0.1, as the install upload does. */
    static class WsManager extends FileTransferManager {
        final CountDownLatch done = new CountDownLatch(1);
        String finishedExtra;
        final WsClient ws = new WsClient("lfts") {
            @Override protected void onBinary(ByteBuffer bytes) {
                dispatch(bytes);
            }
        };

        WsManager(File cacheDir) {
            super(RuntimeEnvironment.getApplication(), cacheDir, 600, 3000);
        }

        @Override public boolean sendBuffer(ByteBuffer buffer) {
            ws.sendBytes(buffer);
            return true;
        }

        @Override public void onFinish(String id, String filePath, String extra) {
            super.onFinish(id, filePath, extra);
            finishedExtra = extra;
            done.countDown();
        }
    }

    @Test
    public void uploadResumesWhereThePeerStoppedWithTheSavedExtra() throws Exception {
        byte[] data = new byte[100_000];
        new Random(1).nextBytes(data);
        File src = tmp.newFile("game.apk");
        Files.write(src.toPath(), data);
        LftsServer server = new LftsServer(0, tmp.newFolder("cloud"));
        server.start();
        assertTrue(server.started.await(5, SECONDS));
        // an earlier upload got 40000 bytes across and saved its state
        File remote = server.peer.fileFor(src.getPath());
        Files.write(remote.toPath(), Arrays.copyOf(data, 40_000));
        TransferPacket saved = new TransferPacket(src, "{\"k\":1}");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("lfts", 0);
        prefs.edit().putString(saved.id, saved.computeDigest()).commit();

        WsManager manager = new WsManager(tmp.newFolder("cache"));
        // signed as the install upload signs its connection
        manager.ws.connectWithQuery("ws://127.0.0.1:" + server.getPort(), java.util.Map.of("t", "1", "token", "abc", "sign", CryptoUtils.md5("1&abc&SIGN_SALT")));
        for (int i = 0; i < 500 && !manager.ws.isOpen(); i++) Thread.sleep(10);
        assertEquals(saved.id, manager.startUpload(src.getPath(), null, 80000));
        // chunks are paced on the (paused) system clock
        for (int i = 0; i < 2000 && !manager.done.await(5, java.util.concurrent.TimeUnit.MILLISECONDS); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }
        assertArrayEquals(data, Files.readAllBytes(remote.toPath()));
        assertEquals(60_000, server.peer.bytesReceived);
        assertEquals("{\"k\":1}", manager.finishedExtra);
        assertFalse(prefs.contains(saved.id));
        server.stop();
    }

    private static ByteBuffer packet(int type, long total, long offset, String id, String path, String extra, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(1024);
        b.putShort((short) type).putLong(total).putLong(offset);
        b.putShort((short) id.length()).put(id.getBytes()).putShort((short) path.length()).put(path.getBytes());
        if (extra != null) b.putShort((short) extra.length()).put(extra.getBytes());
        if (data != null) b.put(data);
        b.flip();
        return b;
    }

    private static String string(ByteBuffer b) {
        byte[] s = new byte[b.getShort()];
        b.get(s);
        return new String(s);
    }

    private static void header(ByteBuffer b, int type, long total, long offset, String id) {
        assertEquals(type, b.getShort());
        assertEquals(total, b.getLong());
        assertEquals(offset, b.getLong());
        assertEquals(id, string(b));
    }

    @Test
    public void wireFormatBothWays() throws Exception {
        BlockingQueue<ByteBuffer> sent = new LinkedBlockingQueue<>();
        File cache = tmp.newFolder("recv");
        FileTransferManager manager = new FileTransferManager(RuntimeEnvironment.getApplication(), cache, 600, 3000) {
            @Override public boolean sendBuffer(ByteBuffer buffer) {
                ByteBuffer copy = ByteBuffer.allocate(buffer.remaining());
                sent.add((ByteBuffer) copy.put(buffer).flip());
                return true;
            }
        };
        File src = tmp.newFile("a.bin");
        Files.write(src.toPath(), new byte[10]);
        String path = src.getPath();
        String id = manager.startUpload(path, null, 256);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest((path + ";10").getBytes())));
        assertTrue(md5.equalsIgnoreCase(id));

        ByteBuffer knock = sent.poll(5, SECONDS);
        header(knock, 301, 10, 0, id);
        assertEquals(path, string(knock));
        assertFalse(knock.hasRemaining());
        // the peer already holds all 10 bytes: the uploader ends at once, with no extra
        manager.dispatch(packet(302, 10, 10, id, path, null, null));
        ByteBuffer eof = sent.poll(5, SECONDS);
        header(eof, 305, 10, 10, id);
        assertEquals(path, string(eof));
        assertEquals(0, eof.getShort());

        // receiving: a path leaving the cache dir is refused with an error packet
        manager.dispatch(packet(301, 3, 0, "r1", "../out.txt", null, null));
        ByteBuffer error = sent.poll(5, SECONDS);
        header(error, 307, 3, 0, "r1");
        string(error);
        assertTrue(string(error).contains("invalid file path"));

        manager.dispatch(packet(301, 3, 0, "r2", "in/b.txt", null, null));
        header(sent.poll(5, SECONDS), 302, 3, 0, "r2");
        manager.dispatch(packet(303, 3, 0, "r2", "in/b.txt", null, "xyz".getBytes()));
        header(sent.poll(5, SECONDS), 304, 3, 3, "r2");
        String extra = "{\"fileMd5\":\"" + CryptoUtils.md5("xyz") + "\"}";
        manager.dispatch(packet(305, 3, 3, "r2", "in/b.txt", extra, null));
        ByteBuffer done = sent.poll(5, SECONDS);
        header(done, 306, 3, 3, "r2");
        string(done);
        assertEquals(extra, string(done));
        assertEquals("xyz", new String(Files.readAllBytes(new File(cache, "in/b.txt").toPath())));
    }
}
