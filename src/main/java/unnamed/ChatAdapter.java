/*
 * Lets the chat screen count and reload a list without knowing its type.
 */
package unnamed;

/**
 * A list of a chat screen that BaseChatFragment scrolls and refreshes on chat events.
 */
public interface ChatAdapter {
    int getItemCount();

    /** Reads its rows again from their source. */
    void refresh();
}
