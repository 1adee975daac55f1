// Stand-in for the V8 engine's Java layer (J2V8-style API): a handle that can be released.
package org.lormerex.autojspro.v8.j2v8;

import java.io.Closeable;

public interface Releasable extends Closeable {
    @Override
    void close();

    void release();
}
