/*
 * A script engine over ScriptSource that can also emit named events whose arguments are JSON
 * texts.
 */
package com.pridavo.lormerex.engine;

import com.pridavo.lormerex.script.ScriptSource;

public abstract class JavaScriptEngine implements ScriptEngine<ScriptSource> {
    public abstract void emitJson(String eventName, String... argsJson);
}
