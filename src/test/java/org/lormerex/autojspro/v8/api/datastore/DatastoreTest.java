/*
 * Tests the script datastore on a Node engine. A plain store is checked with synchronous get, set,
 * contains, remove, batch commit and clear. For an encrypted store, neither key nor value may
 * appear in its file, and an async get must return a promise. The synchronous calls run on the
 * runtime's thread through onRuntime, and the stores are kept in an array so later steps can reach
 * them.
 */
package org.lormerex.autojspro.v8.api.datastore;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pridavo.lormerex.engine.NodeJavaScriptEngine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lormerex.autojspro.v8.PlutoJS;
import org.lormerex.autojspro.v8.util.V8Promise;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatastoreTest {
    @Test
    public void keepsValuesPlainOrEncrypted() throws Exception {
        NodeJavaScriptEngine engine = new NodeJavaScriptEngine(RuntimeEnvironment.getApplication());
        PlutoJS js = engine.getPlutoJS();
        Datastore[] stores = new Datastore[2];
        onRuntime(js, () -> {
            Datastore plain = stores[0] = js.globalApi.datastore("plain", null);
            plain.setSync("a", "1");
            plain.setSync("b", "2");
            assertEquals("1", plain.getSync("a"));
            assertTrue(plain.containsSync("b"));
            assertEquals("2", plain.removeSync("b"));
            assertNull(plain.getSync("b"));
            // Going by the checks after the commit, operation kind 0 here puts c=3 and kind 1
            // removes a.
            plain.commitSync(new Datastore.Operation[] {
                new Datastore.Operation(0, "c", "3"), new Datastore.Operation(1, "a", null)});
            assertEquals("3", plain.getSync("c"));
            assertFalse(plain.containsSync("a"));

            Datastore secret = stores[1] = js.globalApi.datastore("secret", "0123456789abcdef");
            secret.setSync("password", "hunter2");
            assertEquals("hunter2", secret.getSync("password"));
        });
        byte[] raw = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "datastore/secret.preferences_pb").toPath());
        // ISO-8859-1 maps every byte to one char, so any file bytes can be searched as text
        // without decoding errors.
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        assertFalse(text.contains("password"));
        assertFalse(text.contains("hunter2"));

        // get is called from the test thread and settles on its own; the loop polls up to 200
        // times at 25 ms, about 5 s.
        V8Promise promise = stores[0].get("c");
        for (int i = 0; i < 200 && !promise.isSettled(); i++) {
            Thread.sleep(25);
        }
        assertFalse(promise.isRejected());
        assertEquals("3", promise.getValue());

        onRuntime(js, () -> {
            stores[0].clearSync();
            assertFalse(stores[0].containsSync("c"));
        });
        engine.destroy();
    }

    /**
     * Posts block to the runtime's looper and waits up to 20 s; a failed assertion inside comes
     * back as an ExecutionException.
     */
    private static void onRuntime(PlutoJS js, Runnable block) throws Exception {
        FutureTask<Void> task = new FutureTask<>(block, null);
        js.runtime.post(task);
        task.get(20, SECONDS);
    }
}
