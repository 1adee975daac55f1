/*
 * Float sort key with type rank 16. compareTo first compares type ranks, then uses Float.compare,
 * which puts -0.0f before 0.0f and NaN above every other value. equals and hashCode use the raw
 * bit pattern, so 0.0f and -0.0f are unequal keys.
 */
package sortkey;

/**
 * Sort key for a float value; keys order by type first, then by value.
 */
public class FloatKey implements SortKey, values.FloatValue {
    public final float value;

    public FloatKey(float value) {
        this.value = value;
    }

    @Override
    public final int typeOrder() {
        return 16;
    }

    @Override
    public final int compareTo(Object o) {
        values.TypedValue other = (values.TypedValue) o;
        int order = Integer.compare(16, other.typeOrder());
        if (order == 0) {
            // Float.compare gives a total order, unlike <, which leaves NaN unordered.
            return Float.compare(value, ((values.FloatValue) other).getValue());
        }
        return order;
    }

    @Override
    public final boolean equals(Object o) {
        return (o != null) && (o instanceof values.FloatValue) && Float.floatToRawIntBits(value) == Float.floatToRawIntBits(((values.FloatValue) o).getValue());
    }

    @Override
    public final int hashCode() {
        // The raw bits are used directly as the hash, matching the raw-bit test in equals.
        return Float.floatToRawIntBits(value);
    }

    @Override
    public final float getValue() {
        return value;
    }
}
