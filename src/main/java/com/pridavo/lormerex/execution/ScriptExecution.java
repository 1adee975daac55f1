/*
 * One run of a script source, begun by start. Execution listeners hear of its start, success or
 * exception, while ready listeners receive the engine it creates.
 */
package com.pridavo.lormerex.execution;

import com.pridavo.lormerex.engine.ScriptEngine;
import com.pridavo.lormerex.script.ScriptSource;

public interface ScriptExecution {
    interface OnEngineReadyListener {
        void onEngineReady(ScriptEngine<?> engine);
    }

    void addOnEngineReadyListener(OnEngineReadyListener listener);

    boolean addScriptExecutionListener(ScriptExecutionListener listener);

    boolean removeScriptExecutionListener(ScriptExecutionListener listener);

    ExecutionConfig getConfig();

    ScriptEngine<?> getEngine();

    int getId();

    ScriptSource getSource();

    void start();
}
