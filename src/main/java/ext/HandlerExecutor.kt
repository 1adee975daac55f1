/*
 * Runs each command on the handler's thread by posting it; the result of post is dropped.
 */
package ext

import android.os.Handler
import java.util.concurrent.Executor

class HandlerExecutor(private val handler: Handler) : Executor {
    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
