/*
 * LibYUV natives and FrameSample's color-format adaptation: thin JNI bindings over Debian's
 * libyuv (libyuv-dev). Buffers are direct; each frame starts at the given offset and is tightly
 * packed (I420: Y, U, V planes; NV12/NV21: Y plane then interleaved chroma).
 */
#include <libyuv.h>
#include "acs.h"

#define YUV(name) Java_com_cylara_acsdk_libyuv_LibYUV_##name
#define ARGS JNIEnv *e, jclass c, jobject src, jint so, jobject dst, jint dof, jint w, jint h
#define PLANES(p, w, h) uint8_t *p##_y = p, *p##_u = p + (w) * (h), \
        *p##_v = p##_u + ((w) + 1) / 2 * (((h) + 1) / 2); (void) p##_v
#define CW(w) (((w) + 1) / 2)

static uint8_t *at(JNIEnv *e, jobject bb, jint off) {
    uint8_t *p = bb ? (*e)->GetDirectBufferAddress(e, bb) : NULL;
    return p ? p + off : NULL;
}

#define PREP uint8_t *s = at(e, src, so), *d = at(e, dst, dof); UNUSED(c); if (!s || !d) return -1

JNIEXPORT void JNICALL YUV(nativeClassInit)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); }
JNIEXPORT jint JNICALL YUV(version)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); return LIBYUV_VERSION; }

#define TO_I420(jname, fn, bpp) JNIEXPORT jint JNICALL YUV(jname)(ARGS) { PREP; PLANES(d, w, h); \
    return fn(s, w * (bpp), d_y, w, d_u, CW(w), d_v, CW(w), w, h); }
TO_I420(RGB24ToI420, RGB24ToI420, 3)
TO_I420(RGBAToI420, RGBAToI420, 4)
TO_I420(ABGRToI420, ABGRToI420, 4)
TO_I420(ARGBToI420, ARGBToI420, 4)
TO_I420(BGRAToI420, BGRAToI420, 4)

#define TO_NV(jname, fn) JNIEXPORT jint JNICALL YUV(jname)(ARGS) { PREP; \
    return fn(s, w * 4, d, w, d + w * h, CW(w) * 2, w, h); }
TO_NV(ABGRToNV12, ABGRToNV12)
TO_NV(ABGRToNV21, ABGRToNV21)
TO_NV(ARGBToNV12, ARGBToNV12)
TO_NV(ARGBToNV21, ARGBToNV21)

#define FROM_I420(jname, fn, bpp) JNIEXPORT jint JNICALL YUV(jname)(ARGS) { PREP; PLANES(s, w, h); \
    return fn(s_y, w, s_u, CW(w), s_v, CW(w), d, w * (bpp), w, h); }
FROM_I420(I420ToRGB24, I420ToRGB24, 3)
FROM_I420(I420ToARGB, I420ToARGB, 4)
FROM_I420(I420ToABGR, I420ToABGR, 4)

#define NV_TO_RGB(jname, fn) JNIEXPORT jint JNICALL YUV(jname)(ARGS) { PREP; \
    return fn(s, w, s + w * h, CW(w) * 2, d, w * 3, w, h); }
NV_TO_RGB(NV12ToRGB24, NV12ToRGB24)
NV_TO_RGB(NV21ToRGB24, NV21ToRGB24)

#define I420_TO_NV(jname, fn) JNIEXPORT jint JNICALL YUV(jname)(ARGS) { PREP; PLANES(s, w, h); \
    return fn(s_y, w, s_u, CW(w), s_v, CW(w), d, w, d + w * h, CW(w) * 2, w, h); }
I420_TO_NV(I420ToNV12, I420ToNV12)
I420_TO_NV(I420ToNV21, I420ToNV21)

#define NV_TO_I420(jname, fn) JNIEXPORT jint JNICALL YUV(jname)(ARGS) { PREP; PLANES(d, w, h); \
    return fn(s, w, s + w * h, CW(w) * 2, d_y, w, d_u, CW(w), d_v, CW(w), w, h); }
NV_TO_I420(NV12ToI420, NV12ToI420)
NV_TO_I420(NV21ToI420, NV21ToI420)

JNIEXPORT jint JNICALL YUV(NV12Scale)(JNIEnv *e, jclass c, jobject src, jint sw, jint sh, jint so,
                                      jobject dst, jint dw, jint dh, jint dof) {
    PREP;
    return NV12Scale(s, sw, s + sw * sh, CW(sw) * 2, sw, sh, d, dw, d + dw * dh, CW(dw) * 2, dw, dh, kFilterBox);
}

JNIEXPORT jint JNICALL YUV(I420Scale)(JNIEnv *e, jclass c, jobject src, jint sw, jint sh, jint so,
                                      jobject dst, jint dw, jint dh, jint dof) {
    PREP;
    PLANES(s, sw, sh);
    PLANES(d, dw, dh);
    return I420Scale(s_y, sw, s_u, CW(sw), s_v, CW(sw), sw, sh,
                     d_y, dw, d_u, CW(dw), d_v, CW(dw), dw, dh, kFilterBox);
}

/* dw x dh is the rotated size (swapped for 90 and 270). */
JNIEXPORT jint JNICALL YUV(I420Rotate)(JNIEnv *e, jclass c, jobject src, jint sw, jint sh, jint so,
                                       jobject dst, jint dw, jint dh, jint dof, jint degrees) {
    PREP;
    PLANES(s, sw, sh);
    PLANES(d, dw, dh);
    return I420Rotate(s_y, sw, s_u, CW(sw), s_v, CW(sw), d_y, dw, d_u, CW(dw), d_v, CW(dw),
                      sw, sh, (enum RotationMode) degrees);
}

/* MediaCodec COLOR_FormatYUV420SemiPlanar (21) frames are turned into I420 in place;
 * COLOR_FormatYUV420Planar (19) frames already are. Either way type becomes 106 (I420). */
JNIEXPORT void JNICALL Java_com_cylara_acsdk_core_FrameSample_nativeTexAdaptColorFormat(JNIEnv *e, jobject self, jint colorFormat) {
    jint len = 0;
    int w = get_int(e, self, "planeWidth"), h = get_int(e, self, "planeHeight");
    if (w <= 0 || h <= 0) { w = get_int(e, self, "width"); h = get_int(e, self, "height"); }
    uint8_t *p = buf_remaining(e, get_obj(e, self, "data", "Ljava/nio/ByteBuffer;"), &len);
    if (colorFormat == 21 && p && len >= w * h + CW(w) * CW(h) * 2) {
        size_t n = (size_t) w * h + CW(w) * CW(h) * 2;
        uint8_t *tmp = malloc(n);
        memcpy(tmp, p, n);
        PLANES(p, w, h);
        NV12ToI420(tmp, w, tmp + w * h, CW(w) * 2, p_y, w, p_u, CW(w), p_v, CW(w), w, h);
        free(tmp);
        set_int(e, self, "type", 106);
    } else if (colorFormat == 19) {
        set_int(e, self, "type", 106);
    }
}
