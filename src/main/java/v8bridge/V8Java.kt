/*
 * Turns Java values into script objects for one runtime. Plain values pass through, and anything
 * else becomes a new V8Object with one function per exposed method name. The binding is recorded
 * so that arguments coming back from scripts map to the Java object again.
 */
package v8bridge

import com.pridavo.lormerex.v8.V8JavaMethods
import java.util.IdentityHashMap
import jsruntime.JsRuntime
import jsruntime.RuntimeBinding
import org.lormerex.autojspro.v8.PlutoJS
import org.lormerex.autojspro.v8.j2v8.V8Array
import org.lormerex.autojspro.v8.j2v8.V8Function
import org.lormerex.autojspro.v8.j2v8.V8Object

/** The bridge of one JsRuntime: exposes Java objects to its scripts as script objects. */
class V8Java @JvmOverloads constructor(
    val runtime: JsRuntime,
    owner: PlutoJS = PlutoJS.currentRuntime.get() ?: throw IllegalStateException("no plutojs instance attached to " + Thread.currentThread())
) {
    val methods = V8JavaMethods(this)
    val objects = Objects(owner)
    val helpers = Helpers()

    class Objects(private val owner: PlutoJS) {
        // Keyed by identity, so only the very V8Object that expose returned maps back.
        private val table = IdentityHashMap<V8Object, RuntimeBinding<Any>>()

        // Null when the object is unbound or when the owning PlutoJS has cut the binding loose.
        fun getJavaObject(obj: V8Object): Any? = table[obj]?.takeIf { it.owner != null }?.value

        fun put(obj: V8Object, value: Any) {
            table[obj] = RuntimeBinding(owner, value)
        }
    }

    inner class Helpers {
        val runtime = this@V8Java.runtime
        val functions = V8Object(runtime).add("toString", V8Function(runtime) { _, args ->
            val obj = args.get(0)
            if (obj is V8Array) "[object Array]" else "[object Object]"
        })
    }

    fun toV8Value(value: Any?): Any? = when (value) {
        null, is Boolean, is Number, is String, is Char, is V8Object -> value
        else -> expose(value)
    }

    /**
     * Each call makes a fresh object, so exposing one value twice gives two script objects.
     */
    private fun expose(value: Any): V8Object {
        val obj = V8Object(runtime)
        val cls = value.javaClass
        // Overloads share one name, so each name gets a single function bound to its method
        // group's id.
        for (name in cls.methods.filter { methods.isExposedMethod(it, false) }.mapTo(LinkedHashSet()) { it.name }) {
            val id = methods.getMethodGroupId(cls, name)
            obj.add(name, V8Function(runtime) { receiver, args -> methods.callMethodById(receiver, id, 1, args) })
        }
        objects.put(obj, value)
        return obj
    }

    fun releaseArguments(args: Array<Any?>, force: Boolean) {
        for (arg in args) {
            // Bound objects stay unless force is set, since they still stand for a Java value.
            if (arg is V8Object && !arg.isReleased && (force || objects.getJavaObject(arg) == null)) arg.release()
        }
    }

    companion object {
        @JvmStatic
        fun toJavaArguments(v8Java: V8Java, args: V8Array): Array<Any?> = Array(args.length()) { i ->
            val arg = args.get(i)
            // Unbound script objects come through as themselves.
            if (arg is V8Object) v8Java.objects.getJavaObject(arg) ?: arg else arg
        }
    }
}
