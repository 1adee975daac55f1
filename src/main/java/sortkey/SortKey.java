package sortkey;

/** Common type of the typed keys; mixed keys sort together. */
public interface SortKey extends values.TypedValue, Comparable<Object> {
}
