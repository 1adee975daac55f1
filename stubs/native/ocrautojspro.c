/* Stand-in for ocrautojspro, the device-side OCR engine (JNI of OCRPredictorNative).
   init keeps the config and returns a handle; forwardWithMat finds nothing; release frees it. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    char *det, *rec, *cls, *power;
    jint opencl, threads;
} Predictor;

static char *copy(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = c ? strdup(c) : NULL;
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

JNIEXPORT jlong JNICALL Java_org_lormerex_autojspro_ocr_v2_OCRPredictorNative_init(JNIEnv *env, jobject self,
        jstring det, jstring rec, jstring cls, jint opencl, jint threads, jstring power) {
    Predictor *p = calloc(1, sizeof(Predictor));
    if (p == NULL) return 0;
    p->det = copy(env, det);
    p->rec = copy(env, rec);
    p->cls = copy(env, cls);
    p->power = copy(env, power);
    p->opencl = opencl;
    p->threads = threads;
    return (jlong)(intptr_t)p;
}

JNIEXPORT jfloatArray JNICALL Java_org_lormerex_autojspro_ocr_v2_OCRPredictorNative_forwardWithMat(JNIEnv *env, jobject self,
        jlong handle, jlong mat, jint a, jint b, jint c, jint d) {
    return (*env)->NewFloatArray(env, 0);
}

JNIEXPORT void JNICALL Java_org_lormerex_autojspro_ocr_v2_OCRPredictorNative_release(JNIEnv *env, jobject self, jlong handle) {
    Predictor *p = (Predictor *)(intptr_t)handle;
    if (p == NULL) return;
    free(p->det);
    free(p->rec);
    free(p->cls);
    free(p->power);
    free(p);
}
