/*
 * Runs scripts in Rhino's interpreter over one shared scope, built once with a small events object
 * whose on and emit keep a listener list per name. Every public call enters a Context on the
 * calling thread and exits it in finally. emitJson parses each JSON text into a script value
 * before emitting.
 */
package com.pridavo.lormerex.engine

import com.pridavo.lormerex.script.ScriptSource
import org.mozilla.javascript.Context
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.json.JsonParser

class RhinoJavaScriptEngine : JavaScriptEngine() {

    val scriptable: ScriptableObject

    init {
        val cx = enter()
        try {
            scriptable = cx.initStandardObjects()
            cx.evaluateString(scriptable, EVENTS, "events", 1, null)
        } finally {
            Context.exit()
        }
    }

    override fun execute(source: ScriptSource): Any? {
        val cx = enter()
        try {
            return cx.evaluateString(scriptable, source.script, source.name, 1, null)
        } finally {
            Context.exit()
        }
    }

    fun emit(eventName: String, vararg args: Any?) {
        val cx = enter()
        try {
            val events = ScriptableObject.getProperty(scriptable, "events") as Scriptable
            val jsArgs = args.map { Context.javaToJS(it, scriptable) }.toTypedArray()
            ScriptableObject.callMethod(cx, events, "emit", arrayOf(eventName, *jsArgs))
        } finally {
            Context.exit()
        }
    }

    override fun emitJson(eventName: String, vararg argsJson: String) {
        val cx = enter()
        try {
            val parser = JsonParser(cx, scriptable)
            // Context.enter nests on one thread, so emit's own enter and exit pair up inside this
            // one.
            emit(eventName, *argsJson.map { parser.parseValue(it) }.toTypedArray())
        } finally {
            Context.exit()
        }
    }

    override fun destroy() {}

    /**
     * Optimization level -1 selects interpreted mode; each call reapplies these settings to the
     * entered Context.
     */
    private fun enter(): Context = Context.enter().apply {
        optimizationLevel = -1
        languageVersion = Context.VERSION_ES6
    }

    companion object {
        /**
         * Listeners run in registration order with this set to null, and emitting a name nobody
         * listens to does nothing.
         */
        private const val EVENTS = "var events = {listeners: {}, " +
            "on: function (name, fn) { (this.listeners[name] = this.listeners[name] || []).push(fn); return this; }, " +
            "emit: function (name) { var args = Array.prototype.slice.call(arguments, 1); " +
            "(this.listeners[name] || []).forEach(function (fn) { fn.apply(null, args); }); }};"
    }
}
