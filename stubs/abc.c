/*
 * Stand-in for the native library "abc" behind app.battle.a, which can't be had.
 * It is written from the callers of a (MainActivity, PackLoader, GlTexture) and
 * does only the work they ask of it:
 *   n  keeps the direct pack buffer, its limit and the AssetManager;
 *   o  reads the named asset into the pack buffer and says whether it exists;
 *   w  inflates (zlib) a range of the pack buffer into the array;
 *   l  with command 0xfffffff1 makes a texture from a pixel range of the pack
 *      buffer; there is no GPU, so names come from a counter, 0 when the range
 *      is not in the buffer;
 *   d  frees what n made.
 * There is no AAssetManager on the host: the AssetManager is a Java object, so
 * assets are read by calling AssetManager.open and InputStream.read through JNI.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <zlib.h>

#define MAKE_TEXTURE ((jint) 0xfffffff1)

typedef struct {
    jobject buffer;        /* global reference to the direct pack buffer */
    unsigned char *pack;   /* its address */
    jint limit;            /* bytes of it that may be used */
    jobject assets;        /* global reference to the AssetManager */
} engine;

/* Texture names, kept apart from the names a GL stand-in hands out. */
static jint next_texture = 0x10000;

static int in_pack(const engine *e, jint offset, jint length)
{
    return e->pack != NULL && offset >= 0 && length >= 0 && offset <= e->limit - length;
}

JNIEXPORT jlong JNICALL Java_app_battle_a_n(JNIEnv *env, jclass cls, jint bufferSize,
        jobject buffer, jint limit, jobject manager)
{
    engine *e = calloc(1, sizeof(engine));
    if (e == NULL) {
        return 0;
    }
    e->buffer = (*env)->NewGlobalRef(env, buffer);
    e->pack = (*env)->GetDirectBufferAddress(env, buffer);
    e->limit = limit;
    e->assets = (*env)->NewGlobalRef(env, manager);
    return (jlong) (intptr_t) e;
}

JNIEXPORT jint JNICALL Java_app_battle_a_d(JNIEnv *env, jclass cls, jlong handle)
{
    engine *e = (engine *) (intptr_t) handle;
    if (e != NULL) {
        (*env)->DeleteGlobalRef(env, e->buffer);
        (*env)->DeleteGlobalRef(env, e->assets);
        free(e);
    }
    return 0;
}

JNIEXPORT jboolean JNICALL Java_app_battle_a_o(JNIEnv *env, jclass cls, jlong handle, jstring name)
{
    engine *e = (engine *) (intptr_t) handle;
    jclass managerClass = (*env)->GetObjectClass(env, e->assets);
    jmethodID open = (*env)->GetMethodID(env, managerClass, "open",
            "(Ljava/lang/String;)Ljava/io/InputStream;");
    jobject in = (*env)->CallObjectMethod(env, e->assets, open, name);
    if ((*env)->ExceptionCheck(env) || in == NULL) {
        /* No such asset: open threw. */
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }

    jclass inClass = (*env)->GetObjectClass(env, in);
    jmethodID read = (*env)->GetMethodID(env, inClass, "read", "([BII)I");
    jmethodID close = (*env)->GetMethodID(env, inClass, "close", "()V");
    jbyteArray chunk = (*env)->NewByteArray(env, 65536);
    jboolean ok = JNI_TRUE;
    jint filled = 0;
    while (filled < e->limit) {
        jint want = e->limit - filled < 65536 ? e->limit - filled : 65536;
        jint got = (*env)->CallIntMethod(env, in, read, chunk, 0, want);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            ok = JNI_FALSE;
            break;
        }
        if (got < 0) {
            break;
        }
        (*env)->GetByteArrayRegion(env, chunk, 0, got, (jbyte *) e->pack + filled);
        filled += got;
    }
    (*env)->CallVoidMethod(env, in, close);
    (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, chunk);
    (*env)->DeleteLocalRef(env, in);
    return ok;
}

JNIEXPORT void JNICALL Java_app_battle_a_w(JNIEnv *env, jclass cls, jlong handle, jint index,
        jint length, jbyteArray data)
{
    engine *e = (engine *) (intptr_t) handle;
    if (!in_pack(e, index, length)) {
        return;
    }
    uLongf size = (uLongf) (*env)->GetArrayLength(env, data);
    jbyte *out = (*env)->GetByteArrayElements(env, data, NULL);
    uncompress((Bytef *) out, &size, e->pack + index, (uLong) length);
    (*env)->ReleaseByteArrayElements(env, data, out, 0);
}

JNIEXPORT jint JNICALL Java_app_battle_a_l(JNIEnv *env, jclass cls, jlong handle, jint offset,
        jint length, jint command, jint width, jint height, jboolean filter)
{
    engine *e = (engine *) (intptr_t) handle;
    if (command != MAKE_TEXTURE || !in_pack(e, offset, length)) {
        return 0;
    }
    return next_texture++;
}
