/*
 * Adapts a result-or-error callback for chat dialogs. A successful result is cast to a ChatDialog
 * array and passed, with the stored ChatCallback, to the provider's onDialogsResult. Errors go to
 * ErrorReporter.
 */
package unnamed;

import net.syronix.channels.ChatDialog;

public final class ChatManagerCallback implements Callback2 {
    public final ChatDialogsProvider chatManager;
    public final ChatCallback callback;

    public ChatManagerCallback(ChatDialogsProvider chatManager, ChatCallback callback) {
        this.chatManager = chatManager;
        this.callback = callback;
    }

    @Override
    public final void onResult(Object dialogs) {
        this.chatManager.onDialogsResult(this.callback, (ChatDialog[])dialogs);
    }

    @Override
    public void onError(Exception e) {
        ErrorReporter.report(this, e);
    }
}
