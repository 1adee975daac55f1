/*
 * A typed value carrying one float, read through getValue.
 */
package values;

public interface FloatValue extends TypedValue {
    float getValue();
}
