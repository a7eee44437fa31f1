/*
 * Stand-in for the app's native library libDRPrincess.so (not in the sources): only what DR_JNIUtil's callers use.
 * b() gives the server-list address, Base64-encoded, from the Java system property drprincess.server_list_url
 * (default http://localhost:8088/servers); c(context) gives the context's package name.
 */
#include <jni.h>
#include <string.h>

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

JNIEXPORT jstring JNICALL Java_com_proxy_shadowsocks_utils_DR_1JNIUtil_b(JNIEnv *env, jclass cls)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring url = (*env)->CallStaticObjectMethod(env, sys, get,
            (*env)->NewStringUTF(env, "drprincess.server_list_url"),
            (*env)->NewStringUTF(env, "http://localhost:8088/servers"));
    const char *in = (*env)->GetStringUTFChars(env, url, NULL);
    size_t n = strlen(in), o = 0;
    char out[4 * (n / 3 + 1) + 1];
    for (size_t i = 0; i < n; i += 3) {
        unsigned v = (unsigned char) in[i] << 16;
        if (i + 1 < n) v |= (unsigned char) in[i + 1] << 8;
        if (i + 2 < n) v |= (unsigned char) in[i + 2];
        out[o++] = B64[v >> 18 & 63];
        out[o++] = B64[v >> 12 & 63];
        out[o++] = i + 1 < n ? B64[v >> 6 & 63] : '=';
        out[o++] = i + 2 < n ? B64[v & 63] : '=';
    }
    out[o] = 0;
    (*env)->ReleaseStringUTFChars(env, url, in);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_proxy_shadowsocks_utils_DR_1JNIUtil_c(JNIEnv *env, jclass cls, jobject context)
{
    jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, context),
            "getPackageName", "()Ljava/lang/String;");
    return (*env)->CallObjectMethod(env, context, get);
}
