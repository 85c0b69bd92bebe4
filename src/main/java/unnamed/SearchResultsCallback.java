/*
 * Wraps a caller's callback so the engine's result list goes through ChatRepository.deliverList
 * together with the repository, instead of reaching the callback directly.
 */
package unnamed;

import java.util.List;

import net.syronix.channels.ChatDialog;

/**
 * Hands the engine's search results to the caller's callback on the repository's thread.
 */
public final class SearchResultsCallback implements Callback2<List<ChatDialog>> {
    private final ChatRepository repository;
    private final Callback2<List<ChatDialog>> callback;

    public SearchResultsCallback(ChatRepository repository, Callback2<List<ChatDialog>> callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onResult(List<ChatDialog> dialogs) {
        // The list is passed on exactly as received. Filtering or copying, if any, happens inside
        // deliverList.
        ChatRepository.deliverList(repository, callback, dialogs);
    }
}
