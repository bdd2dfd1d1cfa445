/*
 * Java front for a native YUV library. It holds FOURCC constants built from four characters and a
 * reverse lookup from code to name. Its static natives convert between packed RGB variants and the
 * I420, NV12 and NV21 layouts, and also scale and rotate. The natives take explicit byte offsets
 * into each buffer, while the convert and scale wrappers pass 0 for both. frameSize gives the byte
 * count of one 4:2:0 frame, which callers use to size buffers.
 */
package com.cylara.acsdk.libyuv;

import java.nio.ByteBuffer;

final public class LibYUV {
    /**
     * Computed once at class load, in declaration order, through fourcc.
     */
    public static final int FOURCC_I420 = fourcc('I', '4', '2', '0');
    public static final int FOURCC_NV21 = fourcc('N', 'V', '2', '1');
    public static final int FOURCC_NV12 = fourcc('N', 'V', '1', '2');
    public static final int FOURCC_YV12 = fourcc('Y', 'V', '1', '2');

    /**
     * Packs the characters little-endian with the first character in the lowest byte:
     * 'I','4','2','0' (0x49, 0x34, 0x32, 0x30) gives 0x30323449.
     */
    private static int fourcc(char a, char b, char c, char d) {
        return (a) | (b << 8) | (c << 16) | (d << 24);
    }

    /**
     * Compares against the four constants only; any other code, including 0, returns "UNKNOWN".
     */
    public static String fourccName(int fourcc) {
        if (fourcc == FOURCC_I420) {
            return "I420";
        } else if (fourcc == FOURCC_NV21) {
            return "NV21";
        } else if (fourcc == FOURCC_NV12) {
            return "NV12";
        } else if (fourcc == FOURCC_YV12) {
            return "YV12";
        } else {
            return "UNKNOWN";
        }
    }

    private static native void nativeClassInit();

    public static native int version();

    // Convert NV12 to I420. 4:2:0 YUV biplanar to 4:2:0 YUV planar.
    public static int convertNv12ToI420(ByteBuffer src, ByteBuffer dst, int width, int height) {
        // Passes 0 as both offsets, so callers that need an offset into a shared buffer must call
        // NV12ToI420 directly.
        return NV12ToI420(src, 0, dst, 0, width, height);
    }

    // Convert I420 to NV12. 4:2:0 YUV planar to 4:2:0 YUV biplanar.
    public static int convertI420ToNv12(ByteBuffer src, ByteBuffer dst, int width, int height) {
        return I420ToNV12(src, 0, dst, 0, width, height);
    }

    // Convert I420 to NV21. 4:2:0 YUV planar to 4:2:0 YUV biplanar.
    public static int convertI420ToNv21(ByteBuffer src, ByteBuffer dst, int width, int height) {
        return I420ToNV21(src, 0, dst, 0, width, height);
    }

    // Convert NV21 to I420. 4:2:0 YUV biplanar to 4:2:0 YUV planar.
    public static int convertNv21ToI420(ByteBuffer src, ByteBuffer dst, int width, int height) {
        return NV21ToI420(src, 0, dst, 0, width, height);
    }

    /**
     * The argument order differs from I420Scale, where each offset follows that buffer's height;
     * both offsets are passed as 0 here.
     */
    public static int scaleI420(ByteBuffer src, int srcWidth, int srcHeight,
            ByteBuffer dst, int dstWidth, int dstHeight) {
        return I420Scale(src, srcWidth, srcHeight, 0, dst, dstWidth, dstHeight, 0);
    }

    // Convert RGB24 to I420
    public static native int RGB24ToI420(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    // Convert RGBA to I420
    public static native int RGBAToI420(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    // Convert ABGR to I420
    public static native int ABGRToI420(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    /**
     * Same argument shape as the other RGB converters: source buffer and offset, destination
     * buffer and offset, then width and height.
     */
    public static native int ABGRToNV12(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    public static native int ABGRToNV21(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    // Convert ARGB to I420
    public static native int ARGBToI420(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    public static native int ARGBToNV12(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    public static native int ARGBToNV21(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    // Convert BGRA to I420
    public static native int BGRAToI420(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    // Convert I420 to RGB24
    public static native int I420ToRGB24(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    // Convert I420 to ARGB
    public static native int I420ToARGB(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    public static native int I420ToABGR(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    public static native int NV12ToRGB24(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    public static native int NV21ToRGB24(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    // Convert I420 to NV12. 4:2:0 YUV planar to 4:2:0 YUV biplanar.
    public static native int I420ToNV12(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    // Convert I420 to NV21. 4:2:0 YUV planar to 4:2:0 YUV biplanar.
    public static native int I420ToNV21(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    // Convert NV12 to I420. 4:2:0 YUV biplanar to 4:2:0 YUV planar.
    public static native int NV12ToI420(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    // Convert NV21 to I420. 4:2:0 YUV biplanar to 4:2:0 YUV planar.
    public static native int NV21ToI420(ByteBuffer src, int srcOffset, ByteBuffer dst, int dstOffset,
            int width, int height);

    /**
     * Same argument order as I420Scale, with each offset placed after that buffer's height.
     */
    public static native int NV12Scale(ByteBuffer src, int srcWidth, int srcHeight, int srcOffset,
            ByteBuffer dst, int dstWidth, int dstHeight, int dstOffset);

    public static native int I420Scale(ByteBuffer src, int srcWidth, int srcHeight, int srcOffset,
            ByteBuffer dst, int dstWidth, int dstHeight, int dstOffset);

    /**
     * A Y plane of width*height bytes plus two chroma planes of a quarter each gives 3/2 bytes per
     * pixel: 640x480 yields 307200*3 >> 1 = 460800. The sum is computed in int, so a
     * width*height*3 beyond Integer.MAX_VALUE wraps.
     */
    public static int frameSize(int width, int height) {
        return ((width * height) * 3) >> 1;
    }

    /**
     * Takes rotationDegree last; YuvFrameConverter passes a destination width and height swapped
     * from the source.
     */
    public static native int I420Rotate(ByteBuffer src, int srcWidth, int srcHeight, int srcOffset,
            ByteBuffer dst, int dstWidth, int dstHeight, int dstOffset, int rotationDegree);

}
