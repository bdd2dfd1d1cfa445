/*
 * Stand-in for MediaHelper's natives: PCM downmix, the rotation rules of the renderer and codec
 * (GL program codes 0, 1 = 90, 2 = 180, 4 = 270 degrees), the activity orientation for a stream
 * orientation, and decoder configuration through MediaCodec.configure.
 */
#include "acs.h"

#define MH(name) Java_com_cylara_acsdk_media_MediaHelper_##name

JNIEXPORT void JNICALL MH(nativeClassInit)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); }

/* 16-bit interleaved stereo from the buffer's position, averaged to mono in place; returns the
 * mono byte count. */
JNIEXPORT jint JNICALL MH(nativeStereoToMono)(JNIEnv *e, jclass c, jobject in) {
    jint len = 0;
    UNUSED(c);
    short *s = (short *) buf_remaining(e, in, &len);
    if (!s) return 0;
    int frames = len / 4;
    for (int i = 0; i < frames; i++) s[i] = (short) ((s[2 * i] + s[2 * i + 1]) / 2);
    return frames * 2;
}

/* Turns the texture by 90 degrees when the frame orientation (1 portrait, 2 landscape) differs
 * from the view's (viewOrientation). */
JNIEXPORT jint JNICALL MH(nativeGetTexRotation)(JNIEnv *e, jclass c, jobject info, jint flip, jint viewOrientation) {
    UNUSED(c); UNUSED(flip);
    int frame = info ? get_int(e, info, "frameOrientation") : 0;
    return (frame == 1 || frame == 2) && frame != viewOrientation ? 1 : 0;
}

JNIEXPORT jint JNICALL MH(nativeGetTexRotation2)(JNIEnv *e, jclass c, jint frame, jint flip, jint view) {
    UNUSED(e); UNUSED(c); UNUSED(flip);
    return (frame == 1 || frame == 2) && frame != view ? 1 : 0;
}

/* Landscape (2) gives SCREEN_ORIENTATION_LANDSCAPE 0, or 8 (reverse) at rotation 3; portrait (1)
 * gives 1, or 9 (reverse) at rotation 2; anything else is unspecified (-1). */
JNIEXPORT jint JNICALL MH(nativeGetActivityOrientation)(JNIEnv *e, jclass c, jint orientation, jint rotation) {
    UNUSED(e); UNUSED(c);
    if (orientation == 2) return rotation == 3 ? 8 : 0;
    if (orientation == 1) return rotation == 2 ? 9 : 1;
    return -1;
}

/* The peer display rotation (0..3) as a GL program code, none when the activity rotates itself. */
JNIEXPORT jint JNICALL MH(nativeGetCodecRotation)(JNIEnv *e, jclass c, jobject info, jint peerRotation, jboolean autoRotate) {
    static const int codes[] = {0, 1, 2, 4};
    UNUSED(e); UNUSED(c); UNUSED(info);
    return autoRotate || peerRotation < 0 || peerRotation > 3 ? 0 : codes[peerRotation];
}

JNIEXPORT void JNICALL MH(nativeConfigVideoDecoder)(JNIEnv *e, jclass c, jobject codec, jobject format, jobject surface, jint matrixId) {
    UNUSED(c); UNUSED(matrixId);
    if (!codec) { /* as configure called on no codec */
        (*e)->ThrowNew(e, (*e)->FindClass(e, "java/lang/NullPointerException"), "codec");
        return;
    }
    jclass mc = (*e)->GetObjectClass(e, codec);
    jmethodID m = (*e)->GetMethodID(e, mc, "configure",
            "(Landroid/media/MediaFormat;Landroid/view/Surface;Landroid/media/MediaCrypto;I)V");
    if (m) (*e)->CallVoidMethod(e, codec, m, format, surface, NULL, 0);
}
