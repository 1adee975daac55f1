/*
 * A typed value carrying one long, read through getValue.
 */
package values;

public interface LongValue extends TypedValue {
    long getValue();
}
