/*
 * Stand-in native layer (shared header): JNI field helpers and the key/value store the
 * stand-in libraries keep config values, cache entries and their input log in.
 */
#ifndef ACS_STANDIN_H
#define ACS_STANDIN_H
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define UNUSED(x) (void) (x)

/* Store sections besides the config sections the Java code uses (0..11). */
#define SEC_CACHE (-1)
#define SEC_INPUT 20 /* input log: counters and the last text/sensor sample */
#define SEC_STATS 21 /* thread checker states and streaming stats */

void store_set_int(int sec, const char *key, int value);
void store_add_int(int sec, const char *key, int delta);
int store_get_int(int sec, const char *key, int def);
void store_set_str(int sec, const char *key, const char *value); /* NULL removes */
/* Copies the value into buf (size n); returns 0 when the key is missing. */
int store_get_str(int sec, const char *key, char *buf, size_t n);
/* Writes the store as JSON ({"<section>":{"key":value,...},...}) into a malloc'd string. */
char *store_json(void);

static inline jfieldID fid(JNIEnv *e, jobject o, const char *name, const char *sig) {
    jclass c = (*e)->GetObjectClass(e, o);
    jfieldID id = (*e)->GetFieldID(e, c, name, sig);
    (*e)->DeleteLocalRef(e, c);
    if (!id) (*e)->ExceptionClear(e);
    return id;
}
static inline jint get_int(JNIEnv *e, jobject o, const char *f) {
    jfieldID id = fid(e, o, f, "I");
    return id ? (*e)->GetIntField(e, o, id) : 0;
}
static inline void set_int(JNIEnv *e, jobject o, const char *f, jint v) {
    jfieldID id = fid(e, o, f, "I");
    if (id) (*e)->SetIntField(e, o, id, v);
}
static inline jlong get_long(JNIEnv *e, jobject o, const char *f) {
    jfieldID id = fid(e, o, f, "J");
    return id ? (*e)->GetLongField(e, o, id) : 0;
}
static inline void set_long(JNIEnv *e, jobject o, const char *f, jlong v) {
    jfieldID id = fid(e, o, f, "J");
    if (id) (*e)->SetLongField(e, o, id, v);
}
static inline void set_bool(JNIEnv *e, jobject o, const char *f, jboolean v) {
    jfieldID id = fid(e, o, f, "Z");
    if (id) (*e)->SetBooleanField(e, o, id, v);
}
static inline jobject get_obj(JNIEnv *e, jobject o, const char *f, const char *sig) {
    jfieldID id = fid(e, o, f, sig);
    return id ? (*e)->GetObjectField(e, o, id) : NULL;
}
static inline void set_obj(JNIEnv *e, jobject o, const char *f, const char *sig, jobject v) {
    jfieldID id = fid(e, o, f, sig);
    if (id) (*e)->SetObjectField(e, o, id, v);
}
static inline void set_str(JNIEnv *e, jobject o, const char *f, const char *v) {
    jstring s = v ? (*e)->NewStringUTF(e, v) : NULL;
    set_obj(e, o, f, "Ljava/lang/String;", s);
    if (s) (*e)->DeleteLocalRef(e, s);
}
/* Copies a Java string into buf (empty for null). */
static inline void jstr(JNIEnv *e, jstring s, char *buf, size_t n) {
    buf[0] = 0;
    if (!s) return;
    const char *c = (*e)->GetStringUTFChars(e, s, NULL);
    snprintf(buf, n, "%s", c);
    (*e)->ReleaseStringUTFChars(e, s, c);
}
static inline jobject new_obj(JNIEnv *e, jclass c) {
    jmethodID ctor = (*e)->GetMethodID(e, c, "<init>", "()V");
    return ctor ? (*e)->NewObject(e, c, ctor) : NULL;
}
/* Address of a direct buffer's remaining bytes, with their count in *len. */
static inline unsigned char *buf_remaining(JNIEnv *e, jobject bb, jint *len) {
    if (!bb) return NULL;
    unsigned char *p = (*e)->GetDirectBufferAddress(e, bb);
    jclass c = (*e)->GetObjectClass(e, bb);
    jint pos = (*e)->CallIntMethod(e, bb, (*e)->GetMethodID(e, c, "position", "()I"));
    jint lim = (*e)->CallIntMethod(e, bb, (*e)->GetMethodID(e, c, "limit", "()I"));
    (*e)->DeleteLocalRef(e, c);
    *len = lim - pos;
    return p ? p + pos : NULL;
}
/* A new direct ByteBuffer of n bytes holding a copy of data (when given), ready to read. */
static inline jobject new_direct(JNIEnv *e, const void *data, jint n) {
    jclass c = (*e)->FindClass(e, "java/nio/ByteBuffer");
    jobject bb = (*e)->CallStaticObjectMethod(e, c,
            (*e)->GetStaticMethodID(e, c, "allocateDirect", "(I)Ljava/nio/ByteBuffer;"), n);
    (*e)->DeleteLocalRef(e, c);
    if (bb && data && n > 0) memcpy((*e)->GetDirectBufferAddress(e, bb), data, n);
    return bb;
}
#endif
