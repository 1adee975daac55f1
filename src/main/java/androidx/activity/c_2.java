package androidx.activity;

import kotlin.NoWhenBranchMatchedException;

import org.lormerex.autojspro.v8.PlutoJS;

/** The project's own Runnable (not the AndroidX library); kind 10 pumps a PlutoJS loop. */
public final class c_2 implements Runnable {
    private final Object target;
    private final int kind;

    public c_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 10) {
            throw new NoWhenBranchMatchedException();
        }
        ((PlutoJS.LoopPump) target).pump();
    }
}
