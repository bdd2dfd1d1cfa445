/*
 * Stand-in for the vendor cloud-phone media engine, virtual device and real-time audio/video
 * engine natives (CPHMediaEngine, VmiDevice, RTSABase, HRTSAEngineParam$*). The cloud-phone
 * engine and virtual device keep the state they are put in and take what is sent (returning the
 * byte count). The RTSA engine plays the room and its remote peer (the cloud device): a join is
 * accepted only with the room signature the cloud stand-in issues (md5 of room&user&ctime&key, the
 * key being the account secret the cloud signs the seat with, which the init param carries), else
 * the join fails (error 401); the peer then comes online and sends the started remote streams
 * (H.264 from libx264, encoded from a generated picture in the stream profile's format, and a
 * tone as the decoded PCM frames the engine plays and shows its handler) until the room is left.
 * Command data and text sent to the peer are logged in store section 20 (peerBytes,
 * peerCommands, peerLastCommand); a {"profileGroup":n} text makes the peer switch its profile.
 */
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <time.h>
#include <openssl/evp.h>
#include <x264.h>
#include "acs.h"

#define CPH(name) Java_com_huawei_cph_CPHMediaEngine_##name
#define VMI(name) Java_com_huawei_cph_VmiDevice_##name
#define RTSA(name) Java_com_huawei_rtsa_RTSABase_##name
#define NOP_STATIC(fn) JNIEXPORT void JNICALL fn(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); }

static struct { int video, audio, joined, remoteAudio, remoteVideo, localAudio, localVideo, cmdLimit; } st;

void profile_fill(JNIEnv *e, jobject info, int type); /* config.c */

static jint remaining(JNIEnv *e, jobject holder, const char *field) {
    jint len = 0;
    jobject data = holder ? (field ? get_obj(e, holder, field, "Ljava/nio/ByteBuffer;") : holder) : NULL;
    return buf_remaining(e, data, &len) ? len : -1;
}

NOP_STATIC(CPH(nativeClassInit))
NOP_STATIC(VMI(nativeClassInit))
NOP_STATIC(Java_com_huawei_cph_VmiDevice_00024InputTouch_nativeClassInit)
NOP_STATIC(RTSA(nativeClassInit))
NOP_STATIC(Java_com_huawei_rtsa_HRTSAEngineParam_00024HRTSABandwidthDistribution_nativeClassInit)
NOP_STATIC(Java_com_huawei_rtsa_HRTSAEngineParam_00024HRTSAAudioMaxSpeakerInfo_nativeClassInit)
NOP_STATIC(Java_com_huawei_rtsa_HRTSAEngineParam_00024VideoSendStaticsInfo_nativeClassInit)
NOP_STATIC(Java_com_huawei_rtsa_HRTSAEngineParam_00024VideoRecvStaticsInfo_nativeClassInit)

JNIEXPORT jstring JNICALL CPH(nativeGetVersion)(JNIEnv *e, jclass c) { UNUSED(c); return (*e)->NewStringUTF(e, "standin"); }
JNIEXPORT jstring JNICALL CPH(nativeGetCPHMediaFeatures)(JNIEnv *e, jclass c) { UNUSED(c); return (*e)->NewStringUTF(e, ""); }
JNIEXPORT jboolean JNICALL CPH(nativeSetPhysicalResolution)(JNIEnv *e, jclass c, jint w, jint h) {
    UNUSED(e); UNUSED(c);
    return w > 0 && h > 0;
}
JNIEXPORT void JNICALL CPH(nativePreferVideoParams)(JNIEnv *e, jclass c, jobject info, jboolean rot) { UNUSED(e); UNUSED(c); UNUSED(info); UNUSED(rot); }
JNIEXPORT jlong JNICALL CPH(nativeAlloc)(JNIEnv *e, jclass c, jint mode) { UNUSED(e); UNUSED(c); return mode + 1; }
JNIEXPORT jboolean JNICALL CPH(nativeInitVideo)(JNIEnv *e, jobject o, jstring cfg, jboolean hw) { UNUSED(e); UNUSED(o); UNUSED(cfg); UNUSED(hw); st.video = 1; return 1; }
JNIEXPORT void JNICALL CPH(nativeDestroyVideo)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); st.video = 0; }
JNIEXPORT void JNICALL CPH(nativeCloseVideo)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); if (st.video) st.video = 1; }
JNIEXPORT jboolean JNICALL CPH(nativeOpenVideo)(JNIEnv *e, jobject o, jstring ip, jboolean rd, jboolean rot) {
    UNUSED(e); UNUSED(o); UNUSED(ip); UNUSED(rd); UNUSED(rot);
    if (st.video) st.video = 2;
    return st.video == 2;
}
JNIEXPORT jboolean JNICALL CPH(nativeStartVideo)(JNIEnv *e, jobject o, jboolean m) { UNUSED(e); UNUSED(o); UNUSED(m); if (st.video >= 2) st.video = 3; return st.video == 3; }
JNIEXPORT jboolean JNICALL CPH(nativeStopVideo)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); if (st.video == 3) st.video = 2; return st.video == 2; }
JNIEXPORT jboolean JNICALL CPH(nativeSetVideoParams)(JNIEnv *e, jobject o, jobject info) { UNUSED(e); UNUSED(o); return info != NULL && st.video; }
JNIEXPORT jboolean JNICALL CPH(nativeSetVideoBitrate)(JNIEnv *e, jobject o, jint kbps) { UNUSED(e); UNUSED(o); return kbps > 0 && st.video; }
JNIEXPORT jboolean JNICALL CPH(nativeGenerateKeyFrame)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); return st.video == 3; }
JNIEXPORT jboolean JNICALL CPH(nativeInitAudio)(JNIEnv *e, jobject o, jobject info) { UNUSED(e); UNUSED(o); st.audio = info != NULL; return st.audio; }
JNIEXPORT void JNICALL CPH(nativeDestroyAudio)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); st.audio = 0; }
JNIEXPORT void JNICALL CPH(nativeCloseAudio)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); if (st.audio) st.audio = 1; }
JNIEXPORT jboolean JNICALL CPH(nativeOpenAudio)(JNIEnv *e, jobject o, jstring ip) { UNUSED(e); UNUSED(o); UNUSED(ip); if (st.audio) st.audio = 2; return st.audio == 2; }
JNIEXPORT jboolean JNICALL CPH(nativeStartAudio)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); if (st.audio >= 2) st.audio = 3; return st.audio == 3; }
JNIEXPORT jboolean JNICALL CPH(nativeStopAudio)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); if (st.audio == 3) st.audio = 2; return st.audio == 2; }
JNIEXPORT jboolean JNICALL CPH(nativeSetParams)(JNIEnv *e, jobject o, jobject info) { UNUSED(e); UNUSED(o); return info != NULL; }
JNIEXPORT jboolean JNICALL CPH(nativeSetAudioParams)(JNIEnv *e, jobject o, jint n) { UNUSED(e); UNUSED(o); return n > 0 && st.audio; }

JNIEXPORT jint JNICALL VMI(nativeInit)(JNIEnv *e, jobject o, jint type, jint dev) { UNUSED(e); UNUSED(o); UNUSED(type); UNUSED(dev); return 0; }
JNIEXPORT void JNICALL VMI(nativeDeinit)(JNIEnv *e, jobject o, jint type) { UNUSED(e); UNUSED(o); UNUSED(type); }
JNIEXPORT jint JNICALL VMI(nativeSend)(JNIEnv *e, jobject o, jint type, jobject data) { UNUSED(o); UNUSED(type); return remaining(e, data, NULL); }
JNIEXPORT jint JNICALL VMI(nativeInjectKeyData)(JNIEnv *e, jclass c, jint action, jint code) { UNUSED(e); UNUSED(c); UNUSED(action); return code >= 0 ? 0 : -1; }
JNIEXPORT jint JNICALL VMI(nativeInjectTouchData)(JNIEnv *e, jclass c, jobject touch) { UNUSED(e); UNUSED(c); return touch ? 0 : -1; }

/* ---- RTSA: the room and its remote peer ---- */

#define PEER "cloud-device"
static JavaVM *r_vm;
static jobject r_engine;                 /* the RTSABase that joined */
static jclass r_sample_class, r_frame_class, r_info_class;
static pthread_t r_thread;
static pthread_mutex_t r_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t r_cond = PTHREAD_COND_INITIALIZER;
static int r_running, r_leave, r_keyframe, r_reformat, r_w, r_h;
static char r_room[256], r_user[256], r_sign[64], r_key[256], r_expect[64];

static void r_call(JNIEnv *e, const char *name, const char *sig, ...) {
    va_list ap;
    jclass c = (*e)->GetObjectClass(e, r_engine);
    jmethodID m = (*e)->GetMethodID(e, c, name, sig);
    (*e)->DeleteLocalRef(e, c);
    if (!m) { (*e)->ExceptionClear(e); return; }
    va_start(ap, sig);
    (*e)->CallVoidMethodV(e, r_engine, m, ap);
    va_end(ap);
    if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionDescribe(e); (*e)->ExceptionClear(e); }
}

static int r_leaving(void) {
    pthread_mutex_lock(&r_lock);
    int l = r_leave;
    pthread_mutex_unlock(&r_lock);
    return l;
}

/* 20 ms of 48 kHz stereo PCM (FrameSample type 101): the engine plays decoded audio itself and
 * shows it to the handler's onRemoteAudioFrame. */
static void r_send_pcm(JNIEnv *e, const int16_t *pcm, int samples) {
    jobject f = new_obj(e, r_frame_class);
    jobject bb = new_direct(e, pcm, samples * 2 * (jint) sizeof(int16_t));
    jstring peer = (*e)->NewStringUTF(e, PEER);
    set_int(e, f, "trackId", 1);
    set_int(e, f, "type", 101);
    set_int(e, f, "sampleRate", 48000);
    set_int(e, f, "channels", 2);
    set_int(e, f, "samples", samples);
    set_obj(e, f, "data", "Ljava/nio/ByteBuffer;", bb);
    r_call(e, "onRemoteAudioFrame", "(Ljava/lang/String;Lcom/cylara/acsdk/core/FrameSample;)V", peer, f);
    (*e)->DeleteLocalRef(e, peer);
    (*e)->DeleteLocalRef(e, bb);
    (*e)->DeleteLocalRef(e, f);
}

/* The remote stream's format, as the profile gives it, reported to the engine's handler. */
static jobject r_report_info(JNIEnv *e, int type) {
    jobject info = new_obj(e, r_info_class);
    profile_fill(e, info, type);
    jstring peer = (*e)->NewStringUTF(e, PEER);
    r_call(e, "onRemoteStreamInfo", "(Ljava/lang/String;ILcom/cylara/acsdk/core/MediaInfo;)V", peer, type, info);
    (*e)->DeleteLocalRef(e, peer);
    return info;
}

/* One encoded video sample of the remote peer. */
static void r_send_video(JNIEnv *e, const void *data, int n, int key) {
    jobject s = new_obj(e, r_sample_class);
    jobject bb = new_direct(e, data, n);
    jstring peer = (*e)->NewStringUTF(e, PEER);
    set_int(e, s, "trackId", 2);
    set_int(e, s, "subtype", key);
    set_obj(e, s, "data", "Ljava/nio/ByteBuffer;", bb);
    r_call(e, "onRemoteVideoStream", "(Ljava/lang/String;ILcom/cylara/acsdk/core/StreamSample;)V", peer, 0, s);
    (*e)->DeleteLocalRef(e, peer);
    (*e)->DeleteLocalRef(e, bb);
    (*e)->DeleteLocalRef(e, s);
}

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

/* The encoder for the video profile's format (reported to the handler when it changed). */
static x264_t *video_open(JNIEnv *e, x264_picture_t *pic, int *fps, int report) {
    x264_param_t p;
    jobject info = report ? r_report_info(e, 2) : new_obj(e, r_info_class);
    if (!report) profile_fill(e, info, 2);
    x264_param_default_preset(&p, "ultrafast", "zerolatency");
    p.i_width = r_w = get_int(e, info, "width") & ~1;
    p.i_height = r_h = get_int(e, info, "height") & ~1;
    *fps = get_int(e, info, "fps") > 0 ? get_int(e, info, "fps") : 30;
    p.i_fps_num = *fps;
    p.i_fps_den = 1;
    p.i_keyint_max = *fps * (get_int(e, info, "iframeInterval") > 0 ? get_int(e, info, "iframeInterval") : 2);
    p.i_threads = 1;
    p.i_csp = X264_CSP_I420;
    p.rc.i_rc_method = X264_RC_ABR;
    p.rc.i_bitrate = get_int(e, info, "bitrate") > 0 ? get_int(e, info, "bitrate") : 1000;
    p.b_repeat_headers = 1;
    p.b_annexb = 1;
    (*e)->DeleteLocalRef(e, info);
    x264_param_apply_profile(&p, "baseline");
    x264_picture_alloc(pic, X264_CSP_I420, p.i_width, p.i_height);
    return x264_encoder_open(&p);
}

/* One generated picture (grey bands that move frame by frame), encoded and sent. */
static void video_frame(JNIEnv *e, x264_t *enc, x264_picture_t *pic, int n) {
    x264_nal_t *nals;
    int count;
    x264_picture_t out;
    for (int y = 0; y < r_h; y++) memset(pic->img.plane[0] + y * pic->img.i_stride[0], (y + n * 4) & 0xff, r_w);
    for (int y = 0; y < r_h / 2; y++) {
        memset(pic->img.plane[1] + y * pic->img.i_stride[1], 128, r_w / 2);
        memset(pic->img.plane[2] + y * pic->img.i_stride[2], 128, r_w / 2);
    }
    pic->i_pts = n;
    pthread_mutex_lock(&r_lock);
    pic->i_type = r_keyframe ? X264_TYPE_IDR : X264_TYPE_AUTO;
    r_keyframe = 0;
    pthread_mutex_unlock(&r_lock);
    int size = x264_encoder_encode(enc, &nals, &count, pic, &out);
    if (size > 0) r_send_video(e, nals[0].p_payload, size, out.b_keyframe ? 1 : 0);
}

static void *peer_session(void *arg) {
    JNIEnv *e;
    UNUSED(arg);
    (*r_vm)->AttachCurrentThread(r_vm, (void **) &e, NULL);
    jstring room = (*e)->NewStringUTF(e, r_room), user = (*e)->NewStringUTF(e, r_user);
    if (strcmp(r_sign, r_expect) != 0) {
        jstring msg = (*e)->NewStringUTF(e, "RTSA join refused: bad room signature");
        r_call(e, "onJoinRoomFailure", "(ILjava/lang/String;)V", 401, msg);
    } else {
        st.joined = 1;
        r_call(e, "onJoinRoomSuccess", "(Ljava/lang/String;Ljava/lang/String;)V", room, user);
        jstring peer = (*e)->NewStringUTF(e, PEER);
        r_call(e, "onRemoteUserOnline", "(Ljava/lang/String;Ljava/lang/String;)V", room, peer);
    }
    x264_t *venc = NULL;
    x264_picture_t pic;
    int fps = 30, vn = 0, an = 0;
    long long next_v = now_ms(), next_a = next_v;
    while (!r_leaving()) {
        long long t = now_ms();
        if (st.remoteVideo && (!venc || r_reformat)) {
            if (venc) { x264_encoder_close(venc); x264_picture_clean(&pic); }
            venc = video_open(e, &pic, &fps, r_reformat);
            r_reformat = 0;
        }
        if (venc && st.remoteVideo && t >= next_v) {
            video_frame(e, venc, &pic, vn++);
            next_v += 1000 / fps;
        }
        if (st.remoteAudio && t >= next_a) {
            int16_t pcm[960 * 2];
            for (int i = 0; i < 960; i++) pcm[2 * i] = pcm[2 * i + 1] = (int16_t) (3000 * sin(2 * M_PI * 440 * (an * 960 + i) / 48000.0));
            an++;
            r_send_pcm(e, pcm, 960);
            next_a += 20;
        }
        long long wake = st.remoteVideo && venc ? next_v : t + 20;
        if (st.remoteAudio && next_a < wake) wake = next_a;
        struct timespec until;
        clock_gettime(CLOCK_REALTIME, &until);
        long long d = wake - now_ms();
        if (d > 0) {
            until.tv_sec += (until.tv_nsec + d * 1000000) / 1000000000;
            until.tv_nsec = (until.tv_nsec + d * 1000000) % 1000000000;
            pthread_mutex_lock(&r_lock);
            if (!r_leave) pthread_cond_timedwait(&r_cond, &r_lock, &until);
            pthread_mutex_unlock(&r_lock);
        }
    }
    if (venc) { x264_encoder_close(venc); x264_picture_clean(&pic); }
    memset(&st.joined, 0, sizeof(int) * 5);
    r_call(e, "onLeaveRoom", "(I)V", 0);
    (*r_vm)->DetachCurrentThread(r_vm);
    return NULL;
}

static void r_cache(JNIEnv *e, jclass *slot, const char *name) {
    if (*slot) return;
    jclass c = (*e)->FindClass(e, name);
    if (c) *slot = (*e)->NewGlobalRef(e, c); else (*e)->ExceptionClear(e);
}

JNIEXPORT jlong JNICALL RTSA(nativeAlloc)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); return 1; }
JNIEXPORT void JNICALL RTSA(nativeFree)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); }

/* Starts the room session; its result comes as onJoinRoomSuccess or onJoinRoomFailure. -1 without
 * the params or while the last session still runs. */
JNIEXPORT jint JNICALL RTSA(joinRoom)(JNIEnv *e, jobject o, jobject init, jobject join) {
    char app[256], ctime[32], text[1024];
    unsigned char md[EVP_MAX_MD_SIZE];
    unsigned int n = 0;
    if (!init || !join) return -1;
    pthread_mutex_lock(&r_lock);
    int running = r_running, leaving = r_leave;
    pthread_mutex_unlock(&r_lock);
    if (running && !leaving) return -1;
    if (running) pthread_join(r_thread, NULL);
    (*e)->GetJavaVM(e, &r_vm);
    r_cache(e, &r_sample_class, "com/cylara/acsdk/core/StreamSample");
    r_cache(e, &r_frame_class, "com/cylara/acsdk/core/FrameSample");
    r_cache(e, &r_info_class, "com/cylara/acsdk/core/MediaInfo");
    if (r_engine) (*e)->DeleteGlobalRef(e, r_engine);
    r_engine = (*e)->NewGlobalRef(e, o);
    jstr(e, get_obj(e, init, "appId", "Ljava/lang/String;"), app, sizeof app);
    jstr(e, get_obj(e, init, "appKey", "Ljava/lang/String;"), r_key, sizeof r_key);
    jstr(e, get_obj(e, join, "roomId", "Ljava/lang/String;"), r_room, sizeof r_room);
    jstr(e, get_obj(e, join, "userId", "Ljava/lang/String;"), r_user, sizeof r_user);
    jstr(e, get_obj(e, join, "signature", "Ljava/lang/String;"), r_sign, sizeof r_sign);
    snprintf(ctime, sizeof ctime, "%lld", (long long) get_long(e, join, "ctime"));
    store_set_str(SEC_STATS, "rtsaApp", app);
    snprintf(text, sizeof text, "%s&%s&%s&%s", r_room, r_user, ctime, r_key);
    EVP_Digest(text, strlen(text), md, &n, EVP_md5(), NULL);
    for (unsigned int i = 0; i < n && i < 16; i++) sprintf(r_expect + 2 * i, "%02x", md[i]);
    r_leave = r_keyframe = r_reformat = 0;
    r_running = 1;
    if (pthread_create(&r_thread, NULL, peer_session, NULL) != 0) {
        r_running = 0;
        return -1;
    }
    return 0;
}

JNIEXPORT jboolean JNICALL RTSA(isOnline)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); return st.joined; }
JNIEXPORT void JNICALL RTSA(leaveRoom)(JNIEnv *e, jobject o) {
    UNUSED(e); UNUSED(o);
    pthread_mutex_lock(&r_lock);
    r_leave = 1;
    pthread_cond_broadcast(&r_cond);
    pthread_mutex_unlock(&r_lock);
}
/* A remote stream starts only from the peer, in a joined room; its format is reported first. */
static int is_peer(JNIEnv *e, jstring p) {
    char id[64];
    jstr(e, p, id, sizeof id);
    return st.joined && strcmp(id, PEER) == 0;
}
JNIEXPORT jint JNICALL RTSA(startRemoteAudioStream)(JNIEnv *e, jobject o, jstring p) {
    UNUSED(o);
    if (!is_peer(e, p)) return -1;
    (*e)->DeleteLocalRef(e, r_report_info(e, 1));
    st.remoteAudio = 1;
    return 0;
}
JNIEXPORT jboolean JNICALL RTSA(canStartRemoteAudioStream)(JNIEnv *e, jobject o, jstring p) { UNUSED(o); return is_peer(e, p); }
JNIEXPORT jboolean JNICALL RTSA(isRemoteAudioStreamStarted)(JNIEnv *e, jobject o, jstring p) { UNUSED(e); UNUSED(o); UNUSED(p); return st.remoteAudio; }
JNIEXPORT jint JNICALL RTSA(stopRemoteAudioStream)(JNIEnv *e, jobject o, jstring p) { UNUSED(e); UNUSED(o); UNUSED(p); st.remoteAudio = 0; return 0; }
JNIEXPORT jint JNICALL RTSA(startRemoteVideoStream)(JNIEnv *e, jobject o, jstring p, jint w) {
    UNUSED(o); UNUSED(w);
    if (!is_peer(e, p)) return -1;
    (*e)->DeleteLocalRef(e, r_report_info(e, 2));
    r_keyframe = 1;
    st.remoteVideo = 1;
    return 0;
}
JNIEXPORT jboolean JNICALL RTSA(canStartRemoteVideoStream)(JNIEnv *e, jobject o, jstring p, jint s) { UNUSED(o); UNUSED(s); return is_peer(e, p); }
JNIEXPORT jboolean JNICALL RTSA(isRemoteVideoStreamStarted)(JNIEnv *e, jobject o, jstring p, jint s) { UNUSED(e); UNUSED(o); UNUSED(p); UNUSED(s); return st.remoteVideo; }
JNIEXPORT jint JNICALL RTSA(stopRemoteVideoStream)(JNIEnv *e, jobject o, jstring p, jint w) { UNUSED(e); UNUSED(o); UNUSED(p); UNUSED(w); st.remoteVideo = 0; return 0; }
JNIEXPORT jint JNICALL RTSA(sendCommandData)(JNIEnv *e, jobject o, jstring p, jobject data) {
    UNUSED(o);
    jint n = is_peer(e, p) ? remaining(e, data, NULL) : -1;
    if (n > 0) store_add_int(SEC_INPUT, "peerBytes", n);
    return n;
}
JNIEXPORT jint JNICALL RTSA(sendCommandText)(JNIEnv *e, jobject o, jstring p, jstring text) {
    char t[4096];
    int group;
    UNUSED(o);
    if (!is_peer(e, p) || !text) return -1;
    jstr(e, text, t, sizeof t);
    store_add_int(SEC_INPUT, "peerCommands", 1);
    store_set_str(SEC_INPUT, "peerLastCommand", t);
    if (sscanf(t, "{\"profileGroup\":%d}", &group) == 1 && group >= 0 && group <= 3) {
        store_set_int(5, "profileGroup", group);
        pthread_mutex_lock(&r_lock);
        r_reformat = r_keyframe = 1;
        pthread_mutex_unlock(&r_lock);
    }
    return (*e)->GetStringUTFLength(e, text);
}
JNIEXPORT void JNICALL RTSA(setCommandLimited)(JNIEnv *e, jobject o, jint limit) { UNUSED(e); UNUSED(o); st.cmdLimit = limit; }
JNIEXPORT jint JNICALL RTSA(startLocalAudioStream)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); if (st.joined) st.localAudio = 1; return st.joined ? 0 : -1; }
JNIEXPORT jboolean JNICALL RTSA(canStartLocalStream)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); return st.joined; }
JNIEXPORT jboolean JNICALL RTSA(isLocalAudioStreamStarted)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); return st.localAudio; }
JNIEXPORT jint JNICALL RTSA(stopLocalAudioStream)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); st.localAudio = 0; return 0; }
JNIEXPORT jint JNICALL RTSA(startLocalVideoStream)(JNIEnv *e, jobject o, jint w) { UNUSED(e); UNUSED(o); UNUSED(w); if (st.joined) st.localVideo = 1; return st.joined ? 0 : -1; }
JNIEXPORT jboolean JNICALL RTSA(isLocalVideoStreamStarted)(JNIEnv *e, jobject o, jint w) { UNUSED(e); UNUSED(o); UNUSED(w); return st.localVideo; }
JNIEXPORT jint JNICALL RTSA(stopLocalVideoStream)(JNIEnv *e, jobject o, jint w) { UNUSED(e); UNUSED(o); UNUSED(w); st.localVideo = 0; return 0; }
JNIEXPORT jint JNICALL RTSA(requestKeyFrame)(JNIEnv *e, jobject o, jstring p, jint w) {
    UNUSED(o); UNUSED(w);
    if (!is_peer(e, p) || !st.remoteVideo) return -1;
    pthread_mutex_lock(&r_lock);
    r_keyframe = 1;
    pthread_mutex_unlock(&r_lock);
    return 0;
}
JNIEXPORT void JNICALL RTSA(syncTime)(JNIEnv *e, jobject o, jlong t) { UNUSED(e); UNUSED(o); UNUSED(t); }
JNIEXPORT jint JNICALL RTSA(sendAudioFrame)(JNIEnv *e, jobject o, jobject f) { UNUSED(o); return st.localAudio ? remaining(e, f, "data") : -1; }
JNIEXPORT jint JNICALL RTSA(sendAudioStream)(JNIEnv *e, jobject o, jobject s) { UNUSED(o); return st.localAudio ? remaining(e, s, "data") : -1; }
JNIEXPORT jint JNICALL RTSA(sendVideoStream)(JNIEnv *e, jobject o, jobject s, jint w, jint i, jint f) { UNUSED(o); UNUSED(w); UNUSED(i); UNUSED(f); return st.localVideo ? remaining(e, s, "data") : -1; }
JNIEXPORT jint JNICALL RTSA(transportMode)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); return 0; }
