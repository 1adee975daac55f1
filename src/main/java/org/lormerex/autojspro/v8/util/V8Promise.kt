/*
 * Records the outcome in value and isRejected. A call from another thread reposts itself to the
 * runtime's looper; once the runtime is invalid, that post is refused and the outcome is dropped.
 */
package org.lormerex.autojspro.v8.util

import android.os.Looper
import jsruntime.JsRuntime
import org.lormerex.autojspro.v8.j2v8.V8Object

/** The promise handed to scripts: settled once, on the runtime's thread. */
class V8Promise(val runtime: JsRuntime) : V8Object(runtime) {
    @Volatile
    var isSettled = false
        private set
    var isRejected = false
        private set
    var value: Any? = null
        private set

    fun resolve(value: Any?) = settle(value, false)

    fun reject(error: Any?) = settle(error, true)

    private fun settle(result: Any?, rejected: Boolean) {
        if (Looper.myLooper() != runtime.looper) {
            runtime.post { settle(result, rejected) }
            return
        }
        if (isSettled) return
        value = result
        isRejected = rejected
        // Written last and volatile, so a thread that reads true also sees value and isRejected.
        isSettled = true
    }
}
