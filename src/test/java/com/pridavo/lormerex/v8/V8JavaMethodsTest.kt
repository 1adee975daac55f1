/*
 * Checks how the V8 bridge exposes a Java object's methods to scripts and calls them by
 * method-group id. Every runtime call goes through onRuntime to one HandlerThread, the looper the
 * runtime was built on. The checks cover which methods become properties, overload choice with
 * number coercion, a call mode that returns a promise, exceptions crossing the call, an unknown
 * id, and toString on a plain script object.
 */
package com.pridavo.lormerex.v8

import android.os.Handler
import android.os.HandlerThread
import annotations.HideFromScript
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import jsruntime.JsRuntime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.lormerex.autojspro.v8.PlutoJS
import org.lormerex.autojspro.v8.j2v8.V8Array
import org.lormerex.autojspro.v8.j2v8.V8Object
import org.lormerex.autojspro.v8.util.V8Promise
import org.robolectric.RobolectricTestRunner
import v8bridge.V8Java
import v8bridge.V8Utils

@RunWith(RobolectricTestRunner::class)
class V8JavaMethodsTest {
    open class Target {
        fun pick(n: Int) = "int $n"
        fun pick(s: String) = "str $s"
        fun twice(n: Int) = n * 2
        fun boom(): Int = throw IllegalStateException("boom")
        /**
         * The annotation here and the protected modifier below should each keep a method off the
         * script object; both are checked against the keys.
         */
        @HideFromScript fun hidden() = 1
        protected fun guarded() = 2
    }

    /**
     * One thread serves the whole test; quitSafely lets tasks already due finish before the thread
     * stops.
     */
    private val thread = HandlerThread("runtime").apply { start() }

    @After
    fun quit() {
        thread.quitSafely()
    }

    /**
     * Runs block on the runtime thread and waits up to 5 seconds. An exception thrown there is
     * rethrown here without its ExecutionException wrapper, so assertThrows sees the original
     * type.
     */
    private fun <T> onRuntime(block: () -> T): T {
        val task = FutureTask(block)
        Handler(thread.looper).post(task)
        try {
            return task.get(5, TimeUnit.SECONDS)
        } catch (e: ExecutionException) {
            throw e.cause!!
        }
    }

    @Test
    fun callsExposedJavaMethodsById() {
        val rt = onRuntime { JsRuntime(thread.looper) }
        val bridge = onRuntime { V8Java(rt, PlutoJS(rt)) }
        val obj = onRuntime { bridge.toV8Value(Target()) as V8Object }
        val methods = bridge.methods
        fun call(name: String, mode: Int, vararg args: Any?) =
            onRuntime { methods.callMethodById(obj, methods.getMethodGroupId(Target::class.java, name), mode, V8Utils.newArray(rt, *args)) }

        val keys = obj.keys.toSet()
        assertTrue(keys.containsAll(listOf("pick", "twice", "boom", "toString")))
        assertFalse("hidden" in keys || "guarded" in keys)

        // a script number 3.0 only fits pick(int), coerced from Double to int
        assertEquals("int 3", call("pick", 1, 3.0))
        assertEquals("str x", onRuntime { obj.executeFunction("pick", V8Utils.newArray(rt, "x")) })

        // With mode 4 the call returns a promise, which is polled for up to 5 seconds until it
        // settles; 21 doubled gives 42.
        val promise = call("twice", 4, 21) as V8Promise
        val deadline = System.currentTimeMillis() + 5000
        while (!promise.isSettled && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertFalse(promise.isRejected)
        assertEquals(42, promise.value)

        // The Java exception crosses the script call with its type and message intact.
        assertEquals("boom", assertThrows(IllegalStateException::class.java) { onRuntime { obj.executeFunction("boom", V8Array(rt)) } }.message)
        // An id of -1 matches no method group, and the exception message names that id.
        assertEquals("method not found: id = -1",
            assertThrows(IllegalArgumentException::class.java) { onRuntime { methods.callMethodById(obj, -1, 1, V8Array(rt)) } }.message)

        val toStringId = methods.getMethodGroupId(Target::class.java, "toString")
        // The toString id works on a fresh object with no Java object behind it, giving the
        // default script text.
        assertEquals("[object Object]", onRuntime { methods.callMethodById(V8Object(rt), toStringId, 1, V8Array(rt)) })
    }
}
