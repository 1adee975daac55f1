/*
 * Byte sort key with type rank 0. compareTo first compares type ranks, then byte values. For
 * example, against a key of rank 4, Integer.compare(0, 4) gives -1, so the byte key sorts first.
 * equals accepts any ByteValue with the same value, and the hash is the value itself.
 */
package sortkey;

/**
 * Sort key for a byte value; keys order by type first, then by value.
 */
public class ByteKey implements SortKey, values.ByteValue {
    public final byte value;

    public ByteKey(byte value) {
        this.value = value;
    }

    @Override
    public final int typeOrder() {
        return 0;
    }

    @Override
    public final int compareTo(Object o) {
        // Throws ClassCastException if o is not a TypedValue, or if o has rank 0 but is not a
        // ByteValue.
        values.TypedValue other = (values.TypedValue) o;
        int order = Integer.compare(0, other.typeOrder());
        if (order == 0) {
            // Integer.compare on the widened bytes cannot overflow: -128 vs 127 gives -1.
            return Integer.compare(value, ((values.ByteValue) other).getValue());
        }
        return order;
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof values.ByteValue) && value == ((values.ByteValue) o).getValue();
    }

    @Override
    public final int hashCode() {
        return value;
    }

    @Override
    public final byte getValue() {
        return value;
    }
}
