/*
 * Shows a quoted message in a row. setup looks up the author and text views once; setQuote fills
 * them, resolving the author's name through the repository, then shows the component.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.syronix.channels.ChatMessage;
import net.syronix.channels.ViewComponent;

/**
 * The quoted message inside a message row: its author and text.
 */
public class QuoteComponent extends ViewComponent {
    private final ChatRepository repository;
    private TextView author;
    private TextView text;

    public QuoteComponent(Context context, View rootView, ChatRepository repository) {
        super(context, rootView);
        this.repository = repository;
    }

    @Override
    protected int getContentViewId() {
        return ViewIds.messageQuote;
    }

    /**
     * Must run before setQuote, which uses both views without a null check.
     */
    public QuoteComponent setup() {
        author = findView(ViewIds.quoteAuthor);
        text = findView(ViewIds.quoteText);
        return this;
    }

    public void setQuote(ChatMessage message) {
        author.setText(NameFormatter.format(repository.getUserById(message.author)));
        text.setText(message.payload);
        show();
    }
}
