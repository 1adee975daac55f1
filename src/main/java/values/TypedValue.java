/*
 * Base of the single-primitive value interfaces, each adding its own getValue.
 */
package values;

/** A value that sorts first by its type's order. */
public interface TypedValue {
    int typeOrder();
}
