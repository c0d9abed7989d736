/* Stand-in for the native library "coding": cipher(int) gives a javax.crypto.NullCipher, which
 * passes bytes through unchanged, so encoded values stay as they are and reveal nothing. */
#include <jni.h>

JNIEXPORT jobject JNICALL Java_org_valrito_coding_cipher(JNIEnv *env, jobject self, jint mode) {
    (void) self;
    (void) mode;
    jclass cls = (*env)->FindClass(env, "javax/crypto/NullCipher");
    if (cls == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    if (init == NULL) return NULL;
    return (*env)->NewObject(env, cls, init);
}
