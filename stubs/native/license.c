/*
 * Stand-in for the licence natives (License): there is no key here, so nothing is encrypted or
 * decrypted (null) and every licence check refuses.
 */
#include "acs.h"

#define LIC(name) Java_com_cylara_acsdk_license_License_##name

JNIEXPORT jbyteArray JNICALL LIC(et)(JNIEnv *e, jclass c, jbyteArray in) { UNUSED(e); UNUSED(c); UNUSED(in); return NULL; }
JNIEXPORT jbyteArray JNICALL LIC(dt)(JNIEnv *e, jclass c, jbyteArray key) { UNUSED(e); UNUSED(c); UNUSED(key); return NULL; }

JNIEXPORT jboolean JNICALL LIC(cs)(JNIEnv *e, jclass c, jstring appKey, jstring appSecret, jstring appId, jlong expire) {
    UNUSED(e); UNUSED(c); UNUSED(appKey); UNUSED(appSecret); UNUSED(appId); UNUSED(expire);
    return JNI_FALSE;
}
