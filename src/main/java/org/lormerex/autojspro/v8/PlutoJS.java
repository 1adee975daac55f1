/*
 * Binds a JsRuntime to node-style event-loop work through static wrappers around private native
 * calls. LoopPump drives the loop on an Android Looper. Each pump runs one non-blocking iteration,
 * moves the state to Done or Failed when the loop ends or throws, and reports that through
 * onFinish; otherwise it re-registers the looper fd and posts itself again. post queues JsTasks on
 * the runtime only while the instance is neither released nor exited. release tears everything
 * down on the runtime thread. post and release are synchronized, so a post cannot interleave with
 * teardown.
 */
package org.lormerex.autojspro.v8;

import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import jsruntime.JsRuntime;
import jsruntime.RuntimeBinding;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.lormerex.autojspro.v8.api.global.V8LormeRexGlobal;
import org.lormerex.autojspro.v8.j2v8.Releasable;
import org.lormerex.autojspro.v8.j2v8.V8Function;
import org.lormerex.autojspro.v8.j2v8.V8Object;

import tasks.JsTask;

public final class PlutoJS implements Releasable {
    public static final Companion Companion = new Companion();

    /**
     * Per-thread link to an instance, read by the Companion. release clears it for the thread that
     * calls release.
     */
    public static final ThreadLocal<PlutoJS> currentRuntime = new ThreadLocal<>();

    /**
     * When true, post refuses new tasks.
     */
    public boolean exited;

    public Throwable pendingError;

    public int pendingCount;

    public final JsRuntime runtime;

    /**
     * release closes this function if it is set and not already released.
     */
    public V8Function requireFunction;

    public V8Object process;

    /**
     * Weak references to bindings. On release, each binding that is still alive has its owner
     * cleared, and then the list is emptied.
     */
    public final ArrayList<WeakReference<RuntimeBinding<?>>> wrappers;

    /**
     * Set as the last step of release and checked by post.
     */
    public boolean released;

    /**
     * The active pump. release detaches it and sets this to null.
     */
    public LoopPump loop;

    public final AtomicInteger counter;

    /**
     * Created with this instance and disposed during release.
     */
    public final V8LormeRexGlobal globalApi;

    /**
     * Drives the node event loop from an Android looper until it finishes or fails.
     */
    public final class LoopPump {
        public final Function1<Throwable, Unit> onFinish;
        public int fd;
        public Runnable pumpTask;
        public final Handler handler;
        public RunState state;

        /**
         * Only an fd above 0 is treated as registered. Resetting fd to -1 makes a second detach a
         * no-op.
         */
        public final void detach() {
            if (fd > 0) {
                PlutoJS.removeLooperFd(PlutoJS.this.runtime.getV8RuntimePtr(), fd);
                fd = -1;
            }
        }

        // Runs one loop iteration; returns false once the process has exited.
        public final boolean runOnce() {
            // Native loop calls must run on the runtime's own thread, so this check comes first.
            PlutoJS.this.runtime.checkThread();
            // If the non-blocking run reports pending work, the loop stays alive right away and no
            // drain or beforeExit is attempted.
            boolean pending = PlutoJS.runEventLoopNoWait(PlutoJS.this.runtime.getV8RuntimePtr());
            boolean alive = true;
            if (pending) {
                return true;
            }
            // The beforeExit call happens only when drainTasks returns false. Exit is emitted, and
            // the loop ends, only when both calls return false.
            if (!PlutoJS.drainTasks(PlutoJS.this.runtime.getV8RuntimePtr()) && !PlutoJS.emitProcessBeforeExit(PlutoJS.this.runtime.getV8RuntimePtr())) {
                PlutoJS.emitProcessExit(PlutoJS.this.runtime.getV8RuntimePtr());
                alive = false;
            }
            return alive;
        }

        // Registers with the looper and schedules the next pump after the returned delay.
        public final void schedule() {
            // The native call returns two ints: an fd at index 0, kept so the next schedule reuses
            // it and detach removes it, and at index 1 a delay that postDelayed treats as milliseconds.
            int[] result = PlutoJS.addLooperFd(PlutoJS.this.runtime.getV8RuntimePtr(), fd, pumpTask);
            fd = result[0];
            int delay = result[1];
            // With a delay of 0 or less, nothing new is posted and any pump already queued stays
            // in place.
            if (delay > 0) {
                // Removing the old callback first keeps at most one delayed pump queued.
                handler.removeCallbacks(pumpTask);
                handler.postDelayed(pumpTask, delay);
            }
        }

        /**
         * Acts only while the state is Idle. Once the state is Done or Failed, later calls do
         * nothing.
         */
        public final void pump() {
            RunState current = this.state;
            RunState next = RunState.Idle.INSTANCE;
            if (!Intrinsics.areEqual(current, next)) {
                return;
            }
            // An exception from runOnce becomes a Failed state instead of escaping into the
            // Handler.
            try {
                if (!runOnce()) {
                    next = RunState.Done.INSTANCE;
                }
            } catch (Throwable error) {
                next = new RunState.Failed(error);
            }
            // onFinish runs once, on the step out of Idle. It gets null for Done or the cause for
            // Failed, and the fd is detached before the call.
            if (!Intrinsics.areEqual(this.state, next)) {
                this.state = next;
                Throwable error;
                if (next instanceof RunState.Done) {
                    error = null;
                    detach();
                    onFinish.invoke(error);
                } else if (next instanceof RunState.Failed) {
                    error = ((RunState.Failed) next).cause;
                    detach();
                    onFinish.invoke(error);
                }
            }
            // Reschedules only while still Idle, so a finished pump stops posting itself.
            if (Intrinsics.areEqual(this.state, RunState.Idle.INSTANCE)) {
                schedule();
            }
        }

        public LoopPump(Looper looper, Function1<? super Throwable, Unit> onFinish) {
            this.onFinish = (Function1<Throwable, Unit>) onFinish;
            this.fd = -1;
            // A single Runnable instance is kept so that removeCallbacks matches it and the native
            // side receives the same object each time.
            this.pumpTask = this::pump;
            this.handler = new Handler(looper);
            this.state = RunState.Idle.INSTANCE;
        }
    }

    public interface NodeListener {
        void onCreate(PlutoJS plutoJS, JsRuntime runtime, V8Object v8ObjectProcess, V8Function v8FunctionRequire);

        void onDestroy(PlutoJS plutoJS, JsRuntime runtime, V8Object v8ObjectProcess, V8Function v8FunctionRequire);
    }

    /**
     * Idle and Done are singletons and are compared by identity through Intrinsics.areEqual. Each
     * Failed carries its own cause.
     */
    public interface RunState {
        public static final class Done implements RunState {

            public static final Done INSTANCE = new Done();
        }

        public static final class Failed implements RunState {

            public final Throwable cause;

            public Failed(Throwable cause) {
                this.cause = cause;
            }
        }

        public static final class Idle implements RunState {

            public static final Idle INSTANCE = new Idle();
        }
    }

    public static final class Companion {
        public final PlutoJS current() {
            return PlutoJS.currentRuntime.get();
        }

        /**
         * Throws IllegalStateException, naming the calling thread, when no instance is attached to
         * it.
         */
        public final PlutoJS requireCurrent() {
            PlutoJS plutoJS = this.current();
            if (plutoJS == null) {
                throw new IllegalStateException("no plutojs instance attached to " + Thread.currentThread());
            }
            return plutoJS;
        }
    }

    public PlutoJS(JsRuntime runtime) {
        this.runtime = runtime;
        this.wrappers = new ArrayList<>();
        this.counter = new AtomicInteger(0);
        this.globalApi = new V8LormeRexGlobal(this);
    }

    private static final native int[] _addALooperFd(long runtimePtr, int fd, Runnable runnable);

    private static final native boolean _drainTasks(long runtimePtr);

    private static final native boolean _emitProcessBeforeExit(long runtimePtr);

    private static final native void _emitProcessExit(long runtimePtr);

    private static final native boolean _init(long runtimePtr);

    private static final native void _initNode(ConnectivityManager connectivityManager, AssetManager assetManager);

    private static final native void _removeALooperFd(long runtimePtr, int fd);

    private static final native boolean _runEventLoopNoWait(long runtimePtr);

    private static final native boolean _spinEventLoop(long runtimePtr);

    @Override
    public final void close() {
        release();
    }

    /**
     * This and the other public static methods forward directly to their private native
     * counterparts.
     */
    public static final int[] addLooperFd(long runtimePtr, int fd, Runnable runnable) {
        return PlutoJS._addALooperFd(runtimePtr, fd, runnable);
    }

    public static final boolean drainTasks(long runtimePtr) {
        return PlutoJS._drainTasks(runtimePtr);
    }

    public static final boolean emitProcessBeforeExit(long runtimePtr) {
        return PlutoJS._emitProcessBeforeExit(runtimePtr);
    }

    public static final void emitProcessExit(long runtimePtr) {
        PlutoJS._emitProcessExit(runtimePtr);
    }

    public final synchronized boolean post(JsTask task) {
        if (this.released || this.exited) {
            // A runtime that is released or exited drops the task. The task is logged and false is
            // returned instead of throwing.
            String message = "invalid runtime(exited=" + this.exited + ", released=" + this.released + "), do not run runnable: " + task;
            // logged at warning level
            switch (3 - 1) {
                case 0: {
                    return false;
                }
                case 1: {
                    Log.i("", message);
                    return false;
                }
                case 2: {
                    Log.w("", message);
                    return false;
                }
                case 3: {
                    Log.e("", message);
                    return false;
                }
                case 4: {
                    Log.wtf("", message);
                    throw new AssertionError(message);
                }
                default: {
                    throw new NoWhenBranchMatchedException();
                }
            }
        }
        // The task is wrapped so that it receives this instance when it runs. The runtime's own
        // result is passed back.
        return this.runtime.post(() -> task.run(this));
    }

    public static final boolean initRuntime(long runtimePtr) {
        return PlutoJS._init(runtimePtr);
    }

    public static final void initNode(ConnectivityManager connectivityManager, AssetManager assetManager) {
        PlutoJS._initNode(connectivityManager, assetManager);
    }

    public static final void removeLooperFd(long runtimePtr, int fd) {
        PlutoJS._removeALooperFd(runtimePtr, fd);
    }

    @Override
    public final synchronized void release() {
        // Must run on the runtime thread. The runtime is marked invalid before any handle is
        // closed.
        this.runtime.checkThread();
        this.runtime.setInvalid();
        Iterator<WeakReference<RuntimeBinding<?>>> iterator = this.wrappers.iterator();
        while(iterator.hasNext()) {
            // Bindings that were already collected come back as null and are skipped.
            RuntimeBinding<?> binding = iterator.next().get();
            if(binding != null) {
                binding.owner = null;
            }
        }
        this.wrappers.clear();
        // Both the require function and the process object are closed only if set and not already
        // released, so an instance that was never fully set up can still be released.
        if(this.requireFunction != null) {
            V8Function function = this.requireFunction;
            if(function == null) {
                Intrinsics.throwUninitializedPropertyAccessException("requireFunction");
                throw null;
            }
            if(!function.isReleased()) {
                V8Function functionToClose = this.requireFunction;
                if(functionToClose == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("requireFunction");
                    throw null;
                }
                functionToClose.close();
            }
        }
        if(this.process != null) {
            V8Object processObject = this.process;
            if(processObject == null) {
                Intrinsics.throwUninitializedPropertyAccessException("process");
                throw null;
            }
            if(!processObject.isReleased()) {
                V8Object processToClose = this.process;
                if(processToClose == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("process");
                    throw null;
                }
                processToClose.close();
            }
        }
        // Detaching removes the looper fd, so no further native wakeups target this runtime.
        LoopPump loop = this.loop;
        if(loop != null) {
            loop.detach();
        }
        this.loop = null;
        this.globalApi.dispose();
        // The runtime is closed only if it is not already released.
        if(!this.runtime.isReleased()) {
            this.runtime.close();
        }
        PlutoJS.currentRuntime.set(null);
        this.released = true;
    }

    public static final boolean runEventLoopNoWait(long runtimePtr) {
        return PlutoJS._runEventLoopNoWait(runtimePtr);
    }

    public static final boolean spinEventLoop(long runtimePtr) {
        return PlutoJS._spinEventLoop(runtimePtr);
    }

    /**
     * Does nothing when given null.
     */
    public final void releaseIfNotNull(Releasable releasable) {
        if (releasable != null) {
            releasable.release();
        }
    }
}
