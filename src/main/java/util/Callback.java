/*
 * AccessibilityService passes itself as the argument, typed here as Object.
 */
package util;

public interface Callback {
    void call(Object service);
}
