/*
 * Turns takeScreenshot's callback into a coroutine resume, on API 30 and up. Success resumes the
 * continuation with the result, and failure resumes it with an exception that carries the error
 * code.
 */
package ext

import android.accessibilityservice.AccessibilityService.ScreenshotResult
import android.accessibilityservice.AccessibilityService.TakeScreenshotCallback
import android.os.Build
import androidx.annotation.RequiresApi
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

@RequiresApi(Build.VERSION_CODES.R)
class ScreenshotCallback(private val continuation: Continuation<ScreenshotResult>) : TakeScreenshotCallback {
    override fun onSuccess(result: ScreenshotResult) = continuation.resume(result)

    override fun onFailure(errorCode: Int) =
        continuation.resumeWithException(Exception("takeScreenshot failed, error code $errorCode"))
}
