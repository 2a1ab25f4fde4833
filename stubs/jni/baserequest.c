/*
 * Stand-in for the native library "baserequest" that util/GetNetworkKey loads. The real library
 * is not to be had; this one returns this project's own stand-in keys, which the stand-in server
 * (stubs/src/.../StubServer) shares.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_brivovia_gamecenter_util_GetNetworkKey_getAESKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "StandInAesKey016");
}

JNIEXPORT jstring JNICALL Java_com_brivovia_gamecenter_util_GetNetworkKey_getMD5SignKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in-md5-sign-key");
}
