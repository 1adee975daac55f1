package strings;

public final class Texts {
    private Texts() {
    }

    /** Appends value and end, returns the text. */
    public static String finish(StringBuilder builder, String value, char end) {
        return builder.append(value).append(end).toString();
    }
}
