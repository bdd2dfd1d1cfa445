/*
 * Turns one YUV frame into another format and size by a fixed pipeline: bring the source to I420,
 * rotate when source and target orientations differ, scale when sizes still differ, then copy into
 * the caller's buffer in the target layout. convert reads formats, as LibYUV FOURCC codes, and
 * sizes that setSource and setTarget must supply first. Three direct scratch buffers persist
 * across calls and grow only when a larger frame needs them.
 */
package com.cylara.acsdk.libyuv;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;

import java.nio.ByteBuffer;

/**
 * Converts input YUV frame to byte buffer of target format
 */

public final class YuvFrameConverter {

    /**
     * The source format is compared with LibYUV FOURCC codes; an unmatched value, such as I420,
     * passes through unconverted.
     */
    private int srcWidth;
    private int srcHeight;
    private int srcFormat;

    // Target format
    private int dstFormat;

    // Target size
    private int dstWidth;
    private int dstHeight;

    // yuv Scale buffer
    private ByteBuffer scaleBuffer;

    // yuv 420 family -> I420
    private ByteBuffer convertBuffer;

    // yuv rotate buffer
    private ByteBuffer rotateBuffer;


    /**
     * Maps the MediaCodec planar and semi-planar constants to I420 and NV12; any other value
     * throws RuntimeException.
     */
    public static int mapYuv420FamilyFormat(int yuvFormat) {
        switch (yuvFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                return LibYUV.FOURCC_I420;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                return LibYUV.FOURCC_NV12;
            default:
                throw new RuntimeException("Not match any format");
        }
    }

    /**
     * Only camera NV21 and YV12 are mapped; any other ImageFormat throws RuntimeException.
     */
    public static int mapYuvFormatToLibYuv(int yuvFormat) {
        switch (yuvFormat) {
            case ImageFormat.NV21:
                return LibYUV.FOURCC_NV21;
            case ImageFormat.YV12:
                return LibYUV.FOURCC_YV12;
            default:
                throw new RuntimeException("Not match any format");
        }
    }

    // Buffers are sized to hold either a source or a target frame
    private ByteBuffer allocateOrClear(ByteBuffer buffer) {
        // The buffer is reallocated when the sizes set now need more than its capacity;
        // otherwise it is only cleared.
        final int size = Math.max(LibYUV.frameSize(srcWidth, srcHeight),
                LibYUV.frameSize(dstWidth, dstHeight));
        // The size is the larger of the source and target frames: 1280x720 and 640x480 give
        // max(1382400, 460800) = 1382400. clear resets position and limit but keeps the old bytes.
        if (buffer == null || buffer.capacity() < size) {
            buffer = ByteBuffer.allocateDirect(size);
        }
        buffer.clear();
        return buffer;
    }

    /**
     * Set target format and size
     */
    public void setTarget(int dstFormat, int dstWidth, int dstHeight) {
        this.dstFormat = dstFormat;
        this.dstWidth = dstWidth;
        this.dstHeight = dstHeight;
    }

    /**
     * Convert src buffer and put to dst buffer with target format
     */
    public ByteBuffer convert(ByteBuffer src, ByteBuffer dst, int rotFmt) {
        src = toI420Planar(src, srcFormat, srcWidth, srcHeight);

        int curWidth = srcWidth;
        int curHeight = srcHeight;

        // rotate
        if ((srcWidth > srcHeight && dstWidth < dstHeight) ||
                (srcWidth < srcHeight && dstWidth > dstHeight)) {
            rotateBuffer = allocateOrClear(rotateBuffer);
            // rotFmt is passed through as the rotation in degrees, and the output takes the
            // swapped size.
            LibYUV.I420Rotate(src, srcWidth, srcHeight, 0,
                    rotateBuffer, srcHeight, srcWidth, 0, rotFmt);
            src = rotateBuffer;
            curWidth = srcHeight;
            curHeight = srcWidth;
        }

        // scale
        if (curWidth != dstWidth || curHeight != dstHeight) {
            scaleBuffer = allocateOrClear(scaleBuffer);
            LibYUV.scaleI420(src, curWidth, curHeight,
                    scaleBuffer, dstWidth, dstHeight);
            curWidth = dstWidth;
            curHeight = dstHeight;
            src = scaleBuffer;
        }

        // dst must hold the whole target frame; for I420 and YV12 a short dst makes put throw
        // BufferOverflowException.
        return copyToFormat(src, dst, dstFormat, curWidth, curHeight);
    }

    /**
     * Set source information
     */
    public void setSource(int srcFormat, int srcWidth, int srcHeight) {
        this.srcFormat = srcFormat;
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
    }

    private ByteBuffer toI420Planar(ByteBuffer in, int srcFormat, int srcWidth, int srcHeight) {
        final int frameSize = srcWidth * srcHeight;
        final int inputBufSize = frameSize * 3 / 2;
        ByteBuffer out = in;
        if (srcFormat == LibYUV.FOURCC_YV12) {
            out = allocateOrClear(convertBuffer);
            convertBuffer = out;
            // swap the two chroma planes
            final int quarter = frameSize >> 2;
            final int vOffset = frameSize;
            final int uOffset = vOffset + quarter;
            in.limit(vOffset).position(0);
            out.put(in);
            in.limit(uOffset + quarter).position(uOffset);
            out.put(in);
            in.limit(uOffset).position(vOffset);
            out.put(in);

        } else if (srcFormat == LibYUV.FOURCC_NV12) {
            out = allocateOrClear(convertBuffer);
            convertBuffer = out;
            LibYUV.convertNv12ToI420(in, out, srcWidth, srcHeight);

        } else if (srcFormat == LibYUV.FOURCC_NV21) {
            out = allocateOrClear(convertBuffer);
            convertBuffer = out;
            LibYUV.convertNv21ToI420(in, out, srcWidth, srcHeight);
        }

        // Resets the caller's buffer so it reads from 0 again, and returns out limited to one
        // source frame.
        in.limit(inputBufSize).position(0);
        return (ByteBuffer) out.limit(inputBufSize).position(0);
    }

    private static ByteBuffer copyToFormat(ByteBuffer in, ByteBuffer out,
                                           int yuvFormat, int width, int height) {
        final int frameSize = width * height;
        final int inputBufSize = frameSize * 3 / 2;
        out.clear();
        if (yuvFormat == LibYUV.FOURCC_I420) {
            in.limit(inputBufSize).position(0);
            out.put(in);

        } else if (yuvFormat == LibYUV.FOURCC_YV12) {
            // swap the two chroma planes
            final int quarter = frameSize >> 2;
            final int uOffset = frameSize;
            final int vOffset = uOffset + quarter;
            in.limit(uOffset).position(0);
            out.put(in);

            in.limit(vOffset + quarter).position(vOffset);
            out.put(in);

            in.limit(vOffset).position(uOffset);
            out.put(in);
        } else if (yuvFormat == LibYUV.FOURCC_NV12) {
            LibYUV.convertI420ToNv12(in, out, width, height);

        } else if (yuvFormat == LibYUV.FOURCC_NV21) {
            LibYUV.convertI420ToNv21(in, out, width, height);
        }

        // The limits are set explicitly so the result spans one width x height frame from 0,
        // whichever branch ran.
        in.limit(inputBufSize).position(0);
        return (ByteBuffer) out.limit(inputBufSize).position(0);
    }
}
