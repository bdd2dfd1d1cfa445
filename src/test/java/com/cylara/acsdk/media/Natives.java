package com.cylara.acsdk.media;

import com.cylara.acsdk.adapter.AcsBackend;
import com.cylara.utils.AppContext;

import org.robolectric.RuntimeEnvironment;

/** Test set-up: the stand-in native libraries (java.library.path) and the JNI backend. */
public final class Natives {
    public static void load() {
        com.cylara.acsdk.NativeLayerTest.loadNatives();
        com.cylara.acsdk.adapter.JniNative.initNatives();
        AppContext.init(RuntimeEnvironment.getApplication());
        AcsBackend.setFeatureMode(0);
    }

    /** A session with the stand-in remote device (the uplinks need one); stop() ends it. */
    public static void launch() throws InterruptedException {
        AcsBackend.initAll();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("address", "127.0.0.1");
        // the previous test's session may still be winding down
        for (int i = 0; !AcsBackend.getInstance().launch(bundle, null); i++) {
            if (i > 100) throw new IllegalStateException("no session");
            Thread.sleep(20);
        }
    }

    public static void stop() {
        AcsBackend.getInstance().stop(0, null);
    }

    /** Waits on the real clock while moving Robolectric's, which the handler threads' delays follow. */
    public static void await(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 10) {
            Thread.sleep(10);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }

    /** Robolectric's MediaCodec as an H.264 encoder that hands its input on, with a codec info. */
    public static void fakeAvcEncoder() {
        org.robolectric.shadows.ShadowMediaCodec.addEncoder("video/avc",
                new org.robolectric.shadows.ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        android.media.MediaFormat avc = android.media.MediaFormat.createVideoFormat("video/avc", 640, 480);
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder()
                .setName("fake.avc.encoder").setIsEncoder(true)
                .setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[]{android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build()).build());
    }
}
