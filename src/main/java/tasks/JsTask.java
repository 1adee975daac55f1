/*
 * A single method, so lambdas can serve as tasks, as in the lambda passed to plutoJS.post in
 * emitJson.
 */
package tasks;

import org.lormerex.autojspro.v8.PlutoJS;

/** A task run on the runtime's thread with its PlutoJS. */
public interface JsTask {
    void run(PlutoJS plutoJS);
}
