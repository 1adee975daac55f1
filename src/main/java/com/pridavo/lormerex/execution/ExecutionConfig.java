package com.pridavo.lormerex.execution;

public class ExecutionConfig {
    private final long delay; // ms before the engine is made

    public ExecutionConfig(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}
