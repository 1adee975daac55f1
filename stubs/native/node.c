/* Stand-in for the native Node runtime behind PlutoJS's native methods (library "node").
 * It runs no JavaScript: its event loop never has pending work, and a looper fd is only a number
 * it hands out (above 0, with a 1 ms delay) and forgets again when removed. */
#include <jni.h>

#define MAX_FDS 64
static int fds[MAX_FDS];
static int next_fd = 1;

static int find_fd(int fd) {
    for (int i = 0; i < MAX_FDS; i++) {
        if (fd > 0 && fds[i] == fd) return i;
    }
    return -1;
}

JNIEXPORT jintArray JNICALL Java_org_lormerex_autojspro_v8_PlutoJS__1addALooperFd(JNIEnv *env, jclass cls, jlong ptr, jint fd, jobject runnable) {
    if (find_fd(fd) < 0) {
        fd = next_fd++;
        for (int i = 0; i < MAX_FDS; i++) {
            if (fds[i] == 0) { fds[i] = fd; break; }
        }
    }
    jint result[2] = {fd, 1};
    jintArray array = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, array, 0, 2, result);
    return array;
}

JNIEXPORT void JNICALL Java_org_lormerex_autojspro_v8_PlutoJS__1removeALooperFd(JNIEnv *env, jclass cls, jlong ptr, jint fd) {
    int i = find_fd(fd);
    if (i >= 0) fds[i] = 0;
}

JNIEXPORT jboolean JNICALL Java_org_lormerex_autojspro_v8_PlutoJS__1drainTasks(JNIEnv *env, jclass cls, jlong ptr) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_org_lormerex_autojspro_v8_PlutoJS__1emitProcessBeforeExit(JNIEnv *env, jclass cls, jlong ptr) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_org_lormerex_autojspro_v8_PlutoJS__1emitProcessExit(JNIEnv *env, jclass cls, jlong ptr) {}
JNIEXPORT jboolean JNICALL Java_org_lormerex_autojspro_v8_PlutoJS__1init(JNIEnv *env, jclass cls, jlong ptr) { return JNI_TRUE; }
JNIEXPORT void JNICALL Java_org_lormerex_autojspro_v8_PlutoJS__1initNode(JNIEnv *env, jclass cls, jobject connectivity, jobject assets) {}
JNIEXPORT jboolean JNICALL Java_org_lormerex_autojspro_v8_PlutoJS__1runEventLoopNoWait(JNIEnv *env, jclass cls, jlong ptr) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_org_lormerex_autojspro_v8_PlutoJS__1spinEventLoop(JNIEnv *env, jclass cls, jlong ptr) { return JNI_FALSE; }
