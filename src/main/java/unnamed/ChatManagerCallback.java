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
    public final void onSuccess(Object dialogs) {
        // Any result that is not a ChatDialog array throws ClassCastException.
        ChatDialogsProvider.handleDialogsResult(this.chatManager, this.callback, (ChatDialog[])dialogs);
    }

    @Override
    public void onFailure(Exception e) {
        // Only reports the error; the callback is not invoked on failure.
        ErrorReporter.reportError(this, e);
    }
}
