/*
 * Short sort key with type rank 2. compareTo first compares type ranks, then short values. For
 * example, against a key of rank 3, Integer.compare(2, 3) gives -1, so the short key sorts first.
 * equals accepts any ShortValue with the same value, and the hash is the value itself.
 */
package sortkey;

/**
 * Sort key for a short value; keys order by type first, then by value.
 */
public class ShortKey implements SortKey, values.ShortValue {
    public final short value;

    public ShortKey(short value) {
        this.value = value;
    }

    @Override
    public final int typeOrder() {
        return 2;
    }

    @Override
    public final int compareTo(Object o) {
        values.TypedValue other = (values.TypedValue) o;
        int order = Integer.compare(2, other.typeOrder());
        if (order == 0) {
            // Both shorts widen to int, so the difference cannot overflow. The extreme case,
            // -32768 - 32767, gives -65535.
            return value - ((values.ShortValue) other).getValue();
        }
        return order;
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof values.ShortValue) && value == ((values.ShortValue) o).getValue();
    }

    @Override
    public final int hashCode() {
        return value;
    }

    @Override
    public final short getValue() {
        return value;
    }
}
