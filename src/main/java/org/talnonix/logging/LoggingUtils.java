package org.talnonix.logging;

/**
 * Masks values before they are logged. A null value stays null.
 */
public final class LoggingUtils {

    private static final int VISIBLE_CHARS = 4;

    /**
     * Shows at most the first 4 characters, and never more than half of the value; the rest
     * becomes '*'.
     */
    public static String maskPartially(String value) {
        if (value == null) {
            return null;
        }
        int visible = Math.min(VISIBLE_CHARS, value.length() / 2);
        StringBuilder builder = new StringBuilder(value.substring(0, visible));
        for (int i = visible; i < value.length(); i++) {
            builder.append('*');
        }
        return builder.toString();
    }

    /**
     * Hides the ids in a path or query: a segment made only of digits becomes '*', so
     * "stacks/12" becomes "stacks/*" and "?id=12&b=3" becomes "?id=*&b=*". Other text is unchanged.
     */
    public static String maskResource(String resource) {
        if (resource == null) {
            return null;
        }
        return resource.replaceAll("(^|[/?&=])\\d+(?=[/?&#;]|$)", "$1*");
    }

    private LoggingUtils() {
    }
}
