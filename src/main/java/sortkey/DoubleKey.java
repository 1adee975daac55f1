/*
 * Double sort key with type rank 17. compareTo first compares type ranks, then uses
 * Double.compare, which puts -0.0 before 0.0 and NaN above every other value. equals and hashCode
 * use the raw bit pattern, so 0.0 and -0.0 are unequal and hash differently.
 */
package sortkey;

/**
 * Sort key for a double value; keys order by type first, then by value.
 */
public class DoubleKey implements SortKey, values.DoubleValue {
    public final double value;

    public DoubleKey(double value) {
        this.value = value;
    }

    @Override
    public final int typeOrder() {
        return 17;
    }

    @Override
    public final int compareTo(Object o) {
        values.TypedValue other = (values.TypedValue) o;
        int order = Integer.compare(17, other.typeOrder());
        if (order == 0) {
            return Double.compare(value, ((values.DoubleValue) other).getValue());
        }
        return order;
    }

    @Override
    public final boolean equals(Object o) {
        // Equality uses raw bits, so values that differ only in sign or in bit layout count as
        // different keys.
        return (o instanceof values.DoubleValue) && Double.doubleToRawLongBits(value) == Double.doubleToRawLongBits(((values.DoubleValue) o).getValue());
    }

    @Override
    public final int hashCode() {
        long l = Double.doubleToRawLongBits(value);
        // Folds the two 32-bit halves together with XOR. For example, 1.0 has bits
        // 0x3FF0000000000000, which gives 0x3FF00000.
        return (int) (l ^ (l >>> 32));
    }

    @Override
    public final double getValue() {
        return value;
    }
}
