// Stand-in for the V8 engine's Java layer: a script function is a Java callback.
package org.lormerex.autojspro.v8.j2v8;

public class V8Function extends V8Object {
    public interface JavaCallback {
        Object invoke(V8Object receiver, V8Array parameters);
    }

    private final JavaCallback callback;

    public V8Function(V8 v8, JavaCallback callback) {
        super(v8);
        this.callback = callback;
    }

    public Object call(V8Object receiver, V8Array parameters) {
        if (isReleased()) {
            throw new IllegalStateException("function released");
        }
        return callback.invoke(receiver, parameters);
    }
}
