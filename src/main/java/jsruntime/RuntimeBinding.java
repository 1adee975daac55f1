/*
 * Registers itself with its owner through a weak reference, so registration does not keep it
 * alive. owner is not final so it can be nulled, and V8Java then treats the binding as unbound.
 */
package jsruntime;

import java.lang.ref.WeakReference;

import org.lormerex.autojspro.v8.PlutoJS;

/** A Java value bound to a PlutoJS for scripts; the PlutoJS cuts it loose on release. */
public class RuntimeBinding<T> {
    public PlutoJS owner;
    public final T value;

    public RuntimeBinding(PlutoJS owner, T value) {
        this.owner = owner;
        this.value = value;
        owner.wrappers.add(new WeakReference<>(this));
    }
}
