package v8bridge;

import org.lormerex.autojspro.v8.j2v8.V8;
import org.lormerex.autojspro.v8.j2v8.V8Array;

public final class V8Utils {
    private V8Utils() {
    }

    public static V8Array newArray(V8 v8, Object... items) {
        V8Array array = new V8Array(v8);
        for (Object item : items) {
            array.push(item);
        }
        return array;
    }
}
