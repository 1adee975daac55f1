/*
 * Tests the promise-returning accessibility globals. getServiceAsync settles only once the
 * accessibility service connects, and takeScreenshot rejects when the service reports an error.
 * Each test gets a fresh JS thread, PlutoJS runtime and service, which tearDown destroys.
 */
package org.lormerex.autojspro.v8.api.accessibility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import com.pridavo.view.accessibility.AccessibilityService;

import jsruntime.JsRuntime;

import org.junit.*;
import org.junit.runner.RunWith;
import org.lormerex.autojspro.v8.PlutoJS;
import org.lormerex.autojspro.v8.util.V8Promise;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityGlobalsTest {
    private final HandlerThread thread = new HandlerThread("js");
    private AccessibilityGlobals globals;
    private ServiceController<AccessibilityService> controller;

    @Before
    public void setUp() {
        thread.start();
        globals = new AccessibilityGlobals(new PlutoJS(new JsRuntime(thread.getLooper())));
        controller = Robolectric.buildService(AccessibilityService.class).create();
    }

    @After
    public void tearDown() {
        controller.destroy();
        thread.quitSafely();
    }

    /**
     * Idles the main and JS loopers in turn, for at most 500 rounds of 10 ms (about 5 s), until
     * the promise settles. On timeout it returns quietly and leaves the failure to the caller's
     * assertions.
     */
    private void settle(V8Promise promise) throws InterruptedException {
        for (int i = 0; i < 500 && !promise.isSettled(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(thread.getLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void getServiceAsyncWaitsForTheService() throws InterruptedException {
        V8Promise pending = globals.getServiceAsync();
        shadowOf(thread.getLooper()).idle();
        // Before the service connects, the promise stays pending even after the JS looper has
        // drained.
        assertFalse(pending.isSettled());
        controller.get().onServiceConnected();
        settle(pending);
        assertSame(controller.get(), pending.getValue());
        // Once the service is connected, a new request settles with that same service.
        V8Promise now = globals.getServiceAsync();
        settle(now);
        assertSame(controller.get(), now.getValue());
    }

    @Test
    public void takeScreenshotFailureRejects() throws InterruptedException {
        shadowOf(controller.get()).setTakeScreenshotErrorCode(3);
        V8Promise promise = globals.takeScreenshot(controller.get(), 0);
        settle(promise);
        assertTrue(promise.isRejected());
        // The rejection text must carry the error code set on the shadow.
        assertTrue(promise.getValue().toString().contains("error code 3"));
    }
}
