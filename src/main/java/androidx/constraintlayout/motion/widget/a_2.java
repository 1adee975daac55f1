package androidx.constraintlayout.motion.widget;

import kotlin.NoWhenBranchMatchedException;

import org.lormerex.autojspro.v8.PlutoJS;

import tasks.JsTask;

/** The project's own Runnable (not the AndroidX library); kind 9 runs a JsTask with its PlutoJS. */
public final class a_2 implements Runnable {
    private final Object first;
    private final Object second;
    private final int kind;

    public a_2(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 9) {
            throw new NoWhenBranchMatchedException();
        }
        ((JsTask) first).run((PlutoJS) second);
    }
}
