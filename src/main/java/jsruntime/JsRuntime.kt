/*
 * Adds Looper affinity to V8: posted tasks and launched coroutines run on that thread, post
 * refuses work after setInvalid, and release cancels the coroutines before freeing V8.
 */
package jsruntime

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import org.lormerex.autojspro.v8.j2v8.V8
import kotlin.coroutines.CoroutineContext

/** The app's V8 runtime, bound to one Looper thread; its coroutines run on that thread. */
open class JsRuntime(val looper: Looper) : V8(), CoroutineScope {
    private val handler = Handler(looper)

    @Volatile
    private var invalid = false

    /**
     * A SupervisorJob, so one failed coroutine does not cancel the others.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + handler.asCoroutineDispatcher()

    fun checkThread() {
        check(Looper.myLooper() == looper) { "runtime used off its thread: " + Thread.currentThread() }
    }

    /**
     * False when the runtime is invalid or the handler refuses the task.
     */
    fun post(task: Runnable): Boolean = !invalid && handler.post(task)

    fun setInvalid() {
        invalid = true
    }

    override fun release() {
        coroutineContext.cancel()
        super.release()
    }
}
