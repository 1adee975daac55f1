/* Stand-in for paddle_light_api_shared, the device-side OCR engine's Paddle-Lite runtime.
   The OCR predictor only loads it; nothing is called in it. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
