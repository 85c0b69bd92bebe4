/*
 * An immutable chat-list row that carries only a title string resource id, fixed at construction.
 */
package unnamed;

/**
 * A header row of the chat list, such as the one above the popular channels.
 */
public class HeaderItem {
    private final int titleRes;

    public HeaderItem(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
