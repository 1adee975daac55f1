/*
 * Each start spawns a thread that runs run. Listeners hear onStart, the factory makes an engine,
 * the engine is published and handed to every waiting ready listener, the source executes, and
 * listeners hear the outcome. The engine is destroyed in finally whether the run succeeded or not.
 */
package com.pridavo.lormerex.execution;

import com.pridavo.lormerex.engine.ScriptEngine;
import com.pridavo.lormerex.script.ScriptSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

// Runs its source on a thread of its own, in an engine made by the factory it is given.
public class ThreadScriptExecution implements ScriptExecution, Runnable {
    /**
     * A shared counter, so ids start at 1 and stay unique across executions in the process.
     */
    private static final AtomicInteger ids = new AtomicInteger();

    private final int id = ids.incrementAndGet();
    private final ScriptSource source;
    private final ExecutionConfig config;
    private final Supplier<? extends ScriptEngine<ScriptSource>> engineFactory;
    /**
     * Copy-on-write, so listeners may be added or removed while run iterates over them on its own
     * thread.
     */
    private final List<ScriptExecutionListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Its own monitor guards this list together with publishing the engine.
     */
    private final List<OnEngineReadyListener> readyListeners = new ArrayList<>();
    private volatile ScriptEngine<ScriptSource> engine;

    public ThreadScriptExecution(ScriptSource source, ExecutionConfig config,
                                 Supplier<? extends ScriptEngine<ScriptSource>> engineFactory) {
        this.source = source;
        this.config = config;
        this.engineFactory = engineFactory;
    }

    @Override
    public void start() {
        new Thread(this, "ScriptExecution-" + id).start();
    }

    @Override
    public void run() {
        for (ScriptExecutionListener l : listeners) l.onStart(this);
        ScriptEngine<ScriptSource> e = null;
        try {
            e = engineFactory.get();
            List<OnEngineReadyListener> ready;
            // Publishing the engine and draining the queue under the lock that
            // addOnEngineReadyListener uses means each listener is either queued and drained here
            // or sees the engine, so none is lost or called twice.
            synchronized (readyListeners) {
                engine = e;
                ready = new ArrayList<>(readyListeners);
                readyListeners.clear();
            }
            // Ready listeners run outside the lock, on this thread, before the source executes.
            for (OnEngineReadyListener l : ready) l.onEngineReady(e);
            Object result = e.execute(source);
            for (ScriptExecutionListener l : listeners) l.onSuccess(this, result);
        } catch (Throwable t) {
            for (ScriptExecutionListener l : listeners) l.onException(this, t);
        } finally {
            // Null only when the factory itself threw.
            if (e != null) e.destroy();
        }
    }

    // A listener added once the engine exists is called at once.
    @Override
    public void addOnEngineReadyListener(OnEngineReadyListener listener) {
        synchronized (readyListeners) {
            if (engine == null) {
                readyListeners.add(listener);
                return;
            }
        }
        listener.onEngineReady(engine);
    }

    @Override
    public boolean addScriptExecutionListener(ScriptExecutionListener listener) {
        return listeners.add(listener);
    }

    @Override
    public boolean removeScriptExecutionListener(ScriptExecutionListener listener) {
        return listeners.remove(listener);
    }

    @Override
    public ExecutionConfig getConfig() {
        return config;
    }

    @Override
    public ScriptEngine<?> getEngine() {
        return engine;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public ScriptSource getSource() {
        return source;
    }
}
