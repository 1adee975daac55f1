/*
 * Wraps a ScriptEngine and forwards every ScriptEngine member to it by delegation, adding emit to
 * send a named event with arguments to the script. A Rhino engine gets the arguments as they are.
 * Any other JavaScriptEngine gets each argument turned into indented JSON with myEngine's scope.
 * Any other engine type throws UnsupportedOperationException.
 */
package com.pridavo.lormerex.runtime.api

import com.pridavo.lormerex.engine.JavaScriptEngine
import com.pridavo.lormerex.engine.RhinoJavaScriptEngine
import com.pridavo.lormerex.engine.ScriptEngine
import com.pridavo.lormerex.script.ScriptSource

import org.mozilla.javascript.Context
import org.mozilla.javascript.NativeJSON
import org.mozilla.javascript.json.JsonParser

class EngineWrapper<S : ScriptSource>(
    private val myEngine: RhinoJavaScriptEngine,
    private val engine: ScriptEngine<S>
) :
    ScriptEngine<S> by engine {

    @Throws(JsonParser.ParseException::class)
    fun emit(eventName: String, vararg args: Any) {
        // The local copy of the property lets the type checks below smart-cast it.
        val engine = engine
        if (engine is JavaScriptEngine) {
            if (engine is RhinoJavaScriptEngine) {
                engine.emit(eventName, *args)
                return
            }
            // other engines only receive the arguments as JSON strings
            val argsJson = args.map {
                // The Rhino context entered on the calling thread and myEngine's scope are used
                // for every argument, and the indent is 2 spaces.
                NativeJSON.stringify(
                    Context.getCurrentContext(),
                    myEngine.scriptable,
                    it,
                    null,
                    2
                ).toString()
            }.toTypedArray()
            engine.emitJson(eventName, *argsJson)
            return
        } else {
            throw UnsupportedOperationException("emit() is not supporeted for engine type: ${this.engine::class.java}")
        }
    }

    override fun toString(): String = engine.toString()

}
