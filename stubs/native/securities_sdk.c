/*
 * Stand-in for the native library securities_sdk, which can't be had: DCHelper's nativeGetKey.
 * The key is the 64-bit FNV-1a hash, as 16 lower-case hex digits, of
 * "clientType|appVersion|uid|puid|accessId" (a null string counts as empty).
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

static uint64_t fnv(uint64_t hash, const char *s) {
    for (; s != NULL && *s; s++) {
        hash ^= (unsigned char) *s;
        hash *= 1099511628211ULL;
    }
    return hash;
}

static uint64_t fnv_string(JNIEnv *env, uint64_t hash, jstring value) {
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        hash = fnv(hash, chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    return hash;
}

JNIEXPORT jstring JNICALL Java_com_sohu_valsaro_control_jni_DCHelper_nativeGetKey(JNIEnv *env, jclass cls,
        jint clientType, jint appVersion, jstring uid, jstring puid, jstring accessId, jobject context) {
    char text[64];
    snprintf(text, sizeof text, "%d|%d|", (int) clientType, (int) appVersion);
    uint64_t hash = fnv_string(env, fnv(14695981039346656037ULL, text), uid);
    hash = fnv_string(env, fnv(fnv_string(env, fnv(hash, "|"), puid), "|"), accessId);
    snprintf(text, sizeof text, "%016llx", (unsigned long long) hash);
    return (*env)->NewStringUTF(env, text);
}
