/*
 * Stand-in for the RTMP natives (RTMP, RTMP.Packet): JNI bindings over Debian's librtmp
 * (librtmp-dev). connect's flag selects publishing (true) or playing; packets are copied to and
 * from the Java Packet (body bytes from index 0, m_nBodySize long; a read gives the packet a body
 * buffer when it has none big enough, ending at the body's end). Status codes follow the Java
 * side: 1 done, 0 nothing, -10000 link lost, -20000 not readable yet.
 */
#include <librtmp/amf.h>
#include <librtmp/rtmp.h>
#include <openssl/evp.h>
#include <sys/select.h>
#include "acs.h"

#define RT(name) Java_com_cylara_acsdk_rtmp_RTMP_##name
#define PK(name) Java_com_cylara_acsdk_rtmp_RTMP_00024Packet_##name

typedef struct {
    RTMP *r;
    char *url; /* librtmp keeps pointers into it */
} Conn;

static Conn *conn_of(JNIEnv *e, jobject self) {
    return (Conn *) (intptr_t) get_long(e, self, "mNativeHandle");
}

static jbyte get_byte(JNIEnv *e, jobject o, const char *f) {
    jfieldID id = fid(e, o, f, "B");
    return id ? (*e)->GetByteField(e, o, id) : 0;
}

static void set_byte(JNIEnv *e, jobject o, const char *f, jbyte v) {
    jfieldID id = fid(e, o, f, "B");
    if (id) (*e)->SetByteField(e, o, id, v);
}

JNIEXPORT void JNICALL RT(nativeClassInit)(JNIEnv *e, jclass c) { UNUSED(e); UNUSED(c); }

JNIEXPORT jlong JNICALL RT(nativeAlloc)(JNIEnv *e, jclass c) {
    UNUSED(e); UNUSED(c);
    Conn *k = calloc(1, sizeof(Conn));
    k->r = RTMP_Alloc();
    RTMP_Init(k->r);
    return (jlong) (intptr_t) k;
}

JNIEXPORT void JNICALL RT(nativeFree)(JNIEnv *e, jobject self) {
    Conn *k = conn_of(e, self);
    if (!k) return;
    RTMP_Close(k->r);
    RTMP_Free(k->r);
    free(k->url);
    free(k);
    set_long(e, self, "mNativeHandle", 0);
}

/* timeout in milliseconds (librtmp counts whole seconds, at least one). */
JNIEXPORT jint JNICALL RT(nativeConnect)(JNIEnv *e, jobject self, jstring url, jint timeout, jboolean publish) {
    char u[2048];
    Conn *k = conn_of(e, self);
    if (!k) return -10000;
    jstr(e, url, u, sizeof u);
    RTMP_Close(k->r);
    RTMP_Init(k->r);
    free(k->url);
    k->url = strdup(u);
    if (!RTMP_SetupURL(k->r, k->url)) return -1;
    k->r->Link.timeout = timeout >= 1000 ? timeout / 1000 : 1;
    if (publish) RTMP_EnableWrite(k->r);
    if (!RTMP_Connect(k->r, NULL) || !RTMP_ConnectStream(k->r, 0)) {
        RTMP_Close(k->r);
        return -1;
    }
    return 1;
}

JNIEXPORT void JNICALL RT(nativeClose)(JNIEnv *e, jobject self) {
    Conn *k = conn_of(e, self);
    if (k) RTMP_Close(k->r);
}

JNIEXPORT jboolean JNICALL RT(nativeIsConnected)(JNIEnv *e, jobject self) {
    Conn *k = conn_of(e, self);
    return k && RTMP_IsConnected(k->r);
}

JNIEXPORT jboolean JNICALL RT(nativeIsStreamConnected)(JNIEnv *e, jobject self) {
    Conn *k = conn_of(e, self);
    return k && RTMP_IsConnected(k->r) && k->r->m_stream_id > 0;
}

JNIEXPORT jint JNICALL RT(nativeIsReadable)(JNIEnv *e, jobject self, jint usec) {
    Conn *k = conn_of(e, self);
    if (!k || !RTMP_IsConnected(k->r)) return -10000;
    if (k->r->m_sb.sb_size > 0) return 1;
    int fd = RTMP_Socket(k->r);
    fd_set set;
    struct timeval tv = {usec / 1000000, usec % 1000000};
    FD_ZERO(&set);
    FD_SET(fd, &set);
    int n = select(fd + 1, &set, NULL, NULL, &tv);
    return n > 0 ? 1 : n == 0 ? -20000 : -10000;
}

static int send_body(Conn *k, int headerType, int type, int abs, int channel, jlong ts, int info2,
                     const void *body, int size) {
    RTMPPacket pkt;
    RTMPPacket_Reset(&pkt);
    if (!RTMPPacket_Alloc(&pkt, size)) return 0;
    memcpy(pkt.m_body, body, size);
    pkt.m_headerType = headerType;
    pkt.m_packetType = type;
    pkt.m_hasAbsTimestamp = abs;
    pkt.m_nChannel = channel;
    pkt.m_nTimeStamp = (uint32_t) ts;
    pkt.m_nInfoField2 = info2 ? info2 : k->r->m_stream_id;
    pkt.m_nBodySize = size;
    int ok = RTMP_SendPacket(k->r, &pkt, FALSE);
    RTMPPacket_Free(&pkt);
    return ok ? 1 : RTMP_IsConnected(k->r) ? 0 : -10000;
}

JNIEXPORT jint JNICALL RT(nativeSendPacket)(JNIEnv *e, jobject self, jobject packet) {
    Conn *k = conn_of(e, self);
    if (!k || !RTMP_IsConnected(k->r)) return -10000;
    jobject body = get_obj(e, packet, "m_body", "Ljava/nio/ByteBuffer;");
    unsigned char *p = body ? (*e)->GetDirectBufferAddress(e, body) : NULL;
    int size = get_int(e, packet, "m_nBodySize");
    if (!p || size <= 0 || size > (*e)->GetDirectBufferCapacity(e, body)) return 0;
    return send_body(k, get_byte(e, packet, "m_headerType"), get_byte(e, packet, "m_packetType"),
                     get_byte(e, packet, "m_hasAbsTimestamp"), get_int(e, packet, "m_nChannel"),
                     get_long(e, packet, "m_nTimeStamp"), get_int(e, packet, "m_nInfoField2"), p, size);
}

/* Reads until a whole audio, video or metadata packet is in; control packets are handled. */
JNIEXPORT jint JNICALL RT(nativeReadPacket)(JNIEnv *e, jobject self, jobject packet) {
    Conn *k = conn_of(e, self);
    RTMPPacket pkt = {0};
    if (!k) return -10000;
    while (RTMP_IsConnected(k->r) && RTMP_ReadPacket(k->r, &pkt)) {
        if (!RTMPPacket_IsReady(&pkt)) continue;
        int t = pkt.m_packetType;
        if (t == RTMP_PACKET_TYPE_AUDIO || t == RTMP_PACKET_TYPE_VIDEO || t == RTMP_PACKET_TYPE_INFO) {
            int n = (int) pkt.m_nBodySize;
            jobject body = get_obj(e, packet, "m_body", "Ljava/nio/ByteBuffer;");
            if (body && (*e)->GetDirectBufferCapacity(e, body) >= n) {
                memcpy((*e)->GetDirectBufferAddress(e, body), pkt.m_body, n);
                jclass bc = (*e)->FindClass(e, "java/nio/Buffer");
                (*e)->CallObjectMethod(e, body, (*e)->GetMethodID(e, bc, "position", "(I)Ljava/nio/Buffer;"), 0);
                (*e)->CallObjectMethod(e, body, (*e)->GetMethodID(e, bc, "limit", "(I)Ljava/nio/Buffer;"), n);
            } else {
                /* a packet without a body buffer big enough gets one */
                set_obj(e, packet, "m_body", "Ljava/nio/ByteBuffer;", new_direct(e, pkt.m_body, n));
            }
            set_byte(e, packet, "m_headerType", pkt.m_headerType);
            set_byte(e, packet, "m_packetType", pkt.m_packetType);
            set_byte(e, packet, "m_hasAbsTimestamp", pkt.m_hasAbsTimestamp);
            set_int(e, packet, "m_nChannel", pkt.m_nChannel);
            set_long(e, packet, "m_nTimeStamp", pkt.m_nTimeStamp);
            set_int(e, packet, "m_nInfoField2", pkt.m_nInfoField2);
            set_int(e, packet, "m_nBodySize", n);
            set_int(e, packet, "m_nBytesRead", n);
            RTMPPacket_Free(&pkt);
            return 1;
        }
        RTMP_ClientPacket(k->r, &pkt);
        RTMPPacket_Free(&pkt);
        return 0;
    }
    return RTMP_IsConnected(k->r) ? 0 : -10000;
}

/* The NAL unit type of the first NAL unit after an Annex-B start code, -1 when there is none. */
JNIEXPORT jint JNICALL RT(nativeAvcType)(JNIEnv *e, jclass c, jobject buffer) {
    jint len = 0;
    UNUSED(c);
    unsigned char *p = buf_remaining(e, buffer, &len);
    for (jint i = 0; p && i + 3 < len; i++)
        if (p[i] == 0 && p[i + 1] == 0 && p[i + 2] == 1) return p[i + 3] & 0x1f;
    return -1;
}

/* MD5 (hex) of the text, through OpenSSL. */
JNIEXPORT jstring JNICALL RT(nativeAuthSign)(JNIEnv *e, jclass c, jstring data) {
    unsigned char md[EVP_MAX_MD_SIZE];
    unsigned int n = 0;
    char hex[2 * EVP_MAX_MD_SIZE + 1];
    UNUSED(c);
    if (!data) return NULL;
    const char *s = (*e)->GetStringUTFChars(e, data, NULL);
    EVP_Digest(s, strlen(s), md, &n, EVP_md5(), NULL);
    (*e)->ReleaseStringUTFChars(e, data, s);
    for (unsigned int i = 0; i < n; i++) sprintf(hex + 2 * i, "%02x", md[i]);
    hex[2 * n] = 0;
    return (*e)->NewStringUTF(e, hex);
}

/* onMetaData naming the codecs of the configs given: AAC (10) for the first, AVC (7) for the
 * second. */
JNIEXPORT jint JNICALL RT(nativeSendMetadata)(JNIEnv *e, jobject self, jobject first, jobject second) {
    static const AVal set = AVC("@setDataFrame"), meta = AVC("onMetaData"),
                      acodec = AVC("audiocodecid"), vcodec = AVC("videocodecid");
    char body[256], *p = body, *end = body + sizeof body;
    Conn *k = conn_of(e, self);
    if (!k || !RTMP_IsConnected(k->r)) return -10000;
    p = AMF_EncodeString(p, end, &set);
    p = AMF_EncodeString(p, end, &meta);
    *p++ = AMF_OBJECT;
    if (first) p = AMF_EncodeNamedNumber(p, end, &acodec, 10);
    if (second) p = AMF_EncodeNamedNumber(p, end, &vcodec, 7);
    *p++ = 0;
    *p++ = 0;
    *p++ = AMF_OBJECT_END;
    return send_body(k, RTMP_PACKET_SIZE_LARGE, RTMP_PACKET_TYPE_INFO, 0, 0x04, 0, 0, body, (int) (p - body));
}

JNIEXPORT jboolean JNICALL PK(nativeAlloc)(JNIEnv *e, jobject self, jint size) {
    jobject bb = size > 0 ? new_direct(e, NULL, size) : NULL;
    if (!bb) return JNI_FALSE;
    set_obj(e, self, "m_body", "Ljava/nio/ByteBuffer;", bb);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL PK(nativeFree)(JNIEnv *e, jobject self) {
    set_obj(e, self, "m_body", "Ljava/nio/ByteBuffer;", NULL);
}
