/*
 * Runs scripts in a Node-backed PlutoJS that lives entirely on one HandlerThread. The constructor
 * starts the thread and blocks until start has built the runtime there, and every later call posts
 * its work to that thread. execute blocks its caller twice: first for the script's return value,
 * then on a latch until the event loop's pump reports the end. The PlutoJS is released when the
 * loop ends, so one instance serves a single execute; destroy frees whatever remains and stops the
 * thread.
 */
package com.pridavo.lormerex.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.pridavo.lormerex.script.ScriptSource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import jsruntime.JsRuntime;
import kotlin.Unit;
import natives.NativeLibs;

import org.lormerex.autojspro.v8.PlutoJS;
import org.lormerex.autojspro.v8.j2v8.V8Array;
import org.lormerex.autojspro.v8.j2v8.V8Function;

import v8bridge.V8Java;

/** The Node engine: one PlutoJS on a thread with its own Looper. */
public class NodeJavaScriptEngine extends JavaScriptEngine {
    /**
     * Per-process flag so that PlutoJS.initNode runs only once, even with several engines; the
     * class lock guards it.
     */
    private static boolean nodeInitialized;

    private final HandlerThread thread = new HandlerThread("node-engine");
    private final Handler handler;
    private PlutoJS plutoJS;

    public NodeJavaScriptEngine(Context context) {
        thread.start();
        handler = new Handler(thread.getLooper());
        runOnThread(() -> start(context));
    }

    private void start(Context context) {
        NativeLibs.loader.invoke("node");
        synchronized (NodeJavaScriptEngine.class) {
            if (!nodeInitialized) {
                PlutoJS.initNode(context.getSystemService(ConnectivityManager.class), context.getAssets());
                nodeInitialized = true;
            }
        }
        JsRuntime runtime = new JsRuntime(Looper.myLooper());
        plutoJS = new PlutoJS(runtime);
        // Must come before the V8Java below, whose constructor reads PlutoJS.currentRuntime for
        // its owner and throws when it is unset.
        PlutoJS.currentRuntime.set(plutoJS);
        PlutoJS.initRuntime(runtime.getV8RuntimePtr());
        plutoJS.process = runtime.getObject("process");
        plutoJS.requireFunction = (V8Function) runtime.get("require");
        runtime.add("lormerex", new V8Java(runtime).toV8Value(plutoJS.globalApi));
    }

    public PlutoJS getPlutoJS() {
        return plutoJS;
    }

    /** Runs the source, then pumps the event loop until it ends, which releases the PlutoJS. */
    @Override
    public Object execute(ScriptSource source) {
        // The pump's callback runs on the engine thread while the caller waits here, so the error
        // travels back in a one-slot array.
        CountDownLatch finished = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        Object result = runOnThread(() -> {
            Object value = plutoJS.runtime.executeScript(source.getScript(), source.getName());
            plutoJS.loop = plutoJS.new LoopPump(Looper.myLooper(), error -> {
                failure[0] = error;
                // A null error means the loop ended normally.
                plutoJS.exited = error == null;
                plutoJS.release();
                finished.countDown();
                return Unit.INSTANCE;
            });
            plutoJS.loop.schedule();
            return value;
        });
        try {
            finished.await();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
        return result;
    }

    @Override
    public void destroy() {
        handler.post(() -> {
            if (!plutoJS.released) {
                plutoJS.release();
            }
        });
        // quitSafely still runs messages already queued, so the release posted above happens
        // before the thread stops.
        thread.quitSafely();
    }

    @Override
    public void emitJson(String eventName, String... argsJson) {
        // The JSON texts reach process.emit unparsed, as strings after the event name.
        plutoJS.post(js -> {
            V8Array args = new V8Array(js.runtime).push(eventName);
            for (String json : argsJson) {
                args.push(json);
            }
            js.process.executeVoidFunction("emit", args);
        });
    }

    /**
     * Blocks until the task has run on the engine thread and unwraps ExecutionException to its
     * cause. Calling it from that thread itself would wait forever on a task queued behind the
     * caller.
     */
    private <T> T runOnThread(java.util.concurrent.Callable<T> task) {
        FutureTask<T> future = new FutureTask<>(task);
        handler.post(future);
        try {
            return future.get();
        } catch (Exception e) {
            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
        }
    }

    private void runOnThread(Runnable task) {
        runOnThread(() -> {
            task.run();
            return null;
        });
    }
}
