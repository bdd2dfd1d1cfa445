/*
 * Stand-in for the vendor cloud-phone media engine, virtual device and real-time audio/video
 * engine natives (CPHMediaEngine, VmiDevice, RTSABase, HRTSAEngineParam$*). Nothing in the
 * project uses them; the stand-in keeps the state it is put in (opened, started, joined) and
 * takes what is sent (returning the byte count), with no remote side behind it.
 */
#include "acs.h"

#define CPH(name) Java_com_huawei_cph_CPHMediaEngine_##name
#define VMI(name) Java_com_huawei_cph_VmiDevice_##name
#define RTSA(name) Java_com_huawei_rtsa_RTSABase_##name
#define NOP_STATIC(fn) JNIEXPORT void JNICALL fn(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); }

static struct { int video, audio, joined, remoteAudio, remoteVideo, localAudio, localVideo, cmdLimit; } st;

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

JNIEXPORT jlong JNICALL RTSA(nativeAlloc)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); return 1; }
JNIEXPORT void JNICALL RTSA(nativeFree)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); }
JNIEXPORT jint JNICALL RTSA(joinRoom)(JNIEnv *e, jobject o, jobject init, jobject join) { UNUSED(e); UNUSED(o); st.joined = init && join; return st.joined ? 0 : -1; }
JNIEXPORT jboolean JNICALL RTSA(isOnline)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); return st.joined; }
JNIEXPORT void JNICALL RTSA(leaveRoom)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); memset(&st.joined, 0, sizeof(int) * 5); }
JNIEXPORT jint JNICALL RTSA(startRemoteAudioStream)(JNIEnv *e, jobject o, jstring p) { UNUSED(e); UNUSED(o); UNUSED(p); if (st.joined) st.remoteAudio = 1; return st.joined ? 0 : -1; }
JNIEXPORT jboolean JNICALL RTSA(canStartRemoteAudioStream)(JNIEnv *e, jobject o, jstring p) { UNUSED(e); UNUSED(o); UNUSED(p); return st.joined; }
JNIEXPORT jboolean JNICALL RTSA(isRemoteAudioStreamStarted)(JNIEnv *e, jobject o, jstring p) { UNUSED(e); UNUSED(o); UNUSED(p); return st.remoteAudio; }
JNIEXPORT jint JNICALL RTSA(stopRemoteAudioStream)(JNIEnv *e, jobject o, jstring p) { UNUSED(e); UNUSED(o); UNUSED(p); st.remoteAudio = 0; return 0; }
JNIEXPORT jint JNICALL RTSA(startRemoteVideoStream)(JNIEnv *e, jobject o, jstring p, jint w) { UNUSED(e); UNUSED(o); UNUSED(p); UNUSED(w); if (st.joined) st.remoteVideo = 1; return st.joined ? 0 : -1; }
JNIEXPORT jboolean JNICALL RTSA(canStartRemoteVideoStream)(JNIEnv *e, jobject o, jstring p, jint s) { UNUSED(e); UNUSED(o); UNUSED(p); UNUSED(s); return st.joined; }
JNIEXPORT jboolean JNICALL RTSA(isRemoteVideoStreamStarted)(JNIEnv *e, jobject o, jstring p, jint s) { UNUSED(e); UNUSED(o); UNUSED(p); UNUSED(s); return st.remoteVideo; }
JNIEXPORT jint JNICALL RTSA(stopRemoteVideoStream)(JNIEnv *e, jobject o, jstring p, jint w) { UNUSED(e); UNUSED(o); UNUSED(p); UNUSED(w); st.remoteVideo = 0; return 0; }
JNIEXPORT jint JNICALL RTSA(sendCommandData)(JNIEnv *e, jobject o, jstring p, jobject data) { UNUSED(o); UNUSED(p); return st.joined ? remaining(e, data, NULL) : -1; }
JNIEXPORT jint JNICALL RTSA(sendCommandText)(JNIEnv *e, jobject o, jstring p, jstring text) { UNUSED(o); UNUSED(p); return st.joined && text ? (*e)->GetStringUTFLength(e, text) : -1; }
JNIEXPORT void JNICALL RTSA(setCommandLimited)(JNIEnv *e, jobject o, jint limit) { UNUSED(e); UNUSED(o); st.cmdLimit = limit; }
JNIEXPORT jint JNICALL RTSA(startLocalAudioStream)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); if (st.joined) st.localAudio = 1; return st.joined ? 0 : -1; }
JNIEXPORT jboolean JNICALL RTSA(canStartLocalStream)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); return st.joined; }
JNIEXPORT jboolean JNICALL RTSA(isLocalAudioStreamStarted)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); return st.localAudio; }
JNIEXPORT jint JNICALL RTSA(stopLocalAudioStream)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); st.localAudio = 0; return 0; }
JNIEXPORT jint JNICALL RTSA(startLocalVideoStream)(JNIEnv *e, jobject o, jint w) { UNUSED(e); UNUSED(o); UNUSED(w); if (st.joined) st.localVideo = 1; return st.joined ? 0 : -1; }
JNIEXPORT jboolean JNICALL RTSA(isLocalVideoStreamStarted)(JNIEnv *e, jobject o, jint w) { UNUSED(e); UNUSED(o); UNUSED(w); return st.localVideo; }
JNIEXPORT jint JNICALL RTSA(stopLocalVideoStream)(JNIEnv *e, jobject o, jint w) { UNUSED(e); UNUSED(o); UNUSED(w); st.localVideo = 0; return 0; }
JNIEXPORT jint JNICALL RTSA(requestKeyFrame)(JNIEnv *e, jobject o, jstring p, jint w) { UNUSED(e); UNUSED(o); UNUSED(p); UNUSED(w); return st.remoteVideo ? 0 : -1; }
JNIEXPORT void JNICALL RTSA(syncTime)(JNIEnv *e, jobject o, jlong t) { UNUSED(e); UNUSED(o); UNUSED(t); }
JNIEXPORT jint JNICALL RTSA(sendAudioFrame)(JNIEnv *e, jobject o, jobject f) { UNUSED(o); return st.localAudio ? remaining(e, f, "data") : -1; }
JNIEXPORT jint JNICALL RTSA(sendAudioStream)(JNIEnv *e, jobject o, jobject s) { UNUSED(o); return st.localAudio ? remaining(e, s, "data") : -1; }
JNIEXPORT jint JNICALL RTSA(sendVideoStream)(JNIEnv *e, jobject o, jobject s, jint w, jint i, jint f) { UNUSED(o); UNUSED(w); UNUSED(i); UNUSED(f); return st.localVideo ? remaining(e, s, "data") : -1; }
JNIEXPORT jint JNICALL RTSA(transportMode)(JNIEnv *e, jobject o) { UNUSED(e); UNUSED(o); return 0; }
