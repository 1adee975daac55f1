/*
 * Helpers for passing values between Java and a V8 runtime. newArray packs Java values into a
 * script array tied to the given runtime. coerceArguments rewrites the argument array of a script
 * call in place, so each slot matches its parameter type before the Java method is invoked.
 */
package v8bridge;

import org.lormerex.autojspro.v8.j2v8.V8;
import org.lormerex.autojspro.v8.j2v8.V8Array;
import org.lormerex.autojspro.v8.j2v8.V8Object;

public final class V8Utils {
    private V8Utils() {
    }

    public static V8Array newArray(V8 v8, Object... items) {
        V8Array array = new V8Array(v8);
        for (Object item : items) {
            array.push(item);
        }
        return array;
    }

    /** Coerces each script argument in place to its parameter type. */
    public static void coerceArguments(Object[] args, V8Java v8Java, Class<?>[] types) {
        // Loops over the shorter of args and types, so extra arguments are left as they are and
        // missing ones are not added.
        for (int i = 0; i < args.length && i < types.length; i++) {
            Object arg = args[i];
            Class<?> type = Overloads.box(types[i]);
            if (arg instanceof V8Object) {
                // A script object with a Java object behind it is replaced by that object; one
                // without keeps its script form.
                Object javaObject = v8Java.getObjects().getJavaObject((V8Object) arg);
                if (javaObject != null) args[i] = javaObject;
            } else if (arg instanceof Number) {
                Number num = (Number) arg;
                // A script number 3.0 for an int parameter becomes Integer 3; a Number for a
                // non-numeric parameter is left unchanged.
                if (type == Integer.class) args[i] = num.intValue();
                else if (type == Long.class) args[i] = num.longValue();
                else if (type == Double.class) args[i] = num.doubleValue();
                else if (type == Float.class) args[i] = num.floatValue();
                else if (type == Short.class) args[i] = num.shortValue();
                else if (type == Byte.class) args[i] = num.byteValue();
            } else if (arg instanceof String && ((String) arg).length() == 1 && type == Character.class) {
                args[i] = ((String) arg).charAt(0);
            }
        }
    }
}
