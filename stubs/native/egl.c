/*
 * Stand-in for the EGL renderer natives (EglRender). No GPU here: the renderer keeps its input
 * format, texture geometry and output surface size, takes a frame when an output surface is set
 * (a buffer must hold a whole frame of the set geometry), counts swaps, and can dump the last
 * drawn buffer to a file.
 */
#include "acs.h"

#define EGL(name) Java_com_cylara_acsdk_gles_EglRender_##name

typedef struct {
    int format, texW, texH, stride, texType, outW, outH, output, current, swaps;
    unsigned char *last;
    jint lastLen;
} Render;

static Render *self_of(JNIEnv *e, jobject self) {
    return (Render *) (intptr_t) get_long(e, self, "mNativeHandle");
}

JNIEXPORT void JNICALL EGL(nativeClassInit)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); }

JNIEXPORT jlong JNICALL EGL(nativeAlloc)(JNIEnv *e, jclass c, jlong key, jint config) {
    UNUSED(e); UNUSED(c); UNUSED(key); UNUSED(config);
    return (jlong) (intptr_t) calloc(1, sizeof(Render));
}

JNIEXPORT jlong JNICALL EGL(nativeGetSharedEglCore)(JNIEnv *e, jobject self) {
    return (jlong) (intptr_t) self_of(e, self);
}

JNIEXPORT void JNICALL EGL(nativeFree)(JNIEnv *e, jobject self) {
    Render *r = self_of(e, self);
    if (!r) return;
    free(r->last);
    free(r);
    set_long(e, self, "mNativeHandle", 0);
}

JNIEXPORT void JNICALL EGL(nativeSetInputFormat)(JNIEnv *e, jobject self, jint format) {
    Render *r = self_of(e, self);
    if (r) r->format = format;
}

JNIEXPORT void JNICALL EGL(nativeSetTexInfo)(JNIEnv *e, jobject self, jint w, jint h, jint stride, jint type) {
    Render *r = self_of(e, self);
    if (!r) return;
    r->texW = w;
    r->texH = h;
    r->stride = stride > 0 ? stride : w;
    r->texType = type;
}

JNIEXPORT void JNICALL EGL(nativeDumpTexture)(JNIEnv *e, jobject self, jstring path, jint type) {
    char p[1024];
    Render *r = self_of(e, self);
    UNUSED(type);
    jstr(e, path, p, sizeof p);
    FILE *f = r && r->last ? fopen(p, "wb") : NULL;
    if (!f) return;
    fwrite(r->last, 1, r->lastLen, f);
    fclose(f);
}

JNIEXPORT void JNICALL EGL(nativeSetOutputSurface)(JNIEnv *e, jobject self, jobject surface, jint w, jint h) {
    Render *r = self_of(e, self);
    UNUSED(surface);
    if (!r) return;
    r->output = 1;
    r->outW = w;
    r->outH = h;
}

JNIEXPORT void JNICALL EGL(nativeMakeCurrent)(JNIEnv *e, jobject self) {
    Render *r = self_of(e, self);
    if (r) r->current = 1;
}

JNIEXPORT jboolean JNICALL EGL(nativeDrawTex)(JNIEnv *e, jobject self, jint target, jint tex, jint flags) {
    Render *r = self_of(e, self);
    UNUSED(target); UNUSED(flags);
    return r && r->output && tex > 0;
}

/* A YUV 4:2:0 type (106 I420, 107 NV12) needs stride*h*3/2 bytes, any other type 4 per pixel. */
JNIEXPORT jboolean JNICALL EGL(nativeDrawBuffer)(JNIEnv *e, jobject self, jobject buffer, jint flags) {
    Render *r = self_of(e, self);
    jint len = 0;
    UNUSED(flags);
    unsigned char *p = buf_remaining(e, buffer, &len);
    if (!r || !r->output || !p || r->texW <= 0 || r->texH <= 0) return JNI_FALSE;
    jint need = (r->texType == 106 || r->texType == 107) ? r->stride * r->texH * 3 / 2 : r->stride * r->texH * 4;
    if (len < need) return JNI_FALSE;
    r->last = realloc(r->last, need);
    memcpy(r->last, p, need);
    r->lastLen = need;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL EGL(nativeSwapBuffers)(JNIEnv *e, jobject self) {
    Render *r = self_of(e, self);
    if (!r || !r->output) return JNI_FALSE;
    r->swaps++;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL EGL(nativeReleaseOutputSurface)(JNIEnv *e, jobject self) {
    Render *r = self_of(e, self);
    if (r) r->output = 0;
}
