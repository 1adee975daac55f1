/*
 * Lets V8 scripts call Java methods through integer ids. getMethodGroupId gives each pair of class
 * and method name an id, and the group for that id holds the public, non-hidden methods the class
 * declares with that name, linked to the same-named group of its superclass. callMethodById turns
 * the V8 arguments into Java values and picks one overload when there are several. It then calls
 * the method in one of five modes, either waiting for the result or returning a V8Promise, and
 * turns the result back into a V8 value. The V8 arguments are released exactly once per call,
 * after the call, whether it succeeds or fails.
 */
package com.pridavo.lormerex.v8

import android.util.SparseArray

import androidx.annotation.Keep

import annotations.HideFromScript

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.lormerex.autojspro.v8.j2v8.V8Array
import org.lormerex.autojspro.v8.j2v8.V8Object
import org.lormerex.autojspro.v8.util.V8Promise

import v8bridge.Overloads
import v8bridge.V8Java
import v8bridge.V8Utils

class V8JavaMethods(val v8Java: V8Java) {

    /**
     * Maps each group id to its OverloadGroup and is filled only by getMethodGroupId.
     */
    private val methodGroups = SparseArray<OverloadGroup>()

    /**
     * Per class, maps a method name to its group id, so asking again returns the same id without
     * scanning the class again.
     */
    private val methodIds = HashMap<Class<*>, HashMap<String, Int>>()
    private val nextId = AtomicInteger()

    /** The id of the group of [clazz]'s exposed methods named [name], chained to its superclass's group. */
    fun getMethodGroupId(clazz: Class<*>, name: String): Int {
        // The id is stored before the superclass is visited. For example, on a first call for a
        // class whose superclass is Object, the class gets id 0 and Object gets id 1, with no
        // further link.
        val ids = methodIds.getOrPut(clazz) { HashMap() }
        ids[name]?.let { return it }
        val id = nextId.getAndIncrement()
        ids[name] = id
        @Suppress("UNCHECKED_CAST")
        val declared = declaredMethodsUnchecked?.invoke(clazz, false) as Array<Method>? ?: clazz.declaredMethods
        val own = declared.filterTo(ArrayList()) { it.name == name && isExposedMethod(it, true) }
        methodGroups.put(id, OverloadGroup(own, clazz.superclass?.let { getMethodGroupId(it, name) }))
        return id
    }

    fun callMethodById(receiver: V8Object, methodGroupId: Int, callMode: Int, args: V8Array): Any? {

        val methods = methodGroups[methodGroupId]?.getMethods()
            ?: throw IllegalArgumentException("method not found: id = $methodGroupId")

        val methodArgs = V8Java.toJavaArguments(v8Java, args)
        // This may be null, and for a static method Method.invoke ignores the receiver.
        val receiverObj = v8Java.objects.getJavaObject(receiver)

        // With a single candidate, overload selection is skipped, and argument fit is left to
        // coerceArguments and invoke.
        val ret = if (methods.size == 1) {
            val method = methods.first()
            invokeMethod(receiver, receiverObj, method, args, methodArgs, callMode)
        } else {
            // The candidates include superclass methods, so an override and the method it
            // overrides can both be listed here.
            val resultMethod = Overloads.select(methodArgs, methods.mapTo(ArrayList()) { Overloads.Candidate(it) })
            invokeMethod(receiver, receiverObj, resultMethod.target as Method, args, methodArgs, callMode)
        }

        return v8Java.toV8Value(ret)
    }

    private fun invokeMethod(
        receiver: V8Object,
        receiverObj: Any?,
        method: Method,
        args: V8Array,
        methodArgs: Array<Any?>,
        callMode: Int
    ): Any? {
        val parameterTypes = method.parameterTypes

        // Converts methodArgs in place to match the chosen method's parameter types.
        V8Utils.coerceArguments(methodArgs, v8Java, parameterTypes)

        // without a Java receiver the V8 object is stringified by the JS helper
        if (method.name == "toString" && receiverObj == null) {
            // The Java method is never called on this path, so the arguments are released here.
            args.close()
            v8Java.releaseArguments(methodArgs, false)

            val conv = v8Java.helpers
            val varargs = V8Utils.newArray(
                conv.runtime,
                receiver
            )

            val str = conv.functions.executeStringFunction("toString", varargs)
            varargs.release()
            return str
        }

        // Closes the V8 arguments, releases the converted ones and passes the result through.
        // Every mode calls it once, on success and on failure.
        val resolveCallback: (Any?) -> Any? = { result ->
            args.close()
            v8Java.releaseArguments(methodArgs, false)
            result
        }

        // 1: synchronous, 2: async on the main thread, 3: blocking, 4: async on Dispatchers.Default, 5: async on Dispatchers.IO
        return when (callMode) {
            // finally releases the arguments when the method throws as well; the call's result
            // is returned unchanged.
            1 -> try {
                callJavaMethod(
                    method,
                    receiverObj,
                    *methodArgs
                )
            } finally {
                resolveCallback.invoke(null)
            }

            2 -> callJavaMethodAsync(
                method, receiverObj,
                methodArgs,
                resolveCallback,
                Dispatchers.Main
            )

            // runBlocking runs the call on this thread and blocks until it ends, so the result
            // matches mode 1.
            3 -> runBlocking {
                try { callJavaMethod(method, receiverObj, *methodArgs) } finally { resolveCallback(null) }
            }

            4 -> callJavaMethodAsync(
                method, receiverObj,
                methodArgs,
                resolveCallback,
                Dispatchers.Default
            )

            5 -> callJavaMethodAsync(
                method, receiverObj,
                methodArgs,
                resolveCallback,
                Dispatchers.IO
            )

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Launches on the coroutine scope that v8Java.runtime provides and runs the call on the given
     * dispatcher. The promise is settled after withContext returns to the runtime's context, and
     * it is rejected with whatever the call threw.
     */
    private fun callJavaMethodAsync(
        method: Method,
        receiver: Any?,
        methodArgs: Array<Any?>,
        resolveCallback: (Any?) -> Any?,
        dispatcher: CoroutineDispatcher
    ): V8Promise {
        val promise = V8Promise(v8Java.runtime)
        v8Java.runtime.launch {
            val result = try {
                withContext(dispatcher) { callJavaMethod(method, receiver, *methodArgs) }
            } catch (e: Throwable) {
                // The arguments are released on failure too.
                resolveCallback(null)
                promise.reject(e)
                return@launch
            }
            promise.resolve(resolveCallback(result))
        }

        return promise
    }

    /**
     * The name checks reject names containing '-' or '$' and names starting with "lambda". For
     * example, lambda$run$0 fails two of them.
     */
    internal fun isExposedMethod(method: Method, checkSig: Boolean): Boolean {
        if (checkSig) {
            // resolving the signature throws when a referenced type cannot be loaded
            try {
                method.parameterTypes
                method.returnType
            } catch (e: Throwable) {
                return false
            }
        }

        if (method.getAnnotation(HideFromScript::class.java) != null) {
            return false
        }
        if (!Modifier.isPublic(method.modifiers)) {
            return false
        }
        val name = method.name
        return !name.contains("-") && !name.startsWith("lambda") && !name.contains("$")
    }

    private fun callJavaMethod(method: Method, receiver: Any?, vararg arguments: Any?): Any? {
        return try {
            method.invoke(receiver, *arguments)
        } catch (e: Throwable) {
            // The script sees the method's own exception. Other reflection failures, such as a
            // wrong argument type, are wrapped with the method in the message.
            if (e is InvocationTargetException) throw e.targetException
            throw CallJavaMethodException("Exception occurred while calling $method", e)
        }
    }

    @Keep
    class CallJavaMethodException(message: String, cause: Throwable) : RuntimeException(message, cause)

    /**
     * Each group holds one class's methods and finds its superclass group by id when getMethods is
     * called.
     */
    private inner class OverloadGroup(
        private val methods: ArrayList<Method>,
        private val overloadId: Int?
    ) {
        fun getMethods(): List<Method> {
            val group = overloadId?.let { methodGroups[it] }
            return if (group == null)
                methods
            else {
                // The class's own methods come first, followed by those of each superclass in
                // turn.
                methods + group!!.getMethods()
            }
        }
    }


    companion object {

        /**
         * Looked up once by reflection. It is null when the runtime has no such method, and then
         * getMethodGroupId uses declaredMethods.
         */
        private val declaredMethodsUnchecked: Method? = try {
            Class::class.java.getDeclaredMethod(
                "getDeclaredMethodsUnchecked",
                Boolean::class.javaPrimitiveType
            ).apply { isAccessible = true }
        } catch (e: Throwable) {
            null
        }

    }

}
