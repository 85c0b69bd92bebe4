/*
 * Forwards every new input text, together with its fragment, to
 * ChatMessagesFragment.requestSearch.
 */
package unnamed;

import net.syronix.channels.ChatMessagesFragment;

/**
 * Hands the chat input's text to its screen, which keeps it as the draft.
 */
public final class InputTextWatcher implements TextWatcherCompat {
    public final ChatMessagesFragment fragment;

    public InputTextWatcher(ChatMessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onValueChanged(String text) {
        // Called on each change of the input's value, with its full current text.
        ChatMessagesFragment.requestSearch(fragment, text);
    }
}
