/*
 * Tests PlutoJS, which runs JavaScript work on the runtime's own looper thread. The first test
 * posts a task and sees release refused while the runtime is live. It then runs a script whose
 * event-loop pump keeps going until the loop ends and everything is released, after which post
 * refuses new work. The second test drives a LoopPump by hand and checks that a pump run off the
 * runtime thread fails, gives up its fd and passes on the error.
 */
package org.lormerex.autojspro.v8;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.pridavo.lormerex.engine.NodeJavaScriptEngine;
import com.pridavo.lormerex.script.ScriptSource;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PlutoJSTest {
    @Test
    public void runsTasksThenPumpsTheLoopToItsEndAndReleases() throws Exception {
        NodeJavaScriptEngine engine = new NodeJavaScriptEngine(RuntimeEnvironment.getApplication());
        PlutoJS js = engine.getPlutoJS();
        CompletableFuture<Object[]> ran = new CompletableFuture<>();
        // The task must see the runtime's looper as the current one, PlutoJS.current() set to this
        // instance, and itself as the argument.
        assertTrue(js.post(p -> ran.complete(new Object[] {Looper.myLooper(), PlutoJS.Companion.current(), p})));
        Object[] seen = ran.get(10, SECONDS);
        assertSame(js.runtime.getLooper(), seen[0]);
        assertSame(js, seen[1]);
        assertSame(js, seen[2]);

        // Called from the test thread, release throws and leaves both the PlutoJS and its runtime
        // unreleased.
        assertThrows(IllegalStateException.class, js::release);
        assertFalse(js.released);
        assertFalse(js.runtime.isReleased());

        // Runs on another thread because execute returns only when the loop has ended, and the
        // loop can end only while this thread advances the clock.
        CompletableFuture<Object> executed = CompletableFuture.supplyAsync(
                () -> engine.execute(new ScriptSource("main.js", "console.log(1)")));
        while (!executed.isDone()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1)); // the pump is posted 1 ms ahead
            Thread.sleep(5);
        }
        assertNull(executed.get());
        assertTrue(js.released);
        assertTrue(js.runtime.isReleased());
        assertTrue(js.process.isReleased());
        assertNull(js.loop);
        assertFalse(js.post(p -> { throw new AssertionError("ran after release"); }));
        engine.destroy();
    }

    @Test
    public void aFailingPumpDetachesAndHandsOnTheError() {
        NodeJavaScriptEngine engine = new NodeJavaScriptEngine(RuntimeEnvironment.getApplication());
        PlutoJS js = engine.getPlutoJS();
        Throwable[] finished = new Throwable[1];
        PlutoJS.LoopPump pump = js.new LoopPump(js.runtime.getLooper(), error -> {
            finished[0] = error;
            return Unit.INSTANCE;
        });
        // schedule registers an fd for the loop, and a positive value shows the registration
        // exists.
        pump.schedule();
        int fd = pump.fd;
        assertTrue(fd > 0);
        pump.schedule(); // the kept registration is reused
        assertEquals(fd, pump.fd);
        pump.pump(); // off the runtime's thread
        assertTrue(pump.state instanceof PlutoJS.RunState.Failed);
        assertTrue(finished[0] instanceof IllegalStateException);
        assertSame(finished[0], ((PlutoJS.RunState.Failed) pump.state).cause);
        // After the failure the pump holds no fd, marked by -1. The same error reaches the
        // callback and is stored in the Failed state.
        assertEquals(-1, pump.fd);
        engine.destroy();
    }
}
