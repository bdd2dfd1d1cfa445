/*
 * Static media helpers: they look up ADTS sample-rate indexes and write ADTS headers, pack display
 * size and orientation into long values, and build a view matrix for rotated video frames. The
 * class also declares native entry points and name lookups that turn rotation and orientation
 * codes into log strings.
 */
package com.cylara.acsdk.media;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.WindowManager;

import com.cylara.acsdk.core.MediaInfo;
import com.cylara.utils.AppContext;
import com.cylara.utils.LogFacade;
import com.cylara.utils.WindowManagerHelper;

import java.nio.ByteBuffer;

public class MediaHelper {
    private static final int[] sampleRates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350, 0, 0};

    public static int indexOfSampleRate(int sampleRate) {
        // Returns the first matching index, so 44100 gives 4. A rate not in the table gives 0, the
        // same index as 96000.
        for (int i = 0; i < sampleRates.length; i++) {
            if (sampleRates[i] == sampleRate) {
                return i;
            }
        }
        return 0;
    }

    /**
     * <p>orientation reported by configuration, rotation reported by display, display size.
     * <br>x = (orientation << 32) | (rotation << 40) | (width << 16) | height
     * </p>
     */
    protected static long getBaseDisplaySize() {
        Point dim = WindowManagerHelper.getBaseDisplaySize();
        Configuration config = AppContext.getContext().getResources().getConfiguration();
        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        // Width fills bits 16 to 31 and height fills bits 0 to 15 without masking, so a height
        // above 65535 would overlap the width bits.
        long lowPart = ((long) dim.x << 16) | dim.y;
        // Orientation starts at bit 32 and rotation at bit 40. A 1080x1920 portrait display at
        // rotation 0 packs as (1 << 32) | (1080 << 16) | 1920.
        long highPart = ((long) config.orientation << 32) | ((long) wm.getDefaultDisplay().getRotation() << 40);
        return highPart | lowPart;
    }

    /**
     * <br>x = (width << 16) | height
     */
    protected static long getInitialDisplaySize() {
        Point dim = WindowManagerHelper.getInitialDisplaySize();
        // The mask keeps only the low 32 bits, so 1080x1920 packs as 0x04380780, and a width above
        // 65535 loses its high bits.
        return (((long) dim.x << 16) | dim.y) & 0xffffffffL;
    }

    /**
     * Writes a 7-byte ADTS header into adtsHeader. Note the
     * packetLength must count in the ADTS header itself.
     */
    public static byte[] writeAdtsHeader(byte adtsHeader[], int profile, int sampleRateIndex, int channelCount, int packetLength) {
        // syncword (high bits)
        adtsHeader[0] = (byte) 0xff;
        // syncword (low bits), MPEG-4, layer 0, protection_absent
        adtsHeader[1] = (byte) 0xF1;
        // profile, sampling_frequency_index, private_bit, channel_configuration (high bit)
        adtsHeader[2] = (byte) (((profile - 1) << 6) + (sampleRateIndex << 2)
                + (channelCount >> 2));

        // channel_configuration (low bits), frame length (high bits)
        adtsHeader[3] = (byte) (((channelCount & 3) << 6) + (packetLength >> 11));

        // frame length (middle bits)
        adtsHeader[4] = (byte) ((packetLength & 0x7FF) >> 3);

        // frame length (low bits), buffer fullness (high bits)
        adtsHeader[5] = (byte) (((packetLength & 7) << 5) + 31);
        // buffer fullness (low bits), one raw data block
        adtsHeader[6] = (byte) 252;

        // The array must hold at least 7 bytes; it is filled in place and returned. For profile 2,
        // sample-rate index 4 and 2 channels, byte 2 is 0x50, and a packetLength of 371 gives
        // bytes 3 to 5 as 0x80, 0x2E and 0x7F.
        return adtsHeader;
    }

    public static Matrix computeRotationMatrix(MediaInfo info, boolean encoding, int viewWidth, int viewHeight) {
        Matrix matrix = new Matrix();
        int rad, w, h;

        w = info.width;
        h = info.height;
        // When encoding, a portrait frame is turned 270 degrees unless the display is also
        // portrait, and a landscape frame is turned 90 degrees unless the display is landscape. A
        // frame orientation that is neither reorders width and height so the long side follows the
        // display orientation, and applies no rotation.
        if (encoding) {
            if (isPortraitOrientation(info.frameOrientation)) {
                rad = isPortraitOrientation(info.orientation) ? 0 : 270;
            } else if (isLandscapeOrientation(info.frameOrientation)) {
                rad = isLandscapeOrientation(info.orientation) ? 0 : 90;
            } else {
                w = isLandscapeOrientation(info.orientation) ? Math.max(info.width, info.height) : Math.min(info.width, info.height);
                h = isLandscapeOrientation(info.orientation) ? Math.min(info.width, info.height) : Math.max(info.width, info.height);
                rad = 0;
            }
        } else {
            // When decoding, the display orientation matters only for a frame of undefined
            // orientation. Portrait frames get 0 and landscape frames 90; other frames get 90 on a
            // landscape display and 0 otherwise.
            if (isPortraitOrientation(info.frameOrientation)) {
                rad = 0;
            } else if (isLandscapeOrientation(info.frameOrientation)) {
                rad = 90;
            } else {
                w = isLandscapeOrientation(info.orientation) ? Math.max(info.width, info.height) : Math.min(info.width, info.height);
                h = isLandscapeOrientation(info.orientation) ? Math.min(info.width, info.height) : Math.max(info.width, info.height);
                rad = isLandscapeOrientation(info.orientation) ? 90 : 0;
            }
        }

        LogFacade.logFormat("MediaHelper", "view=%d,%d, frame=%d,%d,%d,%d, rotationDegree=%d",
                viewWidth, viewHeight, w, h, info.frameOrientation, info.orientation, rad);
        RectF size = new RectF(0, 0, w, h);
        RectF bounds = new RectF(0, 0, viewWidth, viewHeight);
        RectF bak = new RectF(bounds);

        // Rotating the view bounds about the view centre gives the rotated footprint: a 1080x1920
        // view at 90 degrees becomes (-420,420)-(1500,1500). The next steps fit the frame
        // rectangle into that footprint, map the original view rectangle onto the result, and
        // rotate again about the same centre. The transformed view rectangle, once rotated, covers
        // the view bounds again.
        matrix.postRotate(rad, viewWidth >> 1, viewHeight >> 1);
        matrix.mapRect(bounds);
        matrix.setRectToRect(size, bounds, Matrix.ScaleToFit.FILL);
        matrix.mapRect(size);
        matrix.setRectToRect(bak, size, Matrix.ScaleToFit.FILL);
        matrix.postRotate(rad, viewWidth >> 1, viewHeight >> 1);
        return matrix;
    }

    public static native void nativeClassInit();

    public static native int nativeStereoToMono(ByteBuffer in);

    public static native int nativeGetTexRotation(MediaInfo info, int width, int height);

    public static native int nativeGetTexRotation2(int p0, int p1, int p2);

    public static native int nativeGetActivityOrientation(int rotation, int defOrientation);

    public static native int nativeGetCodecRotation(MediaInfo info, int width, boolean normal);

    public static native void nativeConfigVideoDecoder(MediaCodec codec, MediaFormat format,
                                                       Surface surface, int matrixId);

    public static String rotationName(int rotation) {
        // Codes 0 to 3 match Surface.ROTATION_0 through ROTATION_270.
        switch (rotation) {
            case 0:
                return "ROTATION_0";
            case 1:
                return "ROTATION_90";
            case 2:
                return "ROTATION_180";
            case 3:
                return "ROTATION_270";
            default:
                return "ROTATION_UNKNOWN";
        }
    }

    public static String screenRotationName(int screenOrientation) {
        // Codes follow the ActivityInfo screen orientation values: 0 landscape, 1 portrait, 8
        // reverse landscape and 9 reverse portrait.
        switch (screenOrientation) {
            case 0:
                return "SCREEN_LANDSCAPE";
            case 1:
                return "SCREEN_PORTRAIT";
            case 8:
                return "SCREEN_REVERSE_LANDSCAPE";
            case 9:
                return "SCREEN_REVERSE_PORTRAIT";
            default:
                return "SCREEN_UNKNOWN";
        }
    }

    public static boolean isLandscapeOrientation(int orientation) {
        // Only ORIENTATION_LANDSCAPE counts here. Any other value is neither landscape nor
        // portrait, which sends computeRotationMatrix into its branch that reorders width and
        // height.
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortraitOrientation(int orientation) {
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static String orientationName(int orientation) {
        switch (orientation) {
            // ORIENTATION_UNDEFINED is reported under the label "ORIENTATION_NORMAL".
            case Configuration.ORIENTATION_UNDEFINED:
                return "ORIENTATION_NORMAL";
            case Configuration.ORIENTATION_LANDSCAPE:
                return "ORIENTATION_LANDSCAPE";
            case Configuration.ORIENTATION_PORTRAIT:
                return "ORIENTATION_PORTRAIT";
            default:
                return "ORIENTATION_UNKNOWN";
        }
    }

    public static String glProgRotationName(int gloglProgRotation) {
        // The 270 label belongs to code 4, while code 3 and any other unlisted value give
        // "ROTATION_UNKNOWN".
        switch (gloglProgRotation) {
            case 0:
                return "GLPROG_ROTATION_0";
            case 1:
                return "GLPROG_ROTATION_90";
            case 2:
                return "GLPROG_ROTATION_180";
            case 4:
                return "GLPROG_ROTATION_270";
            default:
                return "ROTATION_UNKNOWN";
        }
    }
}
