/*
 * Stand-in for the remote player session natives (JniNative, AcsPlayer, AcsInputEx, the core
 * data classes, AcsStatistic). The remote player is not rebuilt; the device is played: a launch
 * starts a session thread that drives AcsPlayer's callbacks in the order the player state
 * machine waits for (status 13 connected, 5 room joined, media init of the played tracks,
 * 15 first frame), then streams as the device does until stop/quit: each played track gets
 * encoded samples through inmediaProcess (video in the profile's codec and size, encoded from a
 * generated picture by Debian's libx264 or libx265; audio a generated tone in Opus by libopus),
 * status 32 on channel 2 follows the first frame Java reports shown, status 30 the idle time
 * without input. Once connected it reports the profile of the video it sends (2001), and every
 * second the network line (20): the frame rate sent over that second and half the round trip to
 * the launch's address (a TCP connect's SYN and its answer, accepted or refused) as "wifi". The
 * end closes the open uplinks (camera, microphone) as their close does, deinits the tracks and
 * reports 14 terminated. Input is taken and logged (store section 20).
 * Hidden strings (nativeString) are not decoded: each id gives the opaque placeholder
 * "acs-string-<id>".
 */
#include <errno.h>
#include <pthread.h>
#include <stdarg.h>
#include <math.h>
#include <netdb.h>
#include <poll.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>
#include <opus/opus.h>
#include <x264.h>
#include <x265.h>
#include "acs.h"

#define JN(name) Java_com_cylara_acsdk_adapter_JniNative_##name
#define AP(name) Java_com_cylara_acsdk_adapter_AcsPlayer_##name
#define AI(name) Java_com_cylara_acsdk_adapter_AcsInputEx_##name
#define CORE(cls, name) Java_com_cylara_acsdk_core_##cls##_##name

void profile_fill(JNIEnv *e, jobject info, int type); /* config.c */
JNIEXPORT jboolean JNICALL Java_com_cylara_acsdk_adapter_AcsConfigEx_nativeSetProfileGroup(JNIEnv *, jclass, jint);

static JavaVM *g_vm;
static jobject g_player;            /* AcsPlayer whose callbacks are driven */
static jclass g_args_class, g_info_class, g_sample_class;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;
static int g_running, g_stop, g_slot_id, g_admin = 1, g_perm = 1, g_first_frame;
static pthread_t g_session;
static long long g_last_input; /* ms of the last input (or the launch) */
static char g_user[256], g_token[256];

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    char v[64];
    UNUSED(reserved);
    g_vm = vm;
    if (!store_get_str(0, "sdkVersion", v, sizeof v)) store_set_str(0, "sdkVersion", "1.0.0-standin");
    if (!store_get_str(0, "buildVersion", v, sizeof v)) store_set_str(0, "buildVersion", "standin");
    if (store_get_int(11, "playTracks", -1) < 0) store_set_int(11, "playTracks", 3); /* audio and video played */
    return JNI_VERSION_1_6;
}

int player_running(void) {
    return g_running;
}

static JNIEnv *env_now(void) {
    JNIEnv *e = NULL;
    (*g_vm)->GetEnv(g_vm, (void **) &e, JNI_VERSION_1_6);
    return e;
}

static void cache_classes(JNIEnv *e) {
    if (!g_args_class) {
        jclass c = (*e)->FindClass(e, "com/cylara/acsdk/adapter/AcsPlayer$AcsArgs");
        if (c) g_args_class = (*e)->NewGlobalRef(e, c); else (*e)->ExceptionClear(e);
    }
    if (!g_info_class) {
        jclass c = (*e)->FindClass(e, "com/cylara/acsdk/core/MediaInfo");
        if (c) g_info_class = (*e)->NewGlobalRef(e, c); else (*e)->ExceptionClear(e);
    }
    if (!g_sample_class) {
        jclass c = (*e)->FindClass(e, "com/cylara/acsdk/core/StreamSample");
        if (c) g_sample_class = (*e)->NewGlobalRef(e, c); else (*e)->ExceptionClear(e);
    }
}

/* Calls a void method of the player; a Java exception is left pending for the caller. */
static void call_player(JNIEnv *e, const char *name, const char *sig, ...) {
    va_list ap;
    if (!g_player) return;
    jclass c = (*e)->GetObjectClass(e, g_player);
    jmethodID m = (*e)->GetMethodID(e, c, name, sig);
    (*e)->DeleteLocalRef(e, c);
    if (!m) return;
    va_start(ap, sig);
    (*e)->CallVoidMethodV(e, g_player, m, ap);
    va_end(ap);
}

static void settle(JNIEnv *e) {
    if ((*e)->ExceptionCheck(e)) {
        (*e)->ExceptionDescribe(e);
        (*e)->ExceptionClear(e);
    }
}

void emit_status(int id, int type, int code, int value, const char *msg) {
    JNIEnv *e = env_now();
    if (!e || !g_args_class || !g_player) return;
    jobject args = new_obj(e, g_args_class);
    set_int(e, args, "code", code);
    set_int(e, args, "value", value);
    set_str(e, args, "msg", msg);
    call_player(e, "statusCallback", "(IILcom/cylara/acsdk/adapter/AcsPlayer$AcsArgs;)V", id, type, args);
    settle(e);
    (*e)->DeleteLocalRef(e, args);
}

static int stop_requested(void) {
    pthread_mutex_lock(&g_lock);
    int s = g_stop;
    pthread_mutex_unlock(&g_lock);
    return s;
}

static long long now_ms(void) {
    struct timespec t;
    clock_gettime(CLOCK_REALTIME, &t);
    return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

/* Input resets the idle time. */
static void note_input(void) {
    pthread_mutex_lock(&g_lock);
    g_last_input = now_ms();
    pthread_mutex_unlock(&g_lock);
}

static int close_uplink(JNIEnv *e, int type);

/* ---- the device's media: one encoder per played track ---- */

typedef struct {
    int w, h, fps, codec, n, id, sent; /* sent: video frames since the last network line */
    unsigned char *yuv;        /* the I420 picture drawn for each frame */
    x264_t *x264;
    x265_encoder *x265;
    x265_param *x265p;
    OpusEncoder *opus;
    int rate, channels;
    long long next_video, next_audio;
} media_t;

/* Hands one encoded sample (subtype 0 frame, 1 key frame, 3 codec config) to inmediaProcess. */
static void send_sample(JNIEnv *e, media_t *m, int type, int subtype, const unsigned char *data, int n) {
    if (n <= 0) return;
    m->sent += type == 2 && subtype < 3;
    jobject s = new_obj(e, g_sample_class), bb = new_direct(e, data, n);
    set_int(e, s, "trackId", type);
    set_int(e, s, "subtype", subtype);
    set_int(e, s, "id", ++m->id);
    set_obj(e, s, "data", "Ljava/nio/ByteBuffer;", bb);
    call_player(e, "inmediaProcess", "(ILcom/cylara/acsdk/core/StreamSample;)V", type, s);
    settle(e);
    (*e)->DeleteLocalRef(e, bb);
    (*e)->DeleteLocalRef(e, s);
}

/* The NAL units of one encoder call, which lie one after the other. */
static void send_nals(JNIEnv *e, media_t *m, int subtype, const unsigned char *first, const unsigned char *end) {
    send_sample(e, m, 2, subtype, first, (int) (end - first));
}

/* Opens the encoders for the tracks' formats (info[1] audio, info[2] video), sends their config. */
static void media_open(JNIEnv *e, media_t *m, jobject info[3]) {
    memset(m, 0, sizeof *m);
    m->next_video = m->next_audio = now_ms();
    if (info[2]) {
        m->w = get_int(e, info[2], "width") & ~1;
        m->h = get_int(e, info[2], "height") & ~1;
        m->fps = get_int(e, info[2], "fps") > 0 ? get_int(e, info[2], "fps") : 30;
        m->codec = get_int(e, info[2], "codec");
        int kbps = get_int(e, info[2], "bitrate"), gop = m->fps * (get_int(e, info[2], "iframeInterval") > 0 ? get_int(e, info[2], "iframeInterval") : 2);
        m->yuv = m->w > 0 && m->h > 0 ? calloc(1, m->w * m->h * 3 / 2) : NULL;
        if (m->yuv && m->codec == 32) {
            char v[16];
            m->x265p = x265_param_alloc();
            x265_param_default_preset(m->x265p, "ultrafast", "zerolatency");
            m->x265p->sourceWidth = m->w;
            m->x265p->sourceHeight = m->h;
            m->x265p->fpsNum = m->fps;
            m->x265p->fpsDenom = 1;
            m->x265p->keyframeMax = gop;
            m->x265p->bRepeatHeaders = 1;
            m->x265p->bAnnexB = 1;
            m->x265p->logLevel = X265_LOG_NONE;
            x265_param_parse(m->x265p, "pools", "1");
            x265_param_parse(m->x265p, "frame-threads", "1");
            snprintf(v, sizeof v, "%d", kbps > 0 ? kbps : 2000);
            x265_param_parse(m->x265p, "bitrate", v);
            m->x265 = x265_encoder_open(m->x265p);
            x265_nal *nal;
            uint32_t nn;
            if (m->x265 && x265_encoder_headers(m->x265, &nal, &nn) > 0)
                send_nals(e, m, 3, nal[0].payload, nal[nn - 1].payload + nal[nn - 1].sizeBytes);
        } else if (m->yuv) {
            x264_param_t p;
            x264_param_default_preset(&p, "ultrafast", "zerolatency");
            p.i_width = m->w;
            p.i_height = m->h;
            p.i_fps_num = m->fps;
            p.i_fps_den = 1;
            p.i_keyint_max = gop;
            p.i_threads = 1;
            p.b_repeat_headers = 1;
            p.b_annexb = 1;
            p.i_log_level = X264_LOG_NONE;
            p.rc.i_rc_method = X264_RC_ABR;
            p.rc.i_bitrate = kbps > 0 ? kbps : 2000;
            x264_param_apply_profile(&p, "baseline");
            m->x264 = x264_encoder_open(&p);
            x264_nal_t *nal;
            int nn;
            if (m->x264 && x264_encoder_headers(m->x264, &nal, &nn) > 0)
                send_nals(e, m, 3, nal[0].p_payload, nal[nn - 1].p_payload + nal[nn - 1].i_payload);
        }
    }
    if (info[1]) {
        int err;
        m->rate = get_int(e, info[1], "sampleRate");
        m->channels = get_int(e, info[1], "channels");
        m->opus = opus_encoder_create(m->rate, m->channels, OPUS_APPLICATION_AUDIO, &err);
        if (m->opus) {
            opus_encoder_ctl(m->opus, OPUS_SET_BITRATE(get_int(e, info[1], "bitrate") * 1000));
            /* the Opus identification header as the codec config */
            unsigned char head[19] = {'O', 'p', 'u', 's', 'H', 'e', 'a', 'd', 1, (unsigned char) m->channels, 312 & 0xff, 312 >> 8,
                                      m->rate & 0xff, (m->rate >> 8) & 0xff, (m->rate >> 16) & 0xff, (m->rate >> 24) & 0xff, 0, 0, 0};
            send_sample(e, m, 1, 3, head, sizeof head);
        }
    }
}

/* The next picture: a grey-blue screen with a bar that moves one step a frame. */
static void media_video(JNIEnv *e, media_t *m) {
    int w = m->w, h = m->h, bar = (m->n * 8) % w;
    unsigned char *y = m->yuv, *u = y + w * h, *v = u + w * h / 4;
    for (int r = 0; r < h; r++) {
        memset(y + r * w, 60 + r * 100 / h, w);
        memset(y + r * w + bar, 235, bar + 16 <= w ? 16 : w - bar);
    }
    memset(u, 150, w * h / 4);
    memset(v, 110, w * h / 4);
    if (m->x265) {
        x265_picture pic;
        x265_nal *nal;
        uint32_t nn = 0;
        x265_picture_init(m->x265p, &pic);
        pic.planes[0] = y; pic.planes[1] = u; pic.planes[2] = v;
        pic.stride[0] = w; pic.stride[1] = pic.stride[2] = w / 2;
        pic.pts = m->n;
        x265_picture out;
        x265_picture_init(m->x265p, &out);
        if (x265_encoder_encode(m->x265, &nal, &nn, &pic, &out) > 0 && nn)
            send_nals(e, m, IS_X265_TYPE_I(out.sliceType) ? 1 : 0, nal[0].payload, nal[nn - 1].payload + nal[nn - 1].sizeBytes);
    } else if (m->x264) {
        x264_picture_t pic, out;
        x264_nal_t *nal;
        int nn = 0;
        x264_picture_init(&pic);
        pic.img.i_csp = X264_CSP_I420;
        pic.img.i_plane = 3;
        pic.img.plane[0] = y; pic.img.plane[1] = u; pic.img.plane[2] = v;
        pic.img.i_stride[0] = w; pic.img.i_stride[1] = pic.img.i_stride[2] = w / 2;
        pic.i_pts = m->n;
        if (x264_encoder_encode(m->x264, &nal, &nn, &pic, &out) > 0 && nn)
            send_nals(e, m, out.b_keyframe ? 1 : 0, nal[0].p_payload, nal[nn - 1].p_payload + nal[nn - 1].i_payload);
    }
    m->n++;
}

/* 20 ms of a 440 Hz tone. */
static void media_audio(JNIEnv *e, media_t *m) {
    static int t;
    int frames = m->rate / 50;
    opus_int16 pcm[960 * 2];
    unsigned char pkt[1500];
    if (frames > 960) return;
    for (int i = 0; i < frames; i++, t++)
        for (int ch = 0; ch < m->channels; ch++) pcm[i * m->channels + ch] = (opus_int16) (3000 * sin(t * 2 * M_PI * 440 / m->rate));
    send_sample(e, m, 1, 0, pkt, opus_encode(m->opus, pcm, frames, pkt, sizeof pkt));
}

/* The round trip in µs to the launch's address (store 3), -1 without an answer within 500 ms. */
static long long probe_rtt(void) {
    char addr[256] = "", port[16];
    struct addrinfo hints = {.ai_socktype = SOCK_STREAM}, *ai = NULL;
    struct timespec t0, t1;
    long long rtt = -1;
    store_get_str(3, "address", addr, sizeof addr);
    snprintf(port, sizeof port, "%d", store_get_int(3, "audioPort", 0));
    if (getaddrinfo(addr, port, &hints, &ai) != 0) return -1;
    int fd = socket(ai->ai_family, SOCK_STREAM | SOCK_NONBLOCK, 0);
    struct pollfd p = {fd, POLLOUT, 0};
    clock_gettime(CLOCK_MONOTONIC, &t0);
    if (fd >= 0 && (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0 || errno == ECONNREFUSED
                    || (errno == EINPROGRESS && poll(&p, 1, 500) == 1))) {
        clock_gettime(CLOCK_MONOTONIC, &t1);
        rtt = (t1.tv_sec - t0.tv_sec) * 1000000LL + (t1.tv_nsec - t0.tv_nsec) / 1000;
    }
    if (fd >= 0) close(fd);
    freeaddrinfo(ai);
    return rtt;
}

static void media_close(media_t *m) {
    if (m->x264) x264_encoder_close(m->x264);
    if (m->x265) x265_encoder_close(m->x265);
    if (m->x265p) x265_param_free(m->x265p);
    if (m->opus) opus_encoder_destroy(m->opus);
    free(m->yuv);
}

static void *session(void *arg) {
    JNIEnv *e;
    int tracks = store_get_int(11, "playTracks", 3), inited = 0, idle_sent = 0;
    char line[96];
    jobject info[3] = {NULL, NULL, NULL};
    media_t m;
    UNUSED(arg);
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &e, NULL);
    if (!stop_requested()) emit_status(0, 0, 13, 0, NULL);
    if (!stop_requested()) emit_status(0, 0, 5, g_slot_id, NULL);
    for (int type = 1; type <= 2; type++) {
        if (stop_requested() || !(tracks & type)) continue;
        info[type] = new_obj(e, g_info_class);
        profile_fill(e, info[type], type);
        call_player(e, "inmediaInit", "(ILcom/cylara/acsdk/core/MediaInfo;)V", type, info[type]);
        settle(e);
        inited |= type;
    }
    media_open(e, &m, info);
    if (info[2] && !stop_requested()) { /* the profile of the video that media_open encodes */
        snprintf(line, sizeof line, "{\"player\":{\"profile\":{\"video\":\"%s,%d,%d\"}}}",
                 m.codec == 32 ? "hevc" : "h264", m.w, m.h);
        emit_status(0, 2, 2001, 0, line);
    }
    if (!stop_requested()) emit_status(0, 2, 15, 0, NULL);
    long long stat_at = now_ms();
    for (int type = 1; type <= 2; type++)
        if (info[type]) (*e)->DeleteLocalRef(e, info[type]);
    pthread_mutex_lock(&g_lock);
    while (!g_stop) {
        long long now = now_ms(), next = now + 200;
        int first = g_first_frame, idle = store_get_int(0, "inputIdle", 0);
        int idle_now = idle > 0 && now - g_last_input >= idle, paused = store_get_int(11, "paused", 0);
        g_first_frame = 0;
        if (!idle_now) idle_sent = 0;
        pthread_mutex_unlock(&g_lock);
        if (first) emit_status(0, 2, 32, 0, NULL);
        if (idle_now && !idle_sent) {
            emit_status(0, 0, 30, 0, NULL);
            idle_sent = 1;
        }
        if (m.yuv && now >= m.next_video) {
            if (!paused) media_video(e, &m);
            m.next_video = (m.next_video + 1000 / m.fps > now ? m.next_video : now) + 1000 / m.fps; /* late: none caught up */
        }
        if (now - stat_at >= 1000) {
            long long rtt = probe_rtt();
            int n = snprintf(line, sizeof line, "fps: %.1f", m.sent * 1000.0 / (now - stat_at));
            if (rtt >= 0) snprintf(line + n, sizeof line - n, ", wifi: %lldms", (rtt / 2 + 500) / 1000);
            emit_status(0, 0, 20, 0, line);
            m.sent = 0;
            stat_at = now;
        }
        if (m.opus && now >= m.next_audio) {
            if (!paused) media_audio(e, &m);
            m.next_audio = (m.next_audio + 20 > now ? m.next_audio : now) + 20;
        }
        if (m.yuv && m.next_video < next) next = m.next_video;
        if (m.opus && m.next_audio < next) next = m.next_audio;
        struct timespec until = {next / 1000, next % 1000 * 1000000};
        pthread_mutex_lock(&g_lock);
        if (!g_stop && !g_first_frame) pthread_cond_timedwait(&g_cond, &g_lock, &until);
    }
    pthread_mutex_unlock(&g_lock);
    media_close(&m);
    if (store_get_int(SEC_STATS, "cameraOpen", 0)) close_uplink(e, 2);
    if (store_get_int(SEC_STATS, "microphoneOpen", 0)) close_uplink(e, 1);
    for (int type = 1; type <= 2; type++) {
        if (!(inited & type)) continue;
        call_player(e, "inmediaDeinit", "(I)V", type);
        settle(e);
    }
    emit_status(0, 0, 14, 0, NULL);
    pthread_mutex_lock(&g_lock);
    g_running = 0;
    pthread_cond_broadcast(&g_cond);
    pthread_mutex_unlock(&g_lock);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* A quit waits, as a device's does, until the session has de-inited its tracks; a stop only asks. */
static void end_session(int wait) {
    pthread_mutex_lock(&g_lock);
    g_stop = 1;
    pthread_cond_broadcast(&g_cond);
    while (wait && g_running && !pthread_equal(g_session, pthread_self())) pthread_cond_wait(&g_cond, &g_lock);
    pthread_mutex_unlock(&g_lock);
}

static int mkdirs(const char *path) {
    char tmp[1024];
    snprintf(tmp, sizeof tmp, "%s", path);
    for (char *p = tmp + 1; *p; p++) {
        if (*p != '/') continue;
        *p = 0;
        mkdir(tmp, 0700);
        *p = '/';
    }
    return mkdir(tmp, 0700) == 0 || errno == EEXIST;
}

/* ---- JniNative ---- */

JNIEXPORT void JNICALL JN(nativeClassInit)(JNIEnv *e, jclass c) { UNUSED(c); cache_classes(e); }

/* Called with the module key and the app's cache dir, under which the work, data and config
 * dirs are made. */
JNIEXPORT void JNICALL JN(nativeInit)(JNIEnv *e, jclass c, jstring moduleKey, jstring cacheDir) {
    char key[256], dir[700], path[800];
    UNUSED(c);
    jstr(e, moduleKey, key, sizeof key);
    jstr(e, cacheDir, dir, sizeof dir);
    store_set_str(0, "moduleKey", key);
    snprintf(path, sizeof path, "%s/acs/", dir);
    mkdirs(path);
    store_set_str(0, "workDir", path);
    snprintf(path, sizeof path, "%s/acs/data", dir);
    mkdirs(path);
    store_set_str(0, "dataDir", path);
    snprintf(path, sizeof path, "%s/acs/config", dir);
    mkdirs(path);
    store_set_str(0, "configDir", path);
    store_set_int(0, "initialized", 1);
}

JNIEXPORT void JNICALL JN(nativeDeinit)(JNIEnv *e, jclass c) {
    UNUSED(e); UNUSED(c);
    if (g_running) end_session(1);
    store_set_int(0, "initialized", 0);
}

JNIEXPORT void JNICALL JN(nativeRelease)(JNIEnv *e, jclass c) {
    JN(nativeDeinit)(e, c);
}

/* A PKCS12 key store read from the file source (password KEYSTORE_PASSWORD, the one the
 * websocket client is given); an empty one when there is no such file. */
JNIEXPORT jobject JNICALL JN(wssKeyStore)(JNIEnv *e, jclass c, jstring source) {
    char path[1024];
    UNUSED(c);
    jstr(e, source, path, sizeof path);
    jclass ks = (*e)->FindClass(e, "java/security/KeyStore");
    jobject store = (*e)->CallStaticObjectMethod(e, ks,
            (*e)->GetStaticMethodID(e, ks, "getInstance", "(Ljava/lang/String;)Ljava/security/KeyStore;"),
            (*e)->NewStringUTF(e, "PKCS12"));
    if ((*e)->ExceptionCheck(e)) return NULL;
    jobject in = NULL, pw = NULL;
    if (path[0] && access(path, R_OK) == 0) {
        jclass fc = (*e)->FindClass(e, "java/io/FileInputStream");
        in = (*e)->NewObject(e, fc, (*e)->GetMethodID(e, fc, "<init>", "(Ljava/lang/String;)V"), source);
        if ((*e)->ExceptionCheck(e)) return NULL;
        jstring p = (*e)->NewStringUTF(e, "KEYSTORE_PASSWORD");
        jclass sc = (*e)->GetObjectClass(e, p);
        pw = (*e)->CallObjectMethod(e, p, (*e)->GetMethodID(e, sc, "toCharArray", "()[C"));
    }
    (*e)->CallVoidMethod(e, store, (*e)->GetMethodID(e, ks, "load", "(Ljava/io/InputStream;[C)V"), in, pw);
    if (in) {
        jthrowable t = (*e)->ExceptionOccurred(e);
        if (t) (*e)->ExceptionClear(e);
        jclass ic = (*e)->GetObjectClass(e, in);
        (*e)->CallVoidMethod(e, in, (*e)->GetMethodID(e, ic, "close", "()V"));
        if (t) (*e)->Throw(e, t);
    }
    return (*e)->ExceptionCheck(e) ? NULL : store;
}

/* ---- AcsPlayer ---- */

JNIEXPORT void JNICALL AP(nativeClassInit)(JNIEnv *e, jclass c) { UNUSED(c); cache_classes(e); }
JNIEXPORT void JNICALL Java_com_cylara_acsdk_adapter_AcsPlayer_00024AcsArgs_nativeClassInit(JNIEnv *e, jclass c) { UNUSED(c); cache_classes(e); }

JNIEXPORT jlong JNICALL AP(nativeAlloc)(JNIEnv *e, jobject self) {
    static jlong next;
    UNUSED(e); UNUSED(self);
    return ++next;
}

JNIEXPORT void JNICALL AP(nativeFree)(JNIEnv *e, jobject self) { UNUSED(e); UNUSED(self); }

/* The player initialised last receives the callbacks. */
JNIEXPORT void JNICALL AP(nativeInit)(JNIEnv *e, jobject self) {
    cache_classes(e);
    pthread_mutex_lock(&g_lock);
    if (!g_running) {
        if (g_player) (*e)->DeleteGlobalRef(e, g_player);
        g_player = (*e)->NewGlobalRef(e, self);
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL AP(nativeDeinit)(JNIEnv *e, jobject self) {
    UNUSED(e); UNUSED(self);
    if (g_running) end_session(1);
}

static jobject bundle_get(JNIEnv *e, jobject b, const char *key, char *buf, size_t n) {
    jclass c = (*e)->GetObjectClass(e, b);
    jobject s = (*e)->CallObjectMethod(e, b, (*e)->GetMethodID(e, c, "getString", "(Ljava/lang/String;)Ljava/lang/String;"),
                                       (*e)->NewStringUTF(e, key));
    jstr(e, s, buf, n);
    return s;
}

static int bundle_int(JNIEnv *e, jobject b, const char *key) {
    jclass c = (*e)->GetObjectClass(e, b);
    return (*e)->CallIntMethod(e, b, (*e)->GetMethodID(e, c, "getInt", "(Ljava/lang/String;I)I"),
                               (*e)->NewStringUTF(e, key), 0);
}

/* Needs a registered player and the bundle's address; a second launch while a session runs is
 * refused. The bundle's device id is kept as "boxid". */
JNIEXPORT jboolean JNICALL AP(nativeLaunch)(JNIEnv *e, jclass c, jobject bundle) {
    char addr[256] = "", device[256];
    UNUSED(c);
    if (!bundle || !g_player || g_running) return JNI_FALSE;
    bundle_get(e, bundle, "address", addr, sizeof addr);
    if (!addr[0]) return JNI_FALSE;
    bundle_get(e, bundle, "deviceId", device, sizeof device);
    if (device[0]) store_set_str(0, "boxid", device);
    store_set_str(3, "address", addr);
    store_set_int(3, "audioPort", bundle_int(e, bundle, "aport"));
    store_set_int(3, "videoPort", bundle_int(e, bundle, "vport"));
    bundle_get(e, bundle, "userId", g_user, sizeof g_user);
    bundle_get(e, bundle, "token", g_token, sizeof g_token);
    g_slot_id = 1;
    g_admin = g_perm = 1;
    pthread_mutex_lock(&g_lock);
    g_stop = 0;
    g_running = 1;
    g_first_frame = 0;
    g_last_input = now_ms();
    pthread_mutex_unlock(&g_lock);
    if (pthread_create(&g_session, NULL, session, NULL) != 0) {
        g_running = 0;
        return JNI_FALSE;
    }
    pthread_detach(g_session);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL AP(nativePause)(JNIEnv *e, jclass c, jboolean pause) {
    UNUSED(e); UNUSED(c);
    if (!g_running) return JNI_FALSE;
    store_set_int(11, "paused", pause);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL AP(nativeStop)(JNIEnv *e, jclass c, jint index, jstring data) {
    char d[512];
    UNUSED(c);
    jstr(e, data, d, sizeof d);
    store_set_int(SEC_STATS, "stopIndex", index);
    store_set_str(SEC_STATS, "stopData", d);
    if (g_running) end_session(0);
}

JNIEXPORT void JNICALL AP(nativeQuit)(JNIEnv *e, jclass c) {
    UNUSED(e); UNUSED(c);
    if (g_running) end_session(1);
}

JNIEXPORT jobject JNICALL AP(nativeSlotinfo)(JNIEnv *e, jclass c) {
    UNUSED(c);
    jobject slot = new_obj(e, (*e)->FindClass(e, "com/cylara/acsdk/core/Slot"));
    set_str(e, slot, "userId", g_user);
    set_int(e, slot, "id", g_slot_id);
    set_bool(e, slot, "admin", g_admin && g_slot_id);
    set_int(e, slot, "perm_control", g_perm);
    set_str(e, slot, "token", g_token);
    set_int(e, slot, "adminId", g_admin ? g_slot_id : 0);
    return slot;
}

JNIEXPORT void JNICALL AP(nativeRequestIframe)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); store_add_int(SEC_STATS, "iframeRequests", 1); }
JNIEXPORT void JNICALL AP(nativeSetInputIdle)(JNIEnv *e, jclass c, jint ms) { UNUSED(e); UNUSED(c); store_set_int(0, "inputIdle", ms); }
/* The device answers the first frame shown with status 32 (first I-frame) on channel 2. */
JNIEXPORT void JNICALL AP(nativeNotifyFirstFrame)(JNIEnv *e, jclass c) {
    UNUSED(e); UNUSED(c);
    store_add_int(SEC_STATS, "firstFrames", 1);
    pthread_mutex_lock(&g_lock);
    g_first_frame = g_running;
    pthread_cond_broadcast(&g_cond);
    pthread_mutex_unlock(&g_lock);
}
JNIEXPORT void JNICALL AP(nativeSetPlayTracks)(JNIEnv *e, jclass c, jint v) { UNUSED(e); UNUSED(c); store_set_int(11, "playTracks", v); }
JNIEXPORT void JNICALL AP(nativeSetmtu)(JNIEnv *e, jclass c, jint mtu) { UNUSED(e); UNUSED(c); store_set_int(3, "mtu", mtu); }
JNIEXPORT jboolean JNICALL AP(nativeIs32bit)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); return sizeof(void *) == 4; }
JNIEXPORT jint JNICALL AP(nativeSeqTaskSelfCheck)(JNIEnv *e, jclass c, jint type) { UNUSED(e); UNUSED(c); UNUSED(type); return 0; }

JNIEXPORT void JNICALL AP(nativeSetWndsize)(JNIEnv *e, jclass c, jint w, jint h) {
    UNUSED(e); UNUSED(c);
    store_set_int(4, "wndWidth", w);
    store_set_int(4, "wndHeight", h);
}

/* The uplinks: an open is taken while a session runs and the remote side reports it started. */
static jint open_uplink(JNIEnv *e, int type) {
    if (!g_running) return -1;
    store_set_int(SEC_STATS, type == 2 ? "cameraOpen" : "microphoneOpen", 1);
    call_player(e, "outmediaStart", "(I)V", type);
    return 0;
}

static jint close_uplink(JNIEnv *e, int type) {
    store_set_int(SEC_STATS, type == 2 ? "cameraOpen" : "microphoneOpen", 0);
    call_player(e, "outmediaDeinit", "(I)V", type);
    return 0;
}

JNIEXPORT jint JNICALL AP(nativeCameraOpen)(JNIEnv *e, jclass c, jint id, jobject info, jint size) {
    UNUSED(c); UNUSED(info);
    store_set_int(SEC_STATS, "cameraId", id);
    store_set_int(SEC_STATS, "cameraMode", size);
    return open_uplink(e, 2);
}
JNIEXPORT jint JNICALL AP(nativeCameraClose)(JNIEnv *e, jclass c) { UNUSED(c); return close_uplink(e, 2); }
JNIEXPORT jint JNICALL AP(nativeMicrophoneOpen)(JNIEnv *e, jclass c, jobject info, jint size) {
    UNUSED(c); UNUSED(info);
    store_set_int(SEC_STATS, "microphoneMode", size);
    return open_uplink(e, 1);
}
JNIEXPORT jint JNICALL AP(nativeMicrophoneClose)(JNIEnv *e, jclass c) { UNUSED(c); return close_uplink(e, 1); }

/* Takes the sample's remaining bytes; returns their count, -1 without a session. */
JNIEXPORT jint JNICALL AP(nativeSendStream)(JNIEnv *e, jclass c, jint type, jobject sample) {
    char key[32];
    jint len = 0;
    UNUSED(c);
    if (!g_running || !sample) return -1;
    jobject data = get_obj(e, sample, "data", "Ljava/nio/ByteBuffer;");
    if (!buf_remaining(e, data, &len)) return -1;
    snprintf(key, sizeof key, "sent.%d", type);
    store_add_int(SEC_STATS, key, len);
    return len;
}

static int has_own_id(JNIEnv *e, jintArray mids) {
    jsize n = mids ? (*e)->GetArrayLength(e, mids) : 0;
    for (jsize i = 0; i < n; i++) {
        jint v;
        (*e)->GetIntArrayRegion(e, mids, i, 1, &v);
        if (v == g_slot_id) return 1;
    }
    return 0;
}

JNIEXPORT void JNICALL AP(nativeRoomAcquireCtrl)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); g_perm = 1; }
JNIEXPORT void JNICALL AP(nativeRoomGrantCtrl)(JNIEnv *e, jclass c, jintArray mids) { UNUSED(c); if (has_own_id(e, mids)) g_perm = 1; }
JNIEXPORT void JNICALL AP(nativeRoomTransferAdmin)(JNIEnv *e, jclass c, jboolean transfer) { UNUSED(e); UNUSED(c); g_admin = !transfer; }

/* Kicking out this client's own seat ends in the remote's "kicked out" error (6, 1013). */
JNIEXPORT void JNICALL AP(nativeRoomKickOut)(JNIEnv *e, jclass c, jintArray mids) {
    UNUSED(c);
    if (g_running && has_own_id(e, mids)) emit_status(0, 0, 6, 1013, NULL);
}

/* The room relays chat text to its members, this client included. */
JNIEXPORT void JNICALL AP(nativeRoomChatText)(JNIEnv *e, jclass c, jstring text) {
    char t[2048];
    UNUSED(c);
    jstr(e, text, t, sizeof t);
    if (g_running) emit_status(0, 0, 2102, 0, t);
}

JNIEXPORT void JNICALL AP(nativeReqProfile)(JNIEnv *e, jclass c, jint group) {
    Java_com_cylara_acsdk_adapter_AcsConfigEx_nativeSetProfileGroup(e, c, group);
}

JNIEXPORT jobject JNICALL AP(nativeMakeFakeStream)(JNIEnv *e, jclass c) {
    static const unsigned char idr[] = {0, 0, 0, 1, 0x65};
    UNUSED(c);
    jobject s = new_obj(e, (*e)->FindClass(e, "com/cylara/acsdk/core/StreamSample"));
    set_int(e, s, "trackId", 2);
    set_int(e, s, "subtype", 1);
    set_obj(e, s, "data", "Ljava/nio/ByteBuffer;", new_direct(e, idr, sizeof idr));
    return s;
}

JNIEXPORT jint JNICALL AP(nativeSubmitFile)(JNIEnv *e, jclass c, jint type, jstring path, jstring prop, jint flags) {
    char p[1024];
    UNUSED(c); UNUSED(prop); UNUSED(flags); UNUSED(type);
    jstr(e, path, p, sizeof p);
    if (!g_running || access(p, R_OK) != 0) return -1;
    store_set_str(SEC_STATS, "submittedFile", p);
    return 0;
}

JNIEXPORT void JNICALL AP(nativeExtend2)(JNIEnv *e, jclass c, jstring extra) {
    char x[4096];
    UNUSED(c);
    jstr(e, extra, x, sizeof x);
    store_set_str(SEC_INPUT, "lastCommand", x);
    store_add_int(SEC_INPUT, "commands", 1);
}

JNIEXPORT jstring JNICALL AP(nativeString)(JNIEnv *e, jclass c, jint id) {
    char s[32];
    UNUSED(c);
    snprintf(s, sizeof s, "acs-string-%d", id);
    return (*e)->NewStringUTF(e, s);
}

/* ---- core data classes ---- */

JNIEXPORT void JNICALL CORE(MediaInfo, nativeClassInit)(JNIEnv *e, jclass c) { UNUSED(c); cache_classes(e); }
JNIEXPORT void JNICALL CORE(Slot, nativeClassInit)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); }
JNIEXPORT void JNICALL CORE(StreamSample, nativeClassInit)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); }
JNIEXPORT void JNICALL CORE(FrameSample, nativeClassInit)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); }
JNIEXPORT void JNICALL CORE(AcsInput, nativeClassInit)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); }
JNIEXPORT void JNICALL CORE(AcsStatistic, nativeClassInit)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); }

JNIEXPORT void JNICALL CORE(AcsStatistic, nativeThreadCheckerUpdate)(JNIEnv *e, jclass c, jstring name, jint state) {
    char n[256], k[300];
    UNUSED(c);
    jstr(e, name, n, sizeof n);
    snprintf(k, sizeof k, "thread.%s", n);
    store_set_int(SEC_STATS, k, state);
}

JNIEXPORT void JNICALL CORE(AcsStatistic, nativeStatsStreaming)(JNIEnv *e, jclass c, jint id, jlong ms) {
    char k[32];
    UNUSED(e); UNUSED(c);
    snprintf(k, sizeof k, "stream.%d", id);
    store_set_int(SEC_STATS, k, (int) ms);
    snprintf(k, sizeof k, "streamCount.%d", id);
    store_add_int(SEC_STATS, k, 1);
}

/* ---- AcsInputEx: input to the remote device ---- */

JNIEXPORT void JNICALL AI(nativeReset)(JNIEnv *e, jclass c, jint major, jint minor) {
    UNUSED(e); UNUSED(c);
    store_set_int(SEC_INPUT, "major", major);
    store_set_int(SEC_INPUT, "minor", minor);
}

JNIEXPORT void JNICALL AI(nativeHandleInputEvent)(JNIEnv *e, jclass c, jbyteArray buffer, jint size) {
    UNUSED(e); UNUSED(c); UNUSED(buffer);
    store_add_int(SEC_INPUT, "bytes", size);
    note_input();
}

JNIEXPORT void JNICALL AI(nativeHandleKeyEvent)(JNIEnv *e, jclass c, jobject key) {
    UNUSED(c);
    store_add_int(SEC_INPUT, "key", 1);
    store_set_int(SEC_INPUT, "lastKey", get_int(e, key, "keyCode"));
    note_input();
}

JNIEXPORT void JNICALL AI(nativeHandleJoypadEvent)(JNIEnv *e, jclass c, jint dev, jint buttons, jint lx, jint ly,
        jint rx, jint ry, jint lt, jint rt, jint hat) {
    UNUSED(e); UNUSED(c); UNUSED(dev); UNUSED(lx); UNUSED(ly); UNUSED(rx); UNUSED(ry); UNUSED(lt); UNUSED(rt); UNUSED(hat);
    store_add_int(SEC_INPUT, "joypad", 1);
    note_input();
    store_set_int(SEC_INPUT, "lastButtons", buttons);
}

JNIEXPORT void JNICALL AI(nativeHandleMouseEvent)(JNIEnv *e, jclass c, jobject mouse) {
    UNUSED(c);
    store_add_int(SEC_INPUT, "mouse", 1);
    note_input();
    store_set_int(SEC_INPUT, "lastButtons", get_int(e, mouse, "buttons"));
}

JNIEXPORT void JNICALL AI(nativeHandleMouseEvent2)(JNIEnv *e, jclass c, jint buttons, jint x, jint y, jfloat v, jfloat h) {
    UNUSED(e); UNUSED(c); UNUSED(x); UNUSED(y); UNUSED(v); UNUSED(h);
    store_add_int(SEC_INPUT, "mouse", 1);
    note_input();
    store_set_int(SEC_INPUT, "lastButtons", buttons);
}

/* Logged as "type:v0,v1,v2,v3,v4,v5". */
JNIEXPORT void JNICALL AI(nativeHandleSensorEvent)(JNIEnv *e, jclass c, jobject sample) {
    char s[256];
    jfloat v[6] = {0};
    UNUSED(c);
    jfloatArray values = get_obj(e, sample, "values", "[F");
    if (values) (*e)->GetFloatArrayRegion(e, values, 0, 6, v);
    snprintf(s, sizeof s, "%d:%g,%g,%g,%g,%g,%g", get_int(e, sample, "type"), v[0], v[1], v[2], v[3], v[4], v[5]);
    store_add_int(SEC_INPUT, "sensor", 1);
    store_set_str(SEC_INPUT, "lastSensor", s);
}

JNIEXPORT void JNICALL AI(nativeHandleTextInput)(JNIEnv *e, jclass c, jstring text) {
    char t[2048];
    UNUSED(c);
    jstr(e, text, t, sizeof t);
    store_add_int(SEC_INPUT, "text", 1);
    store_set_str(SEC_INPUT, "lastText", t);
    note_input();
}

/* Logged as "action@x,y" of the first pointer. */
JNIEXPORT void JNICALL AI(nativeHandleTouchEvent)(JNIEnv *e, jclass c, jobject touch) {
    char t[64];
    jfloat x = 0, y = 0;
    UNUSED(c);
    jfloatArray xs = get_obj(e, touch, "x", "[F"), ys = get_obj(e, touch, "y", "[F");
    if (xs && (*e)->GetArrayLength(e, xs) > 0) (*e)->GetFloatArrayRegion(e, xs, 0, 1, &x);
    if (ys && (*e)->GetArrayLength(e, ys) > 0) (*e)->GetFloatArrayRegion(e, ys, 0, 1, &y);
    snprintf(t, sizeof t, "%d@%g,%g", get_int(e, touch, "action"), x, y);
    store_add_int(SEC_INPUT, "touch", 1);
    store_set_str(SEC_INPUT, "lastTouch", t);
    note_input();
}
