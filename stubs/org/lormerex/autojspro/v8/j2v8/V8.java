// Stand-in for the V8 engine's Java layer: the runtime and its global object. It runs no JavaScript;
// its globals are what a Node bootstrap leaves: `process` (an event emitter with on/emit) and `require`.
package org.lormerex.autojspro.v8.j2v8;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class V8 extends V8Object {
    private static final AtomicLong nextPtr = new AtomicLong(1);
    /**
     * A counter starting at 1, not a native address like J2V8's runtime pointer.
     */
    private final long runtimePtr = nextPtr.getAndIncrement();

    public V8() {
        super(null);
        Map<String, List<V8Function>> listeners = new HashMap<>();
        V8Object process = new V8Object(this);
        process.add("on", new V8Function(this, (receiver, args) -> {
            listeners.computeIfAbsent((String) args.get(0), k -> new ArrayList<>()).add((V8Function) args.get(1));
            return receiver;
        }));
        process.add("emit", new V8Function(this, (receiver, args) -> {
            List<V8Function> found = listeners.getOrDefault((String) args.get(0), new ArrayList<>());
            V8Array rest = new V8Array(this);
            for (int i = 1; i < args.length(); i++) {
                rest.push(args.get(i));
            }
            for (V8Function listener : new ArrayList<>(found)) {
                listener.call(receiver, rest);
            }
            return !found.isEmpty();
        }));
        add("process", process);
        // Throws on every call, where Node's require loads the named module.
        add("require", new V8Function(this, (receiver, args) -> {
            throw new UnsupportedOperationException("no modules in the stand-in: " + args.get(0));
        }));
    }

    public long getV8RuntimePtr() {
        return runtimePtr;
    }

    /** Runs no JavaScript: the stand-in only checks that it is still live. */
    public Object executeScript(String script, String name) {
        if (isReleased()) {
            throw new IllegalStateException("runtime released");
        }
        return null;
    }
}
