/*
 * A one-slot handoff: one thread stores a value and wakes every waiter, while others block in
 * blockedGet until a non-null value is present.
 */
package com.pridavo.concurrent;

public class VolatileDispose<T> {
    private T value;

    public synchronized void setAndNotify(T value) {
        this.value = value;
        notifyAll();
    }

    public synchronized T blockedGet() {
        // A loop rather than an if, so a spurious wakeup or a stored null keeps the caller
        // waiting.
        while (value == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Restores the interrupt flag before rethrowing the interruption as an unchecked
                // exception.
                Thread.currentThread().interrupt();
                throw new RuntimeException(e);
            }
        }
        return value;
    }
}
