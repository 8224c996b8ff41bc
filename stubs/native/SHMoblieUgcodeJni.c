/*
 * Stand-in for the native library SHMoblieUgcodeJni, which can't be had: MoblieUgcode's natives.
 * Init returns 0 (-1 while already initialised) and hands one task to the Java side's
 * dispatchToMainThread; the task, run back through ExecuteTask on the main thread, makes the keys
 * ready. GetKey returns, once ready, the 64-bit FNV-1a hash of "platformId|url" as 16 hex digits,
 * and "" before. Uninit returns 0. Decrypt is a plain stand-in that decodes nothing and returns "".
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

#define INIT_TASK 1

static int initialised = 0;
static int ready = 0;

static uint64_t fnv(uint64_t hash, const char *s) {
    for (; s != NULL && *s; s++) {
        hash ^= (unsigned char) *s;
        hash *= 1099511628211ULL;
    }
    return hash;
}

JNIEXPORT jint JNICALL Java_com_sohu_valsaro_control_jni_MoblieUgcode_SH_1MoblieUgcode_1Init_1Native(JNIEnv *env, jclass cls) {
    if (initialised) {
        return -1;
    }
    initialised = 1;
    jmethodID dispatch = (*env)->GetStaticMethodID(env, cls, "dispatchToMainThread", "(I)V");
    (*env)->CallStaticVoidMethod(env, cls, dispatch, INIT_TASK);
    return 0;
}

JNIEXPORT void JNICALL Java_com_sohu_valsaro_control_jni_MoblieUgcode_SH_1MoblieUgcode_1ExecuteTask_1Native(JNIEnv *env, jclass cls, jint taskId) {
    if (taskId == INIT_TASK && initialised) {
        ready = 1;
    }
}

JNIEXPORT jint JNICALL Java_com_sohu_valsaro_control_jni_MoblieUgcode_SH_1MoblieUgcode_1Uninit_1Native(JNIEnv *env, jclass cls) {
    initialised = 0;
    ready = 0;
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_sohu_valsaro_control_jni_MoblieUgcode_SH_1MoblieUgcode_1GetKey_1Native(JNIEnv *env, jclass cls,
        jstring platformId, jstring url) {
    char text[32];
    if (!ready || platformId == NULL || url == NULL) {
        return (*env)->NewStringUTF(env, "");
    }
    const char *p = (*env)->GetStringUTFChars(env, platformId, NULL);
    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    uint64_t hash = fnv(fnv(fnv(14695981039346656037ULL, p), "|"), u);
    (*env)->ReleaseStringUTFChars(env, platformId, p);
    (*env)->ReleaseStringUTFChars(env, url, u);
    snprintf(text, sizeof text, "%016llx", (unsigned long long) hash);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL Java_com_sohu_valsaro_control_jni_MoblieUgcode_SH_1MoblieUgcode_1Decrypt_1Native(JNIEnv *env, jclass cls, jstring encrypt) {
    return (*env)->NewStringUTF(env, "");
}
