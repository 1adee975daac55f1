/*
 * Holds the static loader, which the Node engine calls before it starts.
 */
package natives;

public final class NativeLibs {
    private NativeLibs() {
    }

    /** The app's loader: System.loadLibrary. */
    public static final NativeLibLoader loader = System::loadLibrary;
}
