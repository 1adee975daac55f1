/*
 * A typed value carrying one short, read through getValue.
 */
package values;

public interface ShortValue extends TypedValue {
    short getValue();
}
