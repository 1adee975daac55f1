/*
 * A typed value carrying one byte, read through getValue.
 */
package values;

public interface ByteValue extends TypedValue {
    byte getValue();
}
