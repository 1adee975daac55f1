/*
 * Wraps a ScriptExecution so that each call passes straight to the wrapped instance, except
 * getEngine, which wraps the returned engine in an EngineWrapper together with the Rhino engine
 * given at construction. waitForEngineReady lets a caller block until the wrapped execution has an
 * engine.
 */
package com.pridavo.lormerex.runtime.api;

import com.pridavo.lormerex.engine.RhinoJavaScriptEngine;
import com.pridavo.lormerex.engine.ScriptEngine;
import com.pridavo.lormerex.execution.ExecutionConfig;
import com.pridavo.lormerex.execution.ScriptExecution;
import com.pridavo.lormerex.execution.ScriptExecutionListener;
import com.pridavo.lormerex.script.ScriptSource;
import com.pridavo.concurrent.VolatileDispose;

public final class ScriptExecutionWrapper implements ScriptExecution {

    private final RhinoJavaScriptEngine myEngine;
    private final ScriptExecution execution;

    public ScriptExecutionWrapper(RhinoJavaScriptEngine myEngine, ScriptExecution execution) {
        this.myEngine = myEngine;
        this.execution = execution;
    }

    @Override
    public void addOnEngineReadyListener(OnEngineReadyListener listener) {
        execution.addOnEngineReadyListener(listener);
    }

    @Override
    public boolean addScriptExecutionListener(ScriptExecutionListener listener) {
        return execution.addScriptExecutionListener(listener);
    }

    @Override
    public ExecutionConfig getConfig() {
        return execution.getConfig();
    }

    @Override
    public ScriptEngine<?> getEngine() {
        ScriptEngine<?> engine = execution.getEngine();
        // A null engine stays null, so callers can still tell that no engine exists yet; otherwise
        // a new EngineWrapper is built on every call.
        return engine != null ? new EngineWrapper<>(myEngine, engine) : null;
    }

    @Override
    public int getId() {
        return execution.getId();
    }

    @Override
    public ScriptSource getSource() {
        return execution.getSource();
    }

    @Override
    public boolean removeScriptExecutionListener(ScriptExecutionListener listener) {
        return execution.removeScriptExecutionListener(listener);
    }

    @Override
    public void start() {
        execution.start();
    }

    @Override
    public String toString() {
        return execution.toString();
    }

    // Blocks the calling thread until the wrapped execution's engine is ready.
    public final void waitForEngineReady() {
        // An engine that already exists means the ready event has already fired, so returning here
        // avoids waiting for a notification that will not come.
        if (execution.getEngine() != null) return;
        final VolatileDispose<Boolean> dispose = new VolatileDispose<>();
        execution.addOnEngineReadyListener(new OnEngineReadyListener() {
            @Override
            public void onEngineReady(ScriptEngine<?> engine) {
                // The listener runs on whichever thread reports the engine ready; the stored true
                // only serves as the signal that releases the waiting caller.
                dispose.setAndNotify(true);
            }
        });
        // Blocks the calling thread until the listener above calls setAndNotify.
        dispose.blockedGet();
    }
}
