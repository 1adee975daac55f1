/*
 * One shared Gson for the app; Gson instances are thread-safe.
 */
package json;

import com.google.gson.Gson;

public final class GsonHolder {
    public static final Gson gson = new Gson();
}
