/*
 * Int sort key with type rank 4. compareTo first compares type ranks, then int values. For
 * example, against a key of rank 6, Integer.compare(4, 6) gives -1, so the int key sorts first.
 * equals accepts any IntValue with the same value, and the hash is the value itself.
 */
package sortkey;

/**
 * Sort key for an int value; keys order by type first, then by value.
 */
public class IntKey implements SortKey, values.IntValue {
    public final int value;

    public IntKey(int value) {
        this.value = value;
    }

    @Override
    public final int typeOrder() {
        return 4;
    }

    @Override
    public final int compareTo(Object o) {
        values.TypedValue other = (values.TypedValue) o;
        int order = Integer.compare(4, other.typeOrder());
        if (order == 0) {
            // Integer.compare avoids the overflow that subtraction would hit. For example,
            // MIN_VALUE vs 1 gives -1, whereas subtracting would wrap to a positive number.
            return Integer.compare(value, ((values.IntValue) other).getValue());
        }
        return order;
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof values.IntValue) && value == ((values.IntValue) o).getValue();
    }

    @Override
    public final int hashCode() {
        return value;
    }

    @Override
    public final int getValue() {
        return value;
    }
}
