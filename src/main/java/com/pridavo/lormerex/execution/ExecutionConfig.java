package com.pridavo.lormerex.execution;

/** The execution's settings; the plain execution reads none. */
public class ExecutionConfig {
}
