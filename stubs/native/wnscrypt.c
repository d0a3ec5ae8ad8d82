/*
 * Stand-in for the maker's native crypto library libwnscrypt (not to be had): a JNI shim that
 * binds each native method of com.tencent.wnsnetsdk.security.SecurityBuilder and forwards it to
 * the static method of the same name (less "native") in wnscrypt.WnsCrypt (stubs/java), which
 * does the work with the JDK. Built by the pom's antrun step into target/native.
 */
#include <jni.h>

#define SND "Lcom/tencent/wnsnetsdk/security/data/SecurityNativeData;"
#define HND "Lcom/tencent/wnsnetsdk/security/data/HandshakeNativeData;"
#define FN(name) Java_com_tencent_wnsnetsdk_security_SecurityBuilder_##name

static jclass bridge(JNIEnv *env) {
    return (*env)->FindClass(env, "wnscrypt/WnsCrypt");
}

static jmethodID method(JNIEnv *env, jclass c, const char *name, const char *sig) {
    return c == NULL ? NULL : (*env)->GetStaticMethodID(env, c, name, sig);
}

JNIEXPORT jlong JNICALL FN(nativeCreateSecurityHandle)(JNIEnv *env, jobject thiz, jint level, jbyteArray cert, jbyteArray param) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "createSecurityHandle", "(I[B[B)J");
    return m == NULL ? 0 : (*env)->CallStaticLongMethod(env, c, m, level, cert, param);
}

JNIEXPORT jobject JNICALL FN(nativeEncrypt)(JNIEnv *env, jobject thiz, jlong ref, jobject data) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "encrypt", "(J" SND ")" SND);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, c, m, ref, data);
}

JNIEXPORT jobject JNICALL FN(nativeDecrypt)(JNIEnv *env, jobject thiz, jlong ref, jobject data) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "decrypt", "(J" SND ")" SND);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, c, m, ref, data);
}

JNIEXPORT jobject JNICALL FN(nativeGeneratePubKey)(JNIEnv *env, jobject thiz, jlong ref) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "generatePubKey", "(J)" HND);
    return m == NULL ? NULL : (*env)->CallStaticObjectMethod(env, c, m, ref);
}

JNIEXPORT jint JNICALL FN(nativeOnRecvServerPubKey)(JNIEnv *env, jobject thiz, jlong ref, jobject data) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "onRecvServerPubKey", "(J" HND ")I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, c, m, ref, data);
}

JNIEXPORT jint JNICALL FN(nativeVerifyData)(JNIEnv *env, jobject thiz, jlong ref, jbyteArray sig, jbyteArray info) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "verifyData", "(J[B[B)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, c, m, ref, sig, info);
}

JNIEXPORT jint JNICALL FN(nativeUpdateVerifyKey)(JNIEnv *env, jobject thiz, jlong ref, jbyteArray cert) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "updateVerifyKey", "(J[B)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, c, m, ref, cert);
}

JNIEXPORT jint JNICALL FN(nativeClose)(JNIEnv *env, jobject thiz, jlong ref) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "close", "(J)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, c, m, ref);
}

JNIEXPORT jint JNICALL FN(nativeSetPSK)(JNIEnv *env, jobject thiz, jlong ref, jbyteArray psk, jbyteArray iv, jbyteArray add) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "setPSK", "(J[B[B[B)I");
    return m == NULL ? -1 : (*env)->CallStaticIntMethod(env, c, m, ref, psk, iv, add);
}

JNIEXPORT jbyteArray JNICALL FN(nativeGetPSK)(JNIEnv *env, jobject thiz, jlong ref) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "getPSK", "(J)[B");
    return m == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, ref);
}

JNIEXPORT jbyteArray JNICALL FN(nativeSignData)(JNIEnv *env, jobject thiz, jlong ref, jbyteArray data, jbyteArray psk) {
    jclass c = bridge(env);
    jmethodID m = method(env, c, "signData", "(J[B[B)[B");
    return m == NULL ? NULL : (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, ref, data, psk);
}
