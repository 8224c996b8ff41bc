/*
 * Stand-in for the player's native library (libsohuplayer), which can't be had: the two paint
 * methods of com.sohu.player.ValsaRoRender. It draws nothing; it checks that the frame buffer holds
 * at least a YUV420P picture (1.5 bytes a pixel) of the given size and returns whether it could
 * paint. Java_com_sohu_player_PaintCount_get lets the tests read how many paints succeeded.
 */
#include <jni.h>

static int paints = 0;

static jboolean check(jlong capacity, jint width, jint height) {
    if (width <= 0 || height <= 0 || capacity < (jlong) width * height * 3 / 2) {
        return JNI_FALSE;
    }
    paints++;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_sohu_player_ValsaRoRender_paint__IIILjava_nio_ByteBuffer_2(
        JNIEnv *env, jclass cls, jint handle, jint width, jint height, jobject buffer) {
    return buffer == NULL ? JNI_FALSE : check((*env)->GetDirectBufferCapacity(env, buffer), width, height);
}

JNIEXPORT jboolean JNICALL Java_com_sohu_player_ValsaRoRender_paint__III_3B(
        JNIEnv *env, jclass cls, jint handle, jint width, jint height, jbyteArray buffer) {
    return buffer == NULL ? JNI_FALSE : check((*env)->GetArrayLength(env, buffer), width, height);
}

JNIEXPORT jint JNICALL Java_com_sohu_player_PaintCount_get(JNIEnv *env, jclass cls) {
    return paints;
}
