/*
 * Stand-in for the JNI codec natives (JniCodec) and the Amlogic hardware decoder (Amlogic).
 * JniCodec encodes 16-bit PCM to Opus and decodes Opus to PCM with Debian's libopus
 * (libopus-dev), in 20 ms frames, handing each result to onStream / onFrame; other codecs do not
 * open. The Amlogic device is not rebuilt: once initialised it takes every non-empty sample.
 */
#include <opus/opus.h>
#include "acs.h"

#define JC(name) Java_com_cylara_acsdk_codec_JniCodec_##name
#define AML(name) Java_com_cylara_acsdk_codec_Amlogic_##name

typedef struct {
    int type, enc, rate, channels, frame;
    OpusEncoder *encoder;
    OpusDecoder *decoder;
    unsigned char *pcm;   /* PCM waiting for a whole frame */
    int pcmLen;
} Codec;

static Codec *codec_of(JNIEnv *e, jobject self) {
    return (Codec *) (intptr_t) get_long(e, self, "mNativeHandle");
}

static int opus_rate(int rate) {
    return rate == 8000 || rate == 12000 || rate == 16000 || rate == 24000 || rate == 48000;
}

/* Copies perf from one sample to another (both have an AcsPerf "perf"). */
static void copy_perf(JNIEnv *e, jobject to, jobject from) {
    const char *sig = "Lcom/cylara/acsdk/core/AcsStatistic$AcsPerf;";
    jobject a = get_obj(e, to, "perf", sig), b = get_obj(e, from, "perf", sig);
    if (!a || !b) return;
    jclass c = (*e)->GetObjectClass(e, a);
    (*e)->CallVoidMethod(e, a, (*e)->GetMethodID(e, c, "copyFrom", "(Lcom/cylara/acsdk/core/AcsStatistic$AcsPerf;)V"), b);
}

static void close_enc(Codec *k) {
    if (k->encoder) opus_encoder_destroy(k->encoder);
    k->encoder = NULL;
    k->pcmLen = 0;
}

static void close_dec(Codec *k) {
    if (k->decoder) opus_decoder_destroy(k->decoder);
    k->decoder = NULL;
}

JNIEXPORT void JNICALL JC(nativeClassInit)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); }

JNIEXPORT jlong JNICALL JC(nativeAlloc)(JNIEnv *e, jclass c, jint type, jboolean enc) {
    UNUSED(e); UNUSED(c);
    Codec *k = calloc(1, sizeof(Codec));
    k->type = type;
    k->enc = enc;
    return (jlong) (intptr_t) k;
}

JNIEXPORT void JNICALL JC(nativeFree)(JNIEnv *e, jobject self) {
    Codec *k = codec_of(e, self);
    if (!k) return;
    close_enc(k);
    close_dec(k);
    free(k->pcm);
    free(k);
    set_long(e, self, "mNativeHandle", 0);
}

static int set_input(JNIEnv *e, Codec *k, jobject src) {
    int err, rate = get_int(e, src, "sampleRate"), ch = get_int(e, src, "channels");
    if (!opus_rate(rate) || ch < 1 || ch > 2) return 0;
    close_enc(k);
    k->encoder = opus_encoder_create(rate, ch, OPUS_APPLICATION_VOIP, &err);
    if (err != OPUS_OK) return 0;
    k->rate = rate;
    k->channels = ch;
    k->frame = rate / 50;
    k->pcm = realloc(k->pcm, k->frame * ch * 2);
    return 1;
}

static void set_bitrate(JNIEnv *e, Codec *k, jobject info) {
    int kbps = get_int(e, info, "bitrate");
    if (k->encoder && kbps > 0) opus_encoder_ctl(k->encoder, OPUS_SET_BITRATE(kbps * 1000));
}

JNIEXPORT jboolean JNICALL JC(nativeEncOpen)(JNIEnv *e, jobject self, jobject src, jobject dst, jint jitter) {
    Codec *k = codec_of(e, self);
    UNUSED(jitter);
    if (!k || !src || !dst || get_int(e, dst, "codec") != 62 || !set_input(e, k, src)) return JNI_FALSE;
    set_bitrate(e, k, dst);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL JC(nativeEncEncode)(JNIEnv *e, jobject self, jobject frame) {
    Codec *k = codec_of(e, self);
    jint len = 0;
    unsigned char out[4000];
    if (!k || !k->encoder || !frame) return JNI_FALSE;
    unsigned char *p = buf_remaining(e, get_obj(e, frame, "data", "Ljava/nio/ByteBuffer;"), &len);
    if (!p) return JNI_FALSE;
    jclass sc = (*e)->FindClass(e, "com/cylara/acsdk/core/StreamSample");
    jclass me = (*e)->GetObjectClass(e, self);
    jmethodID onStream = (*e)->GetMethodID(e, me, "onStream", "(Lcom/cylara/acsdk/core/StreamSample;)V");
    int need = k->frame * k->channels * 2;
    while (len > 0) {
        int n = need - k->pcmLen < len ? need - k->pcmLen : len;
        memcpy(k->pcm + k->pcmLen, p, n);
        k->pcmLen += n;
        p += n;
        len -= n;
        if (k->pcmLen < need) break;
        k->pcmLen = 0;
        int bytes = opus_encode(k->encoder, (const opus_int16 *) k->pcm, k->frame, out, sizeof out);
        if (bytes < 0) return JNI_FALSE;
        jobject s = new_obj(e, sc);
        set_int(e, s, "trackId", k->type);
        set_obj(e, s, "data", "Ljava/nio/ByteBuffer;", new_direct(e, out, bytes));
        copy_perf(e, s, frame);
        (*e)->CallVoidMethod(e, self, onStream, s);
        if ((*e)->ExceptionCheck(e)) return JNI_FALSE;
        (*e)->DeleteLocalRef(e, s);
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL JC(nativeEncClose)(JNIEnv *e, jobject self) {
    Codec *k = codec_of(e, self);
    if (k) close_enc(k);
}

JNIEXPORT jboolean JNICALL JC(nativeEncSetInput)(JNIEnv *e, jobject self, jobject src) {
    Codec *k = codec_of(e, self);
    return k && src && set_input(e, k, src);
}

/* Every Opus packet decodes on its own, so a key frame is always at hand. */
JNIEXPORT jboolean JNICALL JC(nativeEncReqIframe)(JNIEnv *e, jobject self) {
    Codec *k = codec_of(e, self);
    return k && k->encoder;
}

JNIEXPORT jboolean JNICALL JC(nativeEncChangeProfile)(JNIEnv *e, jobject self, jobject profile) {
    Codec *k = codec_of(e, self);
    if (!k || !k->encoder || !profile) return JNI_FALSE;
    set_bitrate(e, k, profile);
    return JNI_TRUE;
}

/* Decodes Opus (src codec 62) at the output rate and channel count of dst, or of src when dst
 * gives none. */
JNIEXPORT jboolean JNICALL JC(nativeDecOpen)(JNIEnv *e, jobject self, jobject src, jobject dst, jint jitter) {
    Codec *k = codec_of(e, self);
    int err;
    UNUSED(jitter);
    if (!k || !src || get_int(e, src, "codec") != 62) return JNI_FALSE;
    int rate = dst ? get_int(e, dst, "sampleRate") : 0, ch = dst ? get_int(e, dst, "channels") : 0;
    if (!opus_rate(rate)) rate = get_int(e, src, "sampleRate");
    if (ch < 1 || ch > 2) ch = get_int(e, src, "channels");
    if (!opus_rate(rate)) rate = 48000;
    if (ch < 1 || ch > 2) ch = 2;
    close_dec(k);
    k->decoder = opus_decoder_create(rate, ch, &err);
    k->rate = rate;
    k->channels = ch;
    return err == OPUS_OK;
}

JNIEXPORT jboolean JNICALL JC(nativeDecDecode)(JNIEnv *e, jobject self, jobject sample) {
    Codec *k = codec_of(e, self);
    jint len = 0;
    static opus_int16 pcm[5760 * 2];
    if (!k || !k->decoder || !sample) return JNI_FALSE;
    if (get_int(e, sample, "subtype") == 3) return JNI_TRUE; /* codec config: nothing to decode */
    unsigned char *p = buf_remaining(e, get_obj(e, sample, "data", "Ljava/nio/ByteBuffer;"), &len);
    if (!p) return JNI_FALSE;
    int n = opus_decode(k->decoder, p, len, pcm, 5760, 0);
    if (n < 0) return JNI_FALSE;
    jobject f = new_obj(e, (*e)->FindClass(e, "com/cylara/acsdk/core/FrameSample"));
    set_int(e, f, "trackId", k->type);
    set_int(e, f, "type", 101);
    set_int(e, f, "sampleRate", k->rate);
    set_int(e, f, "channels", k->channels);
    set_int(e, f, "samples", n);
    set_obj(e, f, "data", "Ljava/nio/ByteBuffer;", new_direct(e, pcm, n * k->channels * 2));
    copy_perf(e, f, sample);
    jclass me = (*e)->GetObjectClass(e, self);
    (*e)->CallVoidMethod(e, self, (*e)->GetMethodID(e, me, "onFrame", "(Lcom/cylara/acsdk/core/FrameSample;)V"), f);
    return !(*e)->ExceptionCheck(e);
}

JNIEXPORT void JNICALL JC(nativeDecClose)(JNIEnv *e, jobject self) {
    Codec *k = codec_of(e, self);
    if (k) close_dec(k);
}

static int aml_ready;

JNIEXPORT jint JNICALL AML(nativeInit)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); aml_ready = 1; return 0; }
JNIEXPORT jint JNICALL AML(nativeAudioVideoInit)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); return aml_ready ? 0 : -1; }
JNIEXPORT jint JNICALL AML(nativeStop)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); return 0; }
JNIEXPORT jint JNICALL AML(nativeUninit)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); aml_ready = 0; return 0; }

JNIEXPORT jint JNICALL AML(nativeInject)(JNIEnv *e, jclass c, jobject sample) {
    jint len = 0;
    UNUSED(c);
    if (!aml_ready || !sample) return -1;
    return buf_remaining(e, get_obj(e, sample, "data", "Ljava/nio/ByteBuffer;"), &len) && len > 0 ? 0 : -1;
}
