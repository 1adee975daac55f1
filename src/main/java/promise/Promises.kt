/*
 * Starts a coroutine on the runtime's looper and returns its promise at once; the promise settles
 * later on that thread.
 */
package promise

import jsruntime.JsRuntime
import kotlinx.coroutines.launch
import org.lormerex.autojspro.v8.util.V8Promise

object Promises {
    /** Runs the block in the runtime's scope; the promise settles with its result or its exception. */
    fun launch(runtime: JsRuntime, block: suspend () -> Any?): V8Promise {
        val promise = V8Promise(runtime)
        runtime.launch {
            val result = try {
                block()
            } catch (e: Throwable) {
                promise.reject(e)
                return@launch
            }
            // A Unit result, from a block with nothing to return, resolves as null.
            promise.resolve(result.takeUnless { it == Unit })
        }
        return promise
    }
}
