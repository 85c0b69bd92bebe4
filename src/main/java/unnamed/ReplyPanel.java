/*
 * Shows or hides the reply strip and fills in the author and text from a ChatMessage. The author's
 * name is looked up by id through the repository. The cancel button only forwards to a Runnable
 * that can be set at any time after construction.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import net.syronix.channels.ChatMessage;
import net.syronix.channels.ChatUser;

/**
 * The panel above the chat input that shows the message being replied to, with a button that
 * drops the reply.
 */
public class ReplyPanel {
    private final ChatRepository repository;
    private final View panel;
    private final TextView author;
    private final TextView text;
    private Runnable cancelListener;

    public ReplyPanel(Activity activity, View root, ChatRepository repository) {
        this.repository = repository;
        panel = root.findViewById(ViewIds.reply_panel);
        author = root.findViewById(ViewIds.reply_author);
        text = root.findViewById(ViewIds.reply_text);
        // The listener field is read at click time, so setOnCancelListener may come after
        // construction. Until a listener is set, a tap does nothing.
        root.findViewById(ViewIds.reply_cancel).setOnClickListener(v -> {
            if (cancelListener != null)
                cancelListener.run();
        });
    }

    public ReplyPanel setOnCancelListener(Runnable listener) {
        cancelListener = listener;
        return this;
    }

    /** null hides the panel. */
    public void setMessage(ChatMessage message) {
        // Visibility is set before the texts. When the panel is hidden, the old author and text
        // stay in the views but are not shown.
        panel.setVisibility(message == null ? View.GONE : View.VISIBLE);
        if (message != null) {
            // The author is resolved by id on every call, so a name that changed since the last
            // call is shown fresh.
            author.setText(NameFormatter.format(repository.getUserById(message.author)));
            text.setText(message.payload);
        }
    }
}
