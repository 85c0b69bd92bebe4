/*
 * Picks the notification category from the text of a push title before its first colon, falling
 * back to TERMINAL.
 */
package unnamed;

/**
 * The category a push's title names before its first colon, as in "Broker:SyroNix Ltd" or
 * "Chat:Forex traders": the category's name, in any case. A title that names none comes from the
 * user's own terminal.
 */
public final class CategoryResolver {
    private CategoryResolver() {}

    public static NotificationCategory resolve(String title) {
        final int colon = title == null ? -1 : title.indexOf(':');
        // The colon must lie past index 0, so a null title, a title with no colon or one starting
        // with a colon, as in ":x", all give TERMINAL, as does a prefix that matches no category.
        if (colon > 0) {
            final String prefix = title.substring(0, colon).trim();
            for (NotificationCategory category : NotificationCategory.values())
                if (category.name().equalsIgnoreCase(prefix))
                    return category;
        }
        return NotificationCategory.TERMINAL;
    }
}
