/*
 * Adapts a dialogs callback so that results pass through ChatRepository.deliverDialogs instead of
 * going straight to the caller.
 */
package unnamed;

import net.syronix.channels.ChatDialog;

/**
 * Hands the engine's dialogs of a language to the caller's callback on the repository's thread.
 */
public final class LocaleDialogsCallback implements Callback2<ChatDialog[]> {
    private final ChatRepository repository;
    private final Callback2<ChatDialog[]> callback;

    public LocaleDialogsCallback(ChatRepository repository, Callback2<ChatDialog[]> callback) {
        this.repository = repository;
        this.callback = callback;
    }

    @Override
    public void onResult(ChatDialog[] dialogs) {
        // The repository performs the delivery; this class only carries the repository and the
        // target callback to it.
        ChatRepository.deliverDialogs(repository, callback, dialogs);
    }
}
