/*
 * Stand-in for the app's native engine (its renderer and core), which is not in this
 * repository. It is not the engine: each of CInteraction's native methods only logs its
 * name and arguments through android.util.Log (tag "Engine"). createWindow hands out a
 * non-zero window handle; render asks for no further frame.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define ENGINE(type, name, ...) \
    JNIEXPORT type JNICALL Java_com_dorvibex_dorvibex_CInteraction_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__)

static void logCall(JNIEnv *env, const char *format, ...) {
    char line[512];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, line));
}

static void logText(JNIEnv *env, const char *name, jlong window, jstring text) {
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    logCall(env, "%s %lld %s", name, (long long) window, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

ENGINE(jlong, createWindow, jobject assets) { logCall(env, "createWindow"); return 1; }
ENGINE(jboolean, render, jlong window, jfloat deltaTime) {
    logCall(env, "render %lld %f", (long long) window, deltaTime);
    return JNI_FALSE;
}
ENGINE(void, resizeEvent, jlong window, jint width, jint height, jfloat density) {
    logCall(env, "resizeEvent %lld %d %d %g", (long long) window, width, height, density);
}
ENGINE(void, touchDownEvent, jlong window, jfloat x, jfloat y, jint id) { logCall(env, "touchDownEvent %lld %g %g %d", (long long) window, x, y, id); }
ENGINE(void, touchMoveEvent, jlong window, jfloat x, jfloat y, jint id) { logCall(env, "touchMoveEvent %lld %g %g %d", (long long) window, x, y, id); }
ENGINE(void, touchUpEvent, jlong window, jfloat x, jfloat y, jint id) { logCall(env, "touchUpEvent %lld %g %g %d", (long long) window, x, y, id); }
ENGINE(void, quitEvent, jlong window) { logCall(env, "quitEvent %lld", (long long) window); }
ENGINE(void, createSwapchain, jlong window, jobject surface) {
    logCall(env, "createSwapchain %lld %s", (long long) window, surface ? "surface" : "null");
}
ENGINE(void, destroySwapchain, jlong window) { logCall(env, "destroySwapchain %lld", (long long) window); }
ENGINE(void, safeMarginsChangeEvent, jlong window, jint top, jint bottom, jint left, jint right) {
    logCall(env, "safeMarginsChangeEvent %lld %d %d %d %d", (long long) window, top, bottom, left, right);
}
ENGINE(void, folderSelectedEvent, jlong window, jstring url) { logText(env, "folderSelectedEvent", window, url); }
ENGINE(void, googleOAuthEvent, jlong window, jstring token) { logText(env, "googleOAuthEvent", window, token); }
ENGINE(void, updateDownloadProgress, jlong window, jint progress) {
    logCall(env, "updateDownloadProgress %lld %d", (long long) window, progress);
}
