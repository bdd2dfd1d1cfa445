package com.cylara.acsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.core.AcsConfig;
import com.cylara.acsdk.libyuv.LibYUV;
import com.cylara.acsdk.libyuv.YuvFrameConverter;
import com.cylara.acsdk.license.License;
import com.cylara.acsdk.vfs.VFS;
import com.cylara.utils.BSLog;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs of the native player layer that run on their own, over the stand-in libraries.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeLayerTest {

    /** Loads the stand-in libraries as JniNative does (java.library.path points at them). */
    public static void loadNatives() {
        BSLog.init();
        for (String name : new String[]{"vfs", "boundscheck", "acsdk-framework", "acsdk-consumer",
                "acsdk-shared", "acsplayer"}) {
            System.loadLibrary(name);
        }
    }

    @Before
    public void setUp() {
        loadNatives();
    }

    @Test
    public void configIsWrittenReadAndLoadedFromRemote() throws Exception {
        AcsConfigEx.setConfig("useHEVC", true);
        AcsConfigEx.setConfig("enableVideoPerf", 3);
        AcsConfigEx.setConfig("boxid", "box-1");
        assertEquals(3, AcsConfigEx.readConfig("enableVideoPerf"));
        assertEquals("box-1", AcsConfigEx.readConfig("boxid"));
        assertEquals(32, AcsConfig.nativeReadInt(1, "vcodec"));
        AcsConfigEx.setSockType(2, 1);
        AcsConfigEx.setAddresses(new String[]{"10.0.0.1", "127.0.0.1"});
        assertEquals(1, AcsConfigEx.readNetwork().videoSockType);
        assertEquals("1", AcsConfigEx.readNetwork().vSockType);

        List<String> queries = new ArrayList<>();
        String[] body = {"{\"data\":{\"platform\":\"p1\",\"env\":\"test\",\"resUrl\":\"http://127.0.0.1/res\"}}"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] bytes = body[0].getBytes();
            exchange.sendResponseHeaders(body[0].isEmpty() ? 500 : 200, bytes.length > 0 ? bytes.length : -1);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/config";
            assertTrue(AcsConfigEx.loadRemoteConfig(url, 2000));
            assertTrue(queries.get(0).matches("serial=[^&]*&t=\\d+&sign=[0-9a-f]{32}"));
            assertEquals("p1", AcsConfig.nativeCacheGet("platform"));
            assertEquals("http://127.0.0.1/res", AcsConfig.nativeCacheGet("resUrl"));

            body[0] = "{\"data\":{\"platform\":\"p2\"}}";
            assertFalse(AcsConfigEx.loadRemoteConfig(url, 2000));
            assertEquals("p2", AcsConfig.nativeCacheGet("platform"));
            body[0] = "";
            assertFalse(AcsConfigEx.loadRemoteConfig(url, 2000));
            assertFalse(AcsConfigEx.loadRemoteConfig("", 2000));
            assertEquals("test", AcsConfig.nativeCacheGet("env"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void yuvFramesAreConvertedRotatedAndScaled() {
        // 4x2 NV21: Y 0..7, then V,U pairs (200,50), (210,60)
        ByteBuffer src = ByteBuffer.allocateDirect(12);
        src.put(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, (byte) 200, 50, (byte) 210, 60}).flip();
        ByteBuffer dst = ByteBuffer.allocateDirect(12);
        YuvFrameConverter converter = new YuvFrameConverter();
        converter.setSource(LibYUV.FOURCC_NV21, 4, 2);
        converter.setTarget(LibYUV.FOURCC_NV12, 2, 4);
        ByteBuffer out = converter.convert(src, dst, 90);
        byte[] bytes = new byte[12];
        out.get(bytes);
        // turned 90 degrees clockwise: row r of the result is column r of the source, bottom up
        assertArrayEquals(new byte[]{4, 0, 5, 1, 6, 2, 7, 3, 50, (byte) 200, 60, (byte) 210}, bytes);

        ByteBuffer flat = ByteBuffer.allocateDirect(96);
        for (int i = 0; i < 96; i++) flat.put((byte) (i < 64 ? 100 : 30));
        flat.flip();
        converter = new YuvFrameConverter(); // its buffers keep the size of the first frame
        converter.setSource(LibYUV.FOURCC_NV12, 8, 8);
        converter.setTarget(LibYUV.FOURCC_I420, 4, 4);
        ByteBuffer small = converter.convert(flat, ByteBuffer.allocateDirect(96), 0);
        assertEquals(24, small.remaining());
        for (int i = 0; i < 24; i++) assertEquals(i < 16 ? 100 : 30, small.get(i));
        assertTrue(LibYUV.version() > 0);
    }

    static final class AppLicense extends License {
        static boolean check() {
            return cs("key", "secret", "app", Long.MAX_VALUE);
        }

        static byte[] encrypt(byte[] data) {
            return et(data);
        }
    }

    @Test
    public void licenceCheckRefuses() {
        assertFalse(AppLicense.check());
        assertNull(AppLicense.encrypt(new byte[]{1, 2, 3}));
    }

    @Test
    public void vfsUnpacksAndLoadsPackedLibraries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Field f = VFS.class.getDeclaredField("cacheFileName");
        f.setAccessible(true);
        String packed = (String) f.get(null);
        File location = new File(context.getFilesDir(), "libs");
        File abi = new File(location, "abi");
        assertTrue(abi.mkdirs());
        File lib = new File(System.getProperty("java.library.path"), "libboundscheck.so");
        Files.copy(lib.toPath(), new File(abi, "libboundscheck.so").toPath());
        Process tar = new ProcessBuilder("tar", "--format=ustar", "-cf", packed, "abi/libboundscheck.so")
                .directory(location).start();
        assertEquals(0, tar.waitFor());
        new File(abi, "libboundscheck.so").delete();
        abi.delete();

        String[] libs = {"abi/libboundscheck.so"};
        VFS.extractFromCache(context, libs, location, false);
        assertArrayEquals(Files.readAllBytes(lib.toPath()),
                Files.readAllBytes(new File(location, "libboundscheck.so").toPath()));
        assertEquals(0, context.getCacheDir().list().length); // the work copy is gone

        // the archive as the app's asset for an ABI: loading from it leaves no copy in the cache
        File apk = new File(location, "assets.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/abi/" + packed));
            zip.write(Files.readAllBytes(new File(location, packed).toPath()));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        VFS.loadWithSubdir(new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        }, libs, "abi", false);
        assertEquals(0, context.getCacheDir().list().length);

        VFS.loadLibraries(location, libs, false);
        try {
            VFS.loadLibraries(location, new String[]{"abi/libmissing.so"}, false);
            fail();
        } catch (UnsatisfiedLinkError expected) {
        }
        VFS.extractForCurrentAbi(context, libs, new File(context.getFilesDir(), "none"), false);
        assertFalse(new File(context.getFilesDir(), "none").exists()); // no packed asset in the app
    }
}
