/*
 * Keeps the connected service in instance and runs callbacks once a service connects. Callbacks
 * registered earlier are queued, and onServiceConnected publishes itself and drains the queue
 * under the lock that registration uses, so no callback is missed.
 */
package com.pridavo.view.accessibility

import android.view.accessibility.AccessibilityEvent
import util.Callback

class AccessibilityService : android.accessibilityservice.AccessibilityService() {

    public override fun onServiceConnected() {
        super.onServiceConnected()
        val pending = synchronized(callbacks) {
            instance = this
            ArrayList(callbacks).also { callbacks.clear() }
        }
        // Callbacks run outside the lock, on the thread that delivered the connection.
        pending.forEach { it.call(this) }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}

    override fun onDestroy() {
        // Clears instance only when it is this service, so an older service's teardown cannot
        // clear a newer one.
        synchronized(callbacks) { if (instance === this) instance = null }
        super.onDestroy()
    }

    companion object {
        private val callbacks = ArrayList<Callback>()

        @JvmStatic
        @Volatile
        var instance: AccessibilityService? = null
            private set

        // Queues the callback until the service connects; a running service gets it at once (false).
        @JvmStatic
        fun registerEnableCallback(callback: Callback): Boolean {
            val service = synchronized(callbacks) {
                instance ?: return callbacks.add(callback)
            }
            callback.call(service)
            return false
        }
    }
}
