/*
 * Long sort key with type rank 6. compareTo first compares type ranks, then long values. For
 * example, against a key of rank 4, Integer.compare(6, 4) gives 1, so the long key sorts after it.
 * equals accepts any LongValue with the same value, and the hash mixes both 32-bit halves.
 */
package sortkey;

/**
 * Sort key for a long value; keys order by type first, then by value.
 */
public class LongKey implements SortKey, values.LongValue {
    public final long value;

    public LongKey(long value) {
        this.value = value;
    }

    @Override
    public final int typeOrder() {
        return 6;
    }

    @Override
    public final int compareTo(Object o) {
        values.TypedValue other = (values.TypedValue) o;
        int order = Integer.compare(6, other.typeOrder());
        if (order == 0) {
            long a = value;
            long b = ((values.LongValue) other).getValue();
            // The explicit three-way test avoids casting a long difference to int, which could
            // flip the sign.
            return (a < b ? -1 : ((a == b ? 0 : 1)));
        }
        return order;
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof values.LongValue) && value == ((values.LongValue) o).getValue();
    }

    @Override
    public final int hashCode() {
        // The low half is multiplied by 31 and the high half added. For example, 1 hashes to 31
        // and 1L<<32 hashes to 1.
        return (int)value * 31 + ((int)(value >>> 32));
    }

    @Override
    public final long getValue() {
        return value;
    }
}
