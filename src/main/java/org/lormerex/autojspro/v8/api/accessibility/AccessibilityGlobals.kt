/*
 * Exposes the accessibility service to scripts as promises bound to the script runtime.
 * getServiceAsync resolves at once when a service instance exists; otherwise it registers a
 * callback whose promise resolves when the service becomes available, and that callback removes
 * itself from a pending list. takeScreenshot launches a coroutine on the runtime, waits for the
 * system capture, then resolves a bitmap or rejects with the failure.
 */
package org.lormerex.autojspro.v8.api.accessibility

import ext.AccessibilityExt
import ext.HandlerExecutor
import ext.ScreenshotCallback

import android.accessibilityservice.AccessibilityService.ScreenshotResult
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.os.Looper

import androidx.annotation.Keep
import androidx.annotation.RequiresApi

import com.pridavo.lormerex.LormeRex
import com.pridavo.lormerex.core.accessibility.AccessibilityBridge
import com.pridavo.view.accessibility.AccessibilityService

import kotlinx.coroutines.launch

import kotlin.coroutines.suspendCoroutine

import org.lormerex.autojspro.v8.PlutoJS
import org.lormerex.autojspro.v8.util.V8Promise

import util.Callback

@Keep
class AccessibilityGlobals(private val plutoJS: PlutoJS) {

    /**
     * Each instance owns one promise, created with the runtime when the callback is made, and
     * resolves it with the service it is handed.
     */
    inner class ServiceEnableCallback : Callback {

        val promise = V8Promise(plutoJS.runtime)

        override fun call(service: Any) {
            promise.resolve(service as AccessibilityService)
            // Drops itself from the pending list so the list does not keep callbacks that have
            // already fired.
            getServiceCallbacks.remove(this)
        }

    }

    private val getServiceCallbacks = ArrayList<ServiceEnableCallback>()

    val bridge: AccessibilityBridge
        get() = LormeRex.getInstance().accessibilityBridge

    val service: AccessibilityService?
        get() = AccessibilityService.instance

    fun getServiceAsync(): V8Promise {
        AccessibilityService.instance?.let { service ->
            return V8Promise(plutoJS.runtime).also { promise ->
                promise.resolve(service)
            }
        }
        val callback = ServiceEnableCallback()
        // The callback is tracked only when registration returns true; its promise is returned
        // either way.
        if (AccessibilityService.registerEnableCallback(callback))
            getServiceCallbacks.add(callback)
        return callback.promise
    }

    @RequiresApi(Build.VERSION_CODES.R)
    fun takeScreenshot(service: AccessibilityService, displayId: Int): V8Promise {
        val promise = V8Promise(plutoJS.runtime)
        plutoJS.runtime.launch {
            val result = try {
                // Suspends until the system delivers the screenshot on the main looper
                suspendCoroutine<ScreenshotResult> { continuation ->
                    val handler = Handler(Looper.getMainLooper())
                    service.takeScreenshot(displayId, HandlerExecutor(handler), ScreenshotCallback(continuation))
                }
            } catch (e: Exception) {
                // Any exception from the capture rejects the promise and ends the coroutine before
                // a bitmap is built.
                promise.reject(e)
                return@launch
            }
            // This wraps the captured hardware buffer as a hardware-backed bitmap, which keeps its
            // own reference, so the buffer is closed here.
            val bitmap = Bitmap.wrapHardwareBuffer(result.hardwareBuffer, result.colorSpace)
            result.hardwareBuffer.close()
            promise.resolve(bitmap)
        }
        return promise
    }

    fun clearCache() = AccessibilityExt.clearCache()

}
