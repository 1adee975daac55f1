/*
 * Tests ScriptExecutionWrapper and EngineWrapper, through which scripts in one Rhino engine, the
 * caller, reach another execution and its engine. The first test checks that the wrapper forwards
 * listeners, id and source to the wrapped execution, and that waitForEngineReady blocks until
 * start supplies an engine. The second sends an event from a caller script into a Rhino engine and
 * into a Node engine, and checks that a wrapper around a wrapper is refused. Results come back
 * through the shared results queue, filled by the listener or by the event handlers.
 */
package com.pridavo.lormerex.runtime.api;

import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;

import com.pridavo.lormerex.engine.*;
import com.pridavo.lormerex.execution.*;
import com.pridavo.lormerex.script.ScriptSource;

import java.util.concurrent.*;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormerex.autojspro.v8.j2v8.*;
import org.mozilla.javascript.*;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ScriptExecutionWrapperTest {
    private final RhinoJavaScriptEngine caller = new RhinoJavaScriptEngine();
    /**
     * Receives each success result or exception from the listener, and each event string from the
     * Node handler; every poll waits at most 5 seconds.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final ScriptExecutionListener listener = new ScriptExecutionListener() {
        public void onStart(ScriptExecution e) {}
        public void onSuccess(ScriptExecution e, Object result) { results.add(result); }
        public void onException(ScriptExecution e, Throwable t) { results.add(t); }
    };

    private ScriptExecution execution(String script, Supplier<? extends ScriptEngine<ScriptSource>> factory) {
        return new ThreadScriptExecution(new ScriptSource("t", script), new ExecutionConfig(), factory);
    }

    /**
     * Enters a Rhino Context so the target can be converted and bound as a global in the caller's
     * scope, then runs the script. The exit in finally keeps this thread's Context entries
     * balanced even if conversion throws.
     */
    private Object run(Object target, String script) {
        Context.enter();
        try {
            ScriptableObject.putProperty(caller.getScriptable(), "target", Context.javaToJS(target, caller.getScriptable()));
        } finally {
            Context.exit();
        }
        return caller.execute(new ScriptSource("caller", script));
    }

    @Test
    public void wrapperForwardsAndWaitsForTheEngine() throws Exception {
        ScriptExecution execution = execution("'done'", RhinoJavaScriptEngine::new);
        ScriptExecutionWrapper wrapper = new ScriptExecutionWrapper(caller, execution);
        assertTrue(wrapper.addScriptExecutionListener(listener));
        // Null before start, because no engine exists yet.
        assertNull(wrapper.getEngine());
        assertTrue(wrapper.removeScriptExecutionListener(listener) && wrapper.addScriptExecutionListener(listener));
        assertEquals(execution.getId(), wrapper.getId());
        assertSame(execution.getSource(), wrapper.getSource());
        CountDownLatch ready = new CountDownLatch(1);
        new Thread(() -> { wrapper.waitForEngineReady(); ready.countDown(); }).start();
        // No countdown within 100 ms shows that the waiting thread is blocked until start.
        assertFalse(ready.await(100, MILLISECONDS));
        wrapper.start();
        assertTrue(ready.await(5, SECONDS));
        // The engine is handed out wrapped, not as the raw Rhino engine.
        assertTrue(wrapper.getEngine() instanceof EngineWrapper);
        assertEquals("done", results.poll(5, SECONDS));
    }

    @Test
    public void emitReachesEachKindOfEngine() throws Exception {
        String emit = "target.emit('greet', {name: 'a'}, 2)";
        // The script waits on the latch until the greet handler has run, then returns got as the
        // execution's result.
        ScriptExecution rhino = execution("latch.await(); got", () -> {
            RhinoJavaScriptEngine engine = new RhinoJavaScriptEngine();
            engine.execute(new ScriptSource("init", "var got, latch = new java.util.concurrent.CountDownLatch(1);"
                    + "events.on('greet', function (o, n) { got = o.name + ',' + n; latch.countDown(); });"));
            return engine;
        });
        rhino.addScriptExecutionListener(listener);
        rhino.start();
        // waitForEngineReady ensures the init script has registered the handler before emit.
        // Reassigning target to getEngine() sends emit to the engine wrapper.
        run(new ScriptExecutionWrapper(caller, rhino), "target.waitForEngineReady(); target = target.getEngine();" + emit);
        // The name a and the extra argument 2 are joined by the handler into a,2.
        assertEquals("a,2", results.poll(5, SECONDS));

        NodeJavaScriptEngine node = new NodeJavaScriptEngine(RuntimeEnvironment.getApplication());
        // post runs this on the Node runtime's thread and registers a process listener that
        // records its first two arguments.
        node.getPlutoJS().post(js -> js.process.executeVoidFunction("on", new V8Array(js.runtime).push("greet")
                .push(new V8Function(js.runtime, (self, args) -> results.add(args.get(0) + "|" + args.get(1))))));
        run(new EngineWrapper<>(caller, node), emit);
        // The object arrives as JSON text indented by two spaces, and the number arrives as 2.
        assertEquals("{\n  \"name\": \"a\"\n}|2", results.poll(5, SECONDS));
        // an EngineWrapper is a ScriptEngine but not a JavaScriptEngine
        WrappedException e = assertThrows(WrappedException.class,
                () -> run(new EngineWrapper<>(caller, new EngineWrapper<>(caller, node)), emit));
        // Rhino wraps the Java exception thrown inside the script, so the cause is checked through
        // getWrappedException.
        assertTrue(e.getWrappedException() instanceof UnsupportedOperationException);
        node.destroy();
    }
}
