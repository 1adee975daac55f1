/*
 * Callbacks for a run: onStart first, then either onSuccess with the result or onException.
 */
package com.pridavo.lormerex.execution;

public interface ScriptExecutionListener {
    void onStart(ScriptExecution execution);

    void onSuccess(ScriptExecution execution, Object result);

    void onException(ScriptExecution execution, Throwable e);
}
