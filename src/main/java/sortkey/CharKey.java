/*
 * Char sort key with type rank 3. compareTo first compares type ranks, then char codes. For
 * example, against a key of rank 4, Integer.compare(3, 4) gives -1, so the char key sorts first.
 * equals accepts any CharValue with the same char, and the hash is the char code.
 */
package sortkey;

/**
 * Sort key for a char value; keys order by type first, then by value.
 */
public class CharKey implements SortKey, values.CharValue {
    public final char value;

    public CharKey(char value) {
        this.value = value;
    }

    @Override
    public final int typeOrder() {
        return 3;
    }

    @Override
    public final int compareTo(Object o) {
        values.TypedValue other = (values.TypedValue) o;
        int order = Integer.compare(3, other.typeOrder());
        if (order == 0) {
            // Chars range from 0 to 65535, so the difference always fits in an int. For example,
            // 'a' - 'c' gives -2.
            return value - ((values.CharValue) other).getValue();
        }
        return order;
    }

    @Override
    public final boolean equals(Object o) {
        return (o instanceof values.CharValue) && value == ((values.CharValue) o).getValue();
    }

    @Override
    public final int hashCode() {
        return value;
    }

    @Override
    public final char getValue() {
        return value;
    }
}
