// Stand-in for the V8 engine's Java layer: a script array is a list.
package org.lormerex.autojspro.v8.j2v8;

import java.util.ArrayList;
import java.util.List;

public class V8Array extends V8Object {
    private final List<Object> items = new ArrayList<>();

    public V8Array(V8 v8) {
        super(v8);
    }

    public V8Array push(Object value) {
        items.add(value);
        return this;
    }

    public int length() {
        return items.size();
    }

    public Object get(int index) {
        return items.get(index);
    }
}
