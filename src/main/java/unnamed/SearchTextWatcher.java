/*
 * Exactly one of two targets is set, chosen by which constructor is called. onValueChanged sends
 * every text change to that target through its static dispatch method.
 */
package unnamed;

import net.syronix.channels.ChatGroupConstructor;

/**
 * Hands a search field's text to the screen it searches for: the chat list's search panel or the
 * member search of a new group.
 */
public final class SearchTextWatcher implements TextWatcherCompat {
    private final SearchResultsView results;
    private final ChatGroupConstructor constructor;

    public SearchTextWatcher(SearchResultsView results) {
        this.results = results;
        this.constructor = null;
    }

    public SearchTextWatcher(ChatGroupConstructor constructor) {
        this.results = null;
        this.constructor = constructor;
    }

    @Override
    public void onValueChanged(String text) {
        // A non-null results field selects the chat list search. Otherwise the text goes to the
        // group constructor, whatever its value.
        if (results != null)
            SearchResultsView.dispatchQueryChanged(results, text);
        else
            ChatGroupConstructor.notifySearchTextChanged(constructor, text);
    }
}
