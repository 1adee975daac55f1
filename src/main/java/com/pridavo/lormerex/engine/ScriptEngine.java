/*
 * Runs a source and returns its result; destroy frees the engine's resources.
 */
package com.pridavo.lormerex.engine;

import com.pridavo.lormerex.script.ScriptSource;

public interface ScriptEngine<S extends ScriptSource> {
    Object execute(S source);

    void destroy();
}
