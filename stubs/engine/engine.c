/*
 * Stand-in for the game's native engine (libmxm.so), which is not part of this code. It
 * implements the natives of GameJNILib and Downloader and does nothing else but write, for each
 * call, one line with its name and arguments to standard error (through System.err).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
    char line[2048];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject err = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println",
            "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

/* Appends String.valueOf(value) to buf. */
static void append(JNIEnv *env, char *buf, size_t size, jobject value)
{
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jstring text = (*env)->CallStaticObjectMethod(env, string,
            (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"), value);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    strncat(buf, chars, size - strlen(buf) - 1);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL Java_net_cyrinex_mxm_GameJNILib_init(JNIEnv *env, jclass cls)
{
    say(env, "engine init()");
}

JNIEXPORT void JNICALL Java_net_cyrinex_mxm_GameJNILib_resize(JNIEnv *env, jclass cls, jint width, jint height)
{
    say(env, "engine resize(%d, %d)", width, height);
}

JNIEXPORT void JNICALL Java_net_cyrinex_mxm_GameJNILib_step(JNIEnv *env, jclass cls)
{
    say(env, "engine step()");
}

JNIEXPORT void JNICALL Java_net_cyrinex_mxm_GameJNILib_callScript(JNIEnv *env, jclass cls, jstring func, jobjectArray params)
{
    char buf[1024] = "";
    append(env, buf, sizeof buf, func);
    strncat(buf, "(", sizeof buf - strlen(buf) - 1);
    jsize count = params == NULL ? 0 : (*env)->GetArrayLength(env, params);
    for (jsize i = 0; i < count; i++) {
        if (i > 0)
            strncat(buf, ", ", sizeof buf - strlen(buf) - 1);
        append(env, buf, sizeof buf, (*env)->GetObjectArrayElement(env, params, i));
    }
    say(env, "engine callScript %s)", buf);
}

JNIEXPORT void JNICALL Java_net_cyrinex_mxm_GameJNILib_onPause(JNIEnv *env, jclass cls)
{
    say(env, "engine onPause()");
}

JNIEXPORT void JNICALL Java_net_cyrinex_mxm_GameJNILib_onResume(JNIEnv *env, jclass cls)
{
    say(env, "engine onResume()");
}

JNIEXPORT void JNICALL Java_net_cyrinex_mxm_GameJNILib_onInputEvent(JNIEnv *env, jclass cls,
        jint pointId, jint pointState, jint key, jfloat x, jfloat y)
{
    say(env, "engine onInputEvent(%d, %d, %d, %.1f, %.1f)", pointId, pointState, key, x, y);
}

JNIEXPORT void JNICALL Java_net_cyrinex_mxm_Downloader_onFinished(JNIEnv *env, jclass cls, jobject data, jint error)
{
    char buf[512] = "";
    append(env, buf, sizeof buf, data);
    say(env, "engine Downloader.onFinished(%s, %d)", buf, error);
}

JNIEXPORT void JNICALL Java_net_cyrinex_mxm_Downloader_onProgress(JNIEnv *env, jclass cls, jobject data, jdouble progress)
{
    char buf[512] = "";
    append(env, buf, sizeof buf, data);
    say(env, "engine Downloader.onProgress(%s, %.0f)", buf, progress);
}
