/*
 * A typed value carrying one int, read through getValue.
 */
package values;

public interface IntValue extends TypedValue {
    int getValue();
}
