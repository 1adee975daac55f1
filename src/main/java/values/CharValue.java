/*
 * A typed value carrying one char, read through getValue.
 */
package values;

public interface CharValue extends TypedValue {
    char getValue();
}
