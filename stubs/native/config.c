/*
 * Stand-in for the remote player's config natives (AcsConfig, AcsConfigEx and its nested
 * config classes). Values are kept in the stand-in store and returned when read. Profiles:
 * group g (0..3) is a video profile of the table below; the current stream uses the group set
 * last, or the fixed profile once one is set. The audio stream is Opus 48 kHz stereo.
 */
#include "acs.h"

#define CORE(name) Java_com_cylara_acsdk_core_AcsConfig_##name
#define EX(name) Java_com_cylara_acsdk_adapter_AcsConfigEx_##name

static const int profiles[4][4] = {
    {640, 360, 30, 800}, {960, 540, 30, 1200}, {1280, 720, 30, 2000}, {1920, 1080, 30, 4000},
};

void emit_status(int id, int type, int code, int value, const char *msg); /* player.c */
int player_running(void);

/* Fills a MediaInfo with the current stream's format of track type 1 (audio) or 2 (video). */
void profile_fill(JNIEnv *e, jobject info, int type) {
    if (type == 1) {
        set_int(e, info, "codec", 62);
        set_int(e, info, "sampleRate", 48000);
        set_int(e, info, "channels", 2);
        set_int(e, info, "bitsPerSample", 16);
        set_int(e, info, "bitrate", 64);
        return;
    }
    int g = store_get_int(5, "profileGroup", store_get_int(5, "defaultProfileGroup", 2));
    const int *p = profiles[g < 0 || g > 3 ? 2 : g];
    int fixed = store_get_int(1, "fixedWidth", 0) > 0;
    set_int(e, info, "width", fixed ? store_get_int(1, "fixedWidth", 0) : p[0]);
    set_int(e, info, "height", fixed ? store_get_int(1, "fixedHeight", 0) : p[1]);
    set_int(e, info, "fps", fixed ? store_get_int(1, "fixedFps", 0) : p[2]);
    set_int(e, info, "bitrate", fixed ? store_get_int(1, "fixedKbps", 0) : p[3]);
    set_int(e, info, "codec", store_get_int(1, "vcodec", 31));
    set_int(e, info, "iframeInterval", 2);
    set_int(e, info, "orientation", 2);      /* landscape remote display */
    set_int(e, info, "frameOrientation", 2);
}

JNIEXPORT void JNICALL CORE(nativeWriteInt)(JNIEnv *e, jclass c, jint sec, jstring key, jint v) {
    char k[128];
    UNUSED(c);
    jstr(e, key, k, sizeof k);
    store_set_int(sec, k, v);
}

JNIEXPORT void JNICALL CORE(nativeWriteString)(JNIEnv *e, jclass c, jint sec, jstring key, jstring v) {
    char k[128], *val;
    UNUSED(c);
    jstr(e, key, k, sizeof k);
    if (!v) { store_set_str(sec, k, NULL); return; }
    const char *s = (*e)->GetStringUTFChars(e, v, NULL);
    val = strdup(s);
    (*e)->ReleaseStringUTFChars(e, v, s);
    store_set_str(sec, k, val);
    free(val);
}

JNIEXPORT jint JNICALL CORE(nativeReadInt)(JNIEnv *e, jclass c, jint sec, jstring key) {
    char k[128];
    UNUSED(c);
    jstr(e, key, k, sizeof k);
    return store_get_int(sec, k, 0);
}

JNIEXPORT jstring JNICALL CORE(nativeReadString)(JNIEnv *e, jclass c, jint sec, jstring key) {
    char k[128], v[4096];
    UNUSED(c);
    jstr(e, key, k, sizeof k);
    return store_get_str(sec, k, v, sizeof v) ? (*e)->NewStringUTF(e, v) : NULL;
}

JNIEXPORT void JNICALL CORE(nativeCacheSet)(JNIEnv *e, jclass c, jstring key, jstring v) {
    CORE(nativeWriteString)(e, c, SEC_CACHE, key, v);
}

JNIEXPORT jstring JNICALL CORE(nativeCacheGet)(JNIEnv *e, jclass c, jstring key) {
    return CORE(nativeReadString)(e, c, SEC_CACHE, key);
}

JNIEXPORT void JNICALL EX(nativeClassInit)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); }
JNIEXPORT void JNICALL Java_com_cylara_acsdk_adapter_AcsConfigEx_00024AcsCfgNetwork_nativeClassInit(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); }
JNIEXPORT void JNICALL Java_com_cylara_acsdk_adapter_AcsConfigEx_00024AcsCfgPerformance_nativeClassInit(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); }

JNIEXPORT jint JNICALL EX(nativeGetProfileInfo)(JNIEnv *e, jclass c, jint index, jobject info) {
    UNUSED(c);
    if (index < 0 || index > 3 || !info) return -1;
    set_int(e, info, "width", profiles[index][0]);
    set_int(e, info, "height", profiles[index][1]);
    set_int(e, info, "fps", profiles[index][2]);
    set_int(e, info, "bitrate", profiles[index][3]);
    set_int(e, info, "codec", store_get_int(1, "vcodec", 31));
    return 0;
}

JNIEXPORT jint JNICALL EX(nativeGetProfileLevels)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); return 4; }

JNIEXPORT jobject JNICALL EX(nativeReadProfile)(JNIEnv *e, jclass c, jint index) {
    UNUSED(c);
    jclass mc = (*e)->FindClass(e, "com/cylara/acsdk/core/MediaInfo");
    jobject info = new_obj(e, mc);
    profile_fill(e, info, index);
    return info;
}

JNIEXPORT void JNICALL EX(nativeReloadProfileJson)(JNIEnv *e, jclass c, jstring json) {
    jstring k = (*e)->NewStringUTF(e, "profileJson");
    CORE(nativeWriteString)(e, c, 0, k, json);
}

JNIEXPORT jstring JNICALL EX(nativeMakeConsumer)(JNIEnv *e, jclass c) {
    UNUSED(c);
    char *json = store_json();
    size_t n = strlen(json) + 32;
    char *out = malloc(n);
    snprintf(out, n, "{\"consumer\":%s}", json);
    jstring s = (*e)->NewStringUTF(e, out);
    free(json);
    free(out);
    return s;
}

JNIEXPORT jstring JNICALL EX(nativeGetPushProducer)(JNIEnv *e, jclass c) {
    char v[64] = "", out[160];
    UNUSED(c);
    store_get_str(0, "sdkVersion", v, sizeof v);
    snprintf(out, sizeof out, "{\"producer\":{\"general\":{\"version\":\"%s\"}}}", v);
    return (*e)->NewStringUTF(e, out);
}

JNIEXPORT jboolean JNICALL EX(nativeSetProfileGroup)(JNIEnv *e, jclass c, jint group) {
    UNUSED(e); UNUSED(c);
    if (group < 0 || group > 3) return JNI_FALSE;
    store_set_int(5, "profileGroup", group);
    if (player_running()) emit_status(0, 2, 10, group, NULL);
    return JNI_TRUE;
}

static void set_type(JNIEnv *e, const char *what, jint group, jstring category) {
    char k[64], v[256];
    snprintf(k, sizeof k, "%s.%d", what, group);
    jstr(e, category, v, sizeof v);
    store_set_str(1, k, v);
}
JNIEXPORT void JNICALL EX(nativeSetDecodeType)(JNIEnv *e, jclass c, jint g, jstring cat) { UNUSED(c); set_type(e, "decodeType", g, cat); }
JNIEXPORT void JNICALL EX(nativeSetEncodeType)(JNIEnv *e, jclass c, jint g, jstring cat) { UNUSED(c); set_type(e, "encodeType", g, cat); }
JNIEXPORT void JNICALL EX(nativeSetRecordType)(JNIEnv *e, jclass c, jint g, jstring cat) { UNUSED(c); set_type(e, "recordType", g, cat); }
JNIEXPORT void JNICALL EX(nativeSetRenderType)(JNIEnv *e, jclass c, jint g, jstring cat) { UNUSED(c); set_type(e, "renderType", g, cat); }

JNIEXPORT void JNICALL EX(nativeSetFixedProfile)(JNIEnv *e, jclass c, jint w, jint h, jint fps, jint kbps) {
    UNUSED(e); UNUSED(c);
    store_set_int(1, "fixedWidth", w);
    store_set_int(1, "fixedHeight", h);
    store_set_int(1, "fixedFps", fps);
    store_set_int(1, "fixedKbps", kbps);
}

JNIEXPORT void JNICALL EX(nativeSetProxyGroup)(JNIEnv *e, jclass c, jshortArray from, jshortArray to) {
    char out[1024] = "";
    UNUSED(c);
    jsize n = from && to ? (*e)->GetArrayLength(e, from) : 0;
    if (to && (*e)->GetArrayLength(e, to) < n) n = (*e)->GetArrayLength(e, to);
    for (jsize i = 0; i < n; i++) {
        jshort a, b;
        (*e)->GetShortArrayRegion(e, from, i, 1, &a);
        (*e)->GetShortArrayRegion(e, to, i, 1, &b);
        snprintf(out + strlen(out), sizeof out - strlen(out), "%s%d>%d", i ? "," : "", a, b);
    }
    store_set_str(3, "proxyGroup", out);
}

/* The stand-in names each socket type by its number. */
JNIEXPORT jstring JNICALL EX(nativeIsockType)(JNIEnv *e, jclass c, jint id) {
    char s[16];
    UNUSED(c);
    snprintf(s, sizeof s, "%d", id);
    return (*e)->NewStringUTF(e, s);
}

static const char *net_ints[] = {"audioSockType", "audioPort", "audioExternalPort", "videoSockType",
                                 "videoPort", "videoExternalPort", "mtu"};

JNIEXPORT void JNICALL EX(nativeReadNetwork)(JNIEnv *e, jclass c, jobject cfg) {
    char v[256] = "";
    UNUSED(c);
    store_get_str(3, "address", v, sizeof v);
    set_str(e, cfg, "address", v);
    for (size_t i = 0; i < sizeof net_ints / sizeof *net_ints; i++)
        set_int(e, cfg, net_ints[i], store_get_int(3, net_ints[i], 0));
}

JNIEXPORT void JNICALL EX(nativeWriteNetwork)(JNIEnv *e, jclass c, jobject cfg) {
    char v[256];
    UNUSED(c);
    jstring s = get_obj(e, cfg, "address", "Ljava/lang/String;");
    jstr(e, s, v, sizeof v);
    store_set_str(3, "address", v);
    for (size_t i = 0; i < sizeof net_ints / sizeof *net_ints; i++)
        store_set_int(3, net_ints[i], get_int(e, cfg, net_ints[i]));
}

JNIEXPORT void JNICALL EX(nativeReadPerformance)(JNIEnv *e, jclass c, jobject cfg) {
    static const char *keys[] = {"maxCacheFrameCount", "maxCacheCtrlCount", "aDirectDropThreshold",
                                 "aPeriodicDropInterval", "aPeriodicDropThreshold", "vDirectDropThreshold"};
    UNUSED(c);
    for (size_t i = 0; i < sizeof keys / sizeof *keys; i++)
        set_int(e, cfg, keys[i], store_get_int(5, keys[i], -1));
}

JNIEXPORT void JNICALL EX(nativeRunAsGuest)(JNIEnv *e, jclass c, jboolean guest) {
    UNUSED(e); UNUSED(c);
    store_set_int(0, "guest", guest);
}

JNIEXPORT void JNICALL EX(nativeShadowVersion)(JNIEnv *e, jclass c) {
    UNUSED(e); UNUSED(c);
    store_set_int(0, "shadowVersion", 1);
}
