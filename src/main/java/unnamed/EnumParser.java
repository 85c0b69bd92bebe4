/*
 * Indexes the enum's constants array by the code, so the mapping follows declaration order: for
 * EntryMode, 2 gives OUT, while 3 or -1 gives null.
 */
package unnamed;

/**
 * Turns a code from the native side into the enum constant of that ordinal.
 */
public final class EnumParser {
    private EnumParser() {}

    /**
     * Null for a code outside the enum.
     */
    public static <E extends Enum<E>> E parse(Class<E> type, int code) {
        E[] values = type.getEnumConstants();
        return code >= 0 && code < values.length ? values[code] : null;
    }
}
