// Stand-in for the V8 engine's Java layer: a script object is a property map; it runs no JavaScript.
package org.lormerex.autojspro.v8.j2v8;

import java.util.LinkedHashMap;
import java.util.Map;

public class V8Object implements Releasable {
    protected final V8 v8;
    protected final Map<String, Object> properties = new LinkedHashMap<>();
    private boolean released;

    public V8Object(V8 v8) {
        this.v8 = v8 != null ? v8 : (V8) this;
    }

    public V8 getRuntime() {
        return v8;
    }

    public V8Object add(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    public Object get(String key) {
        return properties.get(key);
    }

    public V8Object getObject(String key) {
        return (V8Object) properties.get(key);
    }

    public boolean contains(String key) {
        return properties.containsKey(key);
    }

    public String[] getKeys() {
        return properties.keySet().toArray(new String[0]);
    }

    public Object executeFunction(String name, V8Array args) {
        Object function = properties.get(name);
        if (!(function instanceof V8Function)) {
            throw new IllegalStateException(name + " is not a function");
        }
        return ((V8Function) function).call(this, args);
    }

    public String executeStringFunction(String name, V8Array args) {
        return (String) executeFunction(name, args);
    }

    public void executeVoidFunction(String name, V8Array args) {
        executeFunction(name, args);
    }

    public boolean isReleased() {
        return released;
    }

    @Override
    public void close() {
        release();
    }

    @Override
    public void release() {
        // Only sets a flag, and only V8Function.call checks it, so other methods keep working
        // after release, unlike J2V8, which throws IllegalStateException on use of a released
        // object.
        released = true;
    }
}
