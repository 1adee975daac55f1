/*
 * A typed value carrying one double, read through getValue.
 */
package values;

public interface DoubleValue extends TypedValue {
    double getValue();
}
