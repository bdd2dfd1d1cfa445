/*
 * Abstract codec-backed component that adds a MediaCodec slot, a 4096-byte direct buffer and a
 * FrameMonitor to the handler-thread component, plus static helpers shared by codec filters. Most
 * helpers wrap one lifecycle call on a MediaCodec, Camera, AudioRecord or Surface. They log the
 * call, time the slower ones in elapsed milliseconds, catch any Exception and report success as a
 * boolean, so a null argument or an illegal state gives false instead of a throw. The other
 * helpers copy output MediaFormat keys into FrameSample fields, find codec capabilities by MIME
 * type, and map between codec type numbers, MIME strings and buffer flags.
 */
package com.cylara.acsdk.media;

import android.hardware.Camera;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Surface;

import com.cylara.acsdk.core.FrameSample;
import com.cylara.utils.LogFacade;

import java.nio.ByteBuffer;

public abstract class CodecComponent extends HandlerComponent {
    /**
     * Each instance allocates one direct 4096-byte buffer at construction, and this class never
     * reallocates it.
     */
    public final ByteBuffer buffer = ByteBuffer.allocateDirect(4096);
    public final FrameMonitor track;
    public int mediaType;
    public MediaCodec codec;
    protected boolean endOfStream;

    public CodecComponent(String name, int type, Filter owner) {
        super(name, type, owner);
        // The monitor name is the component name prefixed with "a" for type 1 and with "v" for
        // every other type.
        track = new FrameMonitor((type == 1 ? "a" : "v") + name, type);
    }

    public static MediaCodec createDecoder(String mime) {
        MediaCodec codec = null;
        try {
            // If the codec cannot be created, the error is logged and null is returned instead of
            // a throw, so callers must check the result.
            codec = MediaCodec.createDecoderByType(mime);
            // codec.getName() exists only from API 18, so older devices log an empty name.
            LogFacade.logInfo("MCFilter", "createDecoderByType(" +
                    (Build.VERSION.SDK_INT < 18 ? "" : codec.getName()) +
                    ", " + mime + ") = " + codec);
        } catch (Exception e) {
            LogFacade.logError("MCFilter", e.toString());
            e.printStackTrace();
            return null;
        }
        return codec;
    }

    public static MediaCodec createEncoder(String mime) {
        MediaCodec codec = null;
        try {
            // Same null-on-failure contract as createDecoder, but it searches encoders for the
            // MIME type.
            codec = MediaCodec.createEncoderByType(mime);
            LogFacade.logInfo("MCFilter", "createEncoderByType(" +
                    (Build.VERSION.SDK_INT < 18 ? "" : codec.getName()) +
                    ", " + mime + ") = " + codec);
        } catch (Exception e) {
            LogFacade.logError("MCFilter", e.toString());
            e.printStackTrace();
            return null;
        }
        return codec;
    }

    public static boolean startCodec(String tag, MediaCodec codec) {
        boolean result;
        try {
            // Elapsed time comes from the monotonic clock, so changes to the wall clock do not
            // affect the logged duration.
            long t = SystemClock.elapsedRealtime();
            LogFacade.logInfo(tag, "codec.start()");
            codec.start();
            result = true;
            LogFacade.logInfo(tag, "codec.start(), t=" + (SystemClock.elapsedRealtime() - t));
        } catch (Exception e) {
            LogFacade.logError(tag, e.toString());
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static boolean releaseCodec(String tag, MediaCodec codec) {
        boolean result = false;
        try {
            long t = SystemClock.elapsedRealtime();
            LogFacade.logInfo(tag, "codec.release()");
            // A released MediaCodec cannot be used again, and this helper does not clear the
            // caller's reference.
            codec.release();
            LogFacade.logInfo(tag, "codec.release(), t=" + (SystemClock.elapsedRealtime() - t));
            result = true;
        } catch (Exception e) {
            LogFacade.logError(tag, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static boolean resetCodec(String tag, MediaCodec codec) {
        // MediaCodec.reset() exists only from API 21. Below that the codec is left untouched, and
        // false tells the caller that no reset happened.
        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        boolean result = false;
        try {
            long t = SystemClock.elapsedRealtime();
            LogFacade.logInfo(tag, "codec.reset()");
            codec.reset();
            LogFacade.logInfo(tag, "codec.reset(), t=" + (SystemClock.elapsedRealtime() - t));
            result = true;
        } catch (Exception e) {
            LogFacade.logError(tag, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static boolean flushCodec(String tag, MediaCodec codec) {
        boolean result = false;
        try {
            LogFacade.logInfo(tag, "codec.flush()");
            codec.flush();
            result = true;
        } catch (Exception e) {
            LogFacade.logError(tag, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static boolean stopCodec(String tag, MediaCodec codec) {
        boolean result = false;
        try {
            long t = SystemClock.elapsedRealtime();
            LogFacade.logInfo(tag, "codec.stop()");
            codec.stop();
            LogFacade.logInfo(tag, "codec.stop(), t=" + (SystemClock.elapsedRealtime() - t));
            result = true;
        } catch (Exception e) {
            LogFacade.logError(tag, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    protected String getMimeType() {
        // Reads the "mime" key from the bundle stored by configure. Before configure, config is
        // still null and this call throws.
        return config.getString("mime");
    }

    public static boolean stopCameraPreview(String tag, Camera camera) {
        boolean result = false;
        try {
            long t = SystemClock.elapsedRealtime();
            LogFacade.logInfo(tag, "camera.stopPreview()");
            camera.stopPreview();
            LogFacade.logInfo(tag, "camera.stopPreview(), t=" + (SystemClock.elapsedRealtime() - t));
            result = true;
        } catch (Exception e) {
            LogFacade.logError(tag, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static boolean setCodecParameters(String tag, MediaCodec codec, Bundle parameters) {
        boolean result = false;
        try {
            LogFacade.logInfo(tag, "codec.setParameters() " + parameters);
            codec.setParameters(parameters);
            result = true;
        } catch (Exception e) {
            LogFacade.logError(tag, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static boolean startCameraPreview(String tag, Camera camera) {
        boolean result = false;
        try {
            long t = SystemClock.elapsedRealtime();
            LogFacade.logInfo(tag, "camera.startPreview()");
            camera.startPreview();
            LogFacade.logInfo(tag, "camera.startPreview(), t=" + (SystemClock.elapsedRealtime() - t));
            result = true;
        } catch (Exception e) {
            LogFacade.logError(tag, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static boolean setCodecCallback(String tag, MediaCodec codec, MediaCodec.Callback callback) {
        boolean result = false;
        try {
            LogFacade.logInfo(tag, "codec.setCallback()");
            codec.setCallback(callback);
            result = true;
        } catch (Exception e) {
            LogFacade.logError(tag, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static boolean stopAudioRecording(String tag, AudioRecord audioRecord) {
        boolean result = false;
        try {
            long t = SystemClock.elapsedRealtime();
            LogFacade.logInfo(tag, "audioRecord.stop()");
            audioRecord.stop();
            LogFacade.logInfo(tag, "audioRecord.stop(), t=" + (SystemClock.elapsedRealtime() - t));
            result = true;
        } catch (Exception e) {
            LogFacade.logError(tag, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static boolean startAudioRecording(String tag, AudioRecord audioRecord) {
        boolean result = false;
        try {
            long t = SystemClock.elapsedRealtime();
            LogFacade.logInfo(tag, "audioRecord.startRecording()");
            audioRecord.startRecording();
            LogFacade.logInfo(tag, "audioRecord.startRecording(), t=" + (SystemClock.elapsedRealtime() - t));
            result = true;
        } catch (Exception e) {
            LogFacade.logError(tag, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static boolean releaseSurface(String tag, Surface surface) {
        boolean result = false;
        try {
            // A null or already invalid surface is skipped but still counts as success, so the
            // helper returns true unless release itself throws.
            if (surface != null && surface.isValid()) {
                LogFacade.logInfo(tag, "surface.release()");
                surface.release();
            }
            result = true;
        } catch (Exception e) {
            LogFacade.logError(tag, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static boolean releaseCamera(String tag, Camera camera) {
        boolean result = false;
        try {
            long t = SystemClock.elapsedRealtime();
            LogFacade.logInfo(tag, "camera.release()");
            camera.release();
            LogFacade.logInfo(tag, "camera.release(), t=" + (SystemClock.elapsedRealtime() - t));
            result = true;
        } catch (Exception e) {
            LogFacade.logError(tag, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static void fillVideoSample(MediaFormat fmt, FrameSample frame) {
        // Missing keys read as 0 through getIntOrZero, so an absent crop, stride or slice height
        // leaves the plain width and height in force.
        final int colorFormat = getIntOrZero(fmt, MediaFormat.KEY_COLOR_FORMAT);
        final int cropLeft = getIntOrZero(fmt, "crop-left");
        final int cropTop = getIntOrZero(fmt, "crop-top");
        final int cropRight = getIntOrZero(fmt, "crop-right");
        final int cropBottom = getIntOrZero(fmt, "crop-bottom");
        int sampleWidth = getIntOrZero(fmt, MediaFormat.KEY_WIDTH);
        int sampleHeight = getIntOrZero(fmt, MediaFormat.KEY_HEIGHT);
        final int strideWidth = getIntOrZero(fmt, "stride");
        final int strideHeight = getIntOrZero(fmt, "slice-height");

        // Crop edges are inclusive, hence the +1, and the cropped size is clamped to the reported
        // size. For width 1920 and height 1088 with crop 0..1919 by 0..1079, the sample becomes
        // 1920x1080.
        if (cropRight > cropLeft) {
            sampleWidth = Math.min(cropRight - cropLeft + 1, sampleWidth);
        }
        if (cropBottom > cropTop) {
            sampleHeight = Math.min(cropBottom - cropTop + 1, sampleHeight);
        }
        frame.trackId = 2;
        frame.width = sampleWidth;
        frame.height = sampleHeight;
        // The plane size is the larger of the visible size and the stride or slice height. With
        // stride 2048 and slice-height 1088, the example above gets a 2048x1088 plane while width
        // and height stay 1920x1080.
        frame.planeWidth = Math.max(sampleWidth, strideWidth);
        frame.planeHeight = Math.max(sampleHeight, strideHeight);
        // Only the planar and semi-planar YUV420 formats get their own frame types. Every other
        // color format, including a missing key read as 0, falls to 109.
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                frame.type = 106;
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                frame.type = 107;
                break;
            default:
                frame.type = 109;
                break;
        }
    }

    public static boolean releaseAudioRecord(String tag, AudioRecord audioRecord) {
        boolean result = false;
        try {
            long t = SystemClock.elapsedRealtime();
            LogFacade.logInfo(tag, "audioRecord.release()");
            audioRecord.release();
            LogFacade.logInfo(tag, "audioRecord.release(), t=" + (SystemClock.elapsedRealtime() - t));
            result = true;
        } catch (Exception e) {
            LogFacade.logError(tag, e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static MediaCodecInfo.CodecCapabilities findCodecCapabilities(String mime, boolean isEncoder) {
        // Below API 21 the codec list is walked through the static index API; from 21 on, a
        // MediaCodecList instance over ALL_CODECS is used. In both branches the first codec in
        // list order wins if its encoder flag matches and its supported types contain the exact
        // MIME string.
        if (Build.VERSION.SDK_INT < 21) {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo.isEncoder() != isEncoder) {
                    continue;
                }

                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equals(mime)) {
                        return codecInfo.getCapabilitiesForType(mime);
                    }
                }
            }
        } else {
            MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            MediaCodecInfo codecInfos[] = codecList.getCodecInfos();
            for (MediaCodecInfo codecInfo : codecInfos) {

                if (codecInfo.isEncoder() != isEncoder) {
                    continue;
                }

                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equals(mime)) {
                        return codecInfo.getCapabilitiesForType(mime);
                    }
                }
            }
        }
        // When no codec matches in either branch, the result is null.
        return null;
    }

    private static int getIntOrZero(MediaFormat fmt, String key) {
        // An absent key gives 0, so callers cannot tell a missing key from a stored zero.
        return fmt.containsKey(key) ? fmt.getInteger(key) : 0;
    }

    public static void fillAudioSample(MediaFormat fmt, FrameSample frame) {
        // Audio samples always get track 1 and frame type 101, while fillVideoSample sets track 2.
        // Sample rate and channel count fall back to 0 when the format lacks them.
        frame.trackId = 1;
        frame.type = 101;
        frame.sampleRate = getIntOrZero(fmt, MediaFormat.KEY_SAMPLE_RATE);
        frame.channels = getIntOrZero(fmt, MediaFormat.KEY_CHANNEL_COUNT);
    }

    public static int mediaTypeFromFlags(int flags) {
        int mediaType = 0;
        // Codec-config is tested first, so a buffer flagged as both config and sync frame maps to
        // 3. A sync frame alone maps to 1, and any other flags map to 0.
        if ((flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
            mediaType = 3;
        } else if ((flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == MediaCodec.BUFFER_FLAG_SYNC_FRAME) {
            mediaType = 1;
        }
        return mediaType;
    }

    public static String mimeFromCodecType(int codecType) {
        // Any codec type other than the four listed returns null.
        switch (codecType) {
            case 31:
                return "video/avc";
            case 61:
                return "audio/mp4a-latm";
            case 32:
                return "video/hevc";
            case 62:
                return "audio/opus";
        }
        return null;
    }

    public static int codecTypeFromFlag(int flag) {
        int type = 0;
        // Maps 3 to 2 and 1 to 1, the two nonzero values that mediaTypeFromFlags produces. Any
        // other flag gives 0.
        switch (flag) {
            case 3:
                type = 2;
                break;
            case 1:
                type = 1;
                break;
        }
        return type;
    }
}
