/*
 * A single method, so a lambda or a method reference can serve as the loader.
 */
package natives;

/** Loads a native library by name. */
public interface NativeLibLoader {
    void invoke(String name);
}
