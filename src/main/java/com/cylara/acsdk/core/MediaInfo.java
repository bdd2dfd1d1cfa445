package com.cylara.acsdk.core;

import android.os.Bundle;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Format of one track. codec: 31 AVC, 32 HEVC, 61 AAC, 62 Opus, 101 PCM. bitrate is in kbps.
 * Bundles use the field names as keys, plus "mime".
 */
public class MediaInfo {
    public int width;
    public int height;
    public int fps;
    public int bitrate;
    public int iframeInterval;
    public int profile;
    public int codec;
    public int sampleRate;
    public int channels;
    public int bitsPerSample;
    public int frameOrientation;
    public int orientation;

    private static final String[] ASPECT_NAMES = {"", "16:9", "18:9", "20:9", "1:1"};
    private static final int[] ASPECT_RATIOS = {0, 177, 200, 222, 100};

    public MediaInfo() {
    }

    /**
     * Reads the keys the bundle has for track type 1 (audio) or 2 (video); others stay.
     */
    public MediaInfo load(int type, Bundle b) {
        if (type == 2) {
            width = b.getInt("width", width);
            height = b.getInt("height", height);
            fps = b.getInt("fps", fps);
            iframeInterval = b.getInt("iframeInterval", iframeInterval);
            frameOrientation = b.getInt("frameOrientation", frameOrientation);
            orientation = b.getInt("orientation", orientation);
        } else {
            sampleRate = b.getInt("sampleRate", sampleRate);
            channels = b.getInt("channels", channels);
            bitsPerSample = b.getInt("bitsPerSample", bitsPerSample);
        }
        bitrate = b.getInt("bitrate", bitrate);
        profile = b.getInt("profile", profile);
        codec = b.getInt("codec", codecOf(b.getString("mime"), codec));
        return this;
    }

    public MediaInfo fromBundle(int type, Bundle b) {
        return load(type, b);
    }

    public MediaInfo readFrom(int type, Bundle b) {
        return load(type, b);
    }

    public MediaInfo withConfig(int type, Bundle b) {
        return load(type, b);
    }

    /**
     * The other side of a codec: same format as src; raw audio defaults to 16-bit samples.
     */
    public MediaInfo loadOutput(int type, MediaInfo src) {
        width = src.width;
        height = src.height;
        fps = src.fps;
        bitrate = src.bitrate;
        iframeInterval = src.iframeInterval;
        profile = src.profile;
        codec = src.codec;
        sampleRate = src.sampleRate;
        channels = src.channels;
        bitsPerSample = (type == 1 && src.bitsPerSample == 0) ? 16 : src.bitsPerSample;
        frameOrientation = src.frameOrientation;
        orientation = src.orientation;
        return this;
    }

    public MediaInfo fromInfo(int type, MediaInfo src) {
        return loadOutput(type, src);
    }

    public Bundle toBundle(int type, Bundle b) {
        if (type == 2) {
            b.putInt("width", width);
            b.putInt("height", height);
            b.putInt("fps", fps);
            b.putInt("iframeInterval", iframeInterval);
            b.putInt("frameOrientation", frameOrientation);
            b.putInt("orientation", orientation);
        } else {
            b.putInt("sampleRate", sampleRate);
            b.putInt("channels", channels);
            b.putInt("bitsPerSample", bitsPerSample);
        }
        b.putInt("bitrate", bitrate);
        b.putInt("profile", profile);
        b.putInt("codec", codec);
        String mime = mimeOf(codec);
        if (mime != null) {
            b.putString("mime", mime);
        }
        return b;
    }

    public Bundle writeTo(int type, Bundle b) {
        return toBundle(type, b);
    }

    private static String mimeOf(int codec) {
        switch (codec) {
            case 31: return "video/avc";
            case 32: return "video/hevc";
            case 61: return "audio/mp4a-latm";
            case 62: return "audio/opus";
            case 101: return "audio/raw";
            default: return null;
        }
    }

    private static int codecOf(String mime, int def) {
        for (int codec : new int[]{31, 32, 61, 62, 101}) {
            if (mimeOf(codec).equals(mime)) {
                return codec;
            }
        }
        return def;
    }

    /**
     * Opus identification header ("OpusHead", version 1, 312 samples pre-skip), as csd-0.
     */
    public static ByteBuffer buildOpusCsd0(int sampleRate, int channels) {
        ByteBuffer b = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
        b.put("OpusHead".getBytes()).put((byte) 1).put((byte) channels).putShort((short) 312)
                .putInt(sampleRate).putShort((short) 0).put((byte) 0);
        b.flip();
        return b;
    }

    /**
     * The pre-skip of csd-0 in nanoseconds (312 samples at 48 kHz), as csd-1.
     */
    public static ByteBuffer buildOpusCsd1() {
        ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
        b.putLong(312L * 1000000000L / 48000L).flip();
        return b;
    }

    /**
     * Width and height packed into one int, so 1280x720 and 720x1280 differ.
     */
    public static int sizeOf(int width, int height) {
        return (width << 16) | (height & 0xFFFF);
    }

    /**
     * 1 16:9, 2 18:9, 3 20:9, 4 1:1 (long side to short side); any other ratio gives it times
     * 100, e.g. 133 for 4:3.
     */
    public static int getAspect(int width, int height) {
        int ratio = Math.max(width, height) * 100 / Math.max(1, Math.min(width, height));
        for (int i = 1; i < ASPECT_RATIOS.length; i++) {
            if (Math.abs(ratio - ASPECT_RATIOS[i]) <= 2) {
                return i;
            }
        }
        return ratio;
    }

    public static String getAspectName(int aspect) {
        return aspect >= 0 && aspect < ASPECT_NAMES.length ? ASPECT_NAMES[aspect] : String.valueOf(aspect);
    }

    public static native void nativeClassInit();
}
