/*
 * Tests SortKey ordering: keys sort by type order first, from byte through double, then by value
 * within a type. A copy shuffled with a fixed seed must sort back into the expected list.
 */
package sortkey;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortKeyTest {
    @Test
    public void sortsByTypeThenValue() {
        // The expected list puts -0.0f before 0.0f and NaN last, matching the order of
        // Float.compare and Double.compare rather than ==.
        List<SortKey> expected = Arrays.asList(new ByteKey((byte) -1), new ByteKey((byte) 1),
                new ShortKey((short) -300), new ShortKey((short) 300), new CharKey('a'), new CharKey('c'),
                new IntKey(Integer.MIN_VALUE), new IntKey(Integer.MAX_VALUE), new LongKey(Long.MIN_VALUE), new LongKey(1L),
                new FloatKey(-0.0f), new FloatKey(0.0f), new DoubleKey(0.0), new DoubleKey(Double.NaN));
        List<SortKey> keys = new ArrayList<>(expected);
        Collections.shuffle(keys, new Random(7));
        Collections.sort(keys);
        assertEquals(expected, keys);

        values.LongValue other = new values.LongValue() {
            public int typeOrder() { return 6; }
            public long getValue() { return 1L << 32; }
        };
        // A LongValue of another class with the same type order and value counts as equal and
        // compares as 0. The hash of 1 matches Long.hashCode, high half XOR low half: 1 ^ 0 = 1.
        assertTrue(new LongKey(1L << 32).equals(other));
        assertEquals(0, new LongKey(1L << 32).compareTo(other));
        assertEquals(1, new LongKey(1L << 32).hashCode());
        assertNotEquals(new DoubleKey(0.0), new DoubleKey(-0.0));
        assertThrows(ClassCastException.class, () -> new IntKey(1).compareTo("1"));
    }
}
