/*
 * Scores every candidate against the arguments and returns the one with the highest score; when
 * nothing fits, it throws IllegalArgumentException.
 */
package v8bridge;

import java.lang.reflect.Method;
import java.util.ArrayList;

/** Picks the overload whose parameters fit the script's arguments best. */
public final class Overloads {
    private Overloads() {
    }

    public static final class Candidate {
        /**
         * The Method itself, held as Object.
         */
        public final Object target;
        final Class<?>[] types;

        public Candidate(Method method) {
            target = method;
            types = method.getParameterTypes();
        }
    }

    public static Candidate select(Object[] args, ArrayList<Candidate> candidates) {
        Candidate best = null;
        // Starts at 0, the no-fit score, so only a fitting candidate can win.
        int bestScore = 0;
        for (Candidate candidate : candidates) {
            int score = score(args, candidate.types);
            // Strictly greater, so on a tie the earlier candidate in the list stays.
            if (score > bestScore) {
                best = candidate;
                bestScore = score;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("no overload fits " + args.length + " arguments among " + candidates.size());
        }
        return best;
    }

    // 0: does not fit; else 1 + the sum of 3 (exact class), 2 (assignable), 1 (numeric or char conversion).
    private static int score(Object[] args, Class<?>[] types) {
        if (args.length != types.length) {
            return 0;
        }
        // Starting at 1 lets a no-parameter method with no arguments beat no-fit. Example: the
        // arguments ("a", Integer 5) score (String, int) as 1+3+3 = 7, but (Object, long) as 1+2+1
        // = 4, since Object takes any instance and Long is only numeric.
        int score = 1;
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // Boxing the parameter type lets an Integer argument match an int parameter exactly.
            Class<?> type = box(types[i]);
            if (arg == null) {
                // Null fits any reference parameter but never a primitive.
                if (types[i].isPrimitive()) return 0;
                score += 2;
            } else if (arg.getClass() == type) {
                score += 3;
            } else if (type.isInstance(arg)) {
                score += 2;
            } else if (arg instanceof Number && Number.class.isAssignableFrom(type)
                    || arg instanceof String && ((String) arg).length() == 1 && type == Character.class) {
                score += 1;
            } else {
                return 0;
            }
        }
        return score;
    }

    static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        if (type == boolean.class) return Boolean.class;
        // Only void is left at this point.
        return Void.class;
    }
}
