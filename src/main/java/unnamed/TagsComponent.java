/*
 * A message view part whose content is the messageTags view; bind counts the message's tags and
 * shows the part only when at least one of them is not a quote tag.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.List;

import net.syronix.channels.MessageTag;
import net.syronix.channels.QuoteMessageTag;
import net.syronix.channels.ViewComponent;

/**
 * The marks of a message other than its quote; the row shows their place only when there are any.
 */
public class TagsComponent extends ViewComponent {
    private final ChatRepository repository;
    private ChatCallback<String> tagListener;

    public TagsComponent(Context context, View rootView, ChatRepository repository) {
        super(context, rootView);
        this.repository = repository;
    }

    @Override
    protected int getContentViewId() {
        return ViewIds.messageTags;
    }

    public TagsComponent setTagListener(ChatCallback<String> listener) {
        tagListener = listener;
        return this;
    }

    /** expanded is how much of a long list is shown; the marks of the engine carry no text. */
    public void bind(long messageId, List<MessageTag> tags, boolean expanded) {
        int count = 0;
        // A null list counts as no tags. For example, one quote tag and two others give 2 and show
        // the part, while a list of only quote tags hides it.
        if (tags != null)
            for (MessageTag tag : tags)
                if (!(tag instanceof QuoteMessageTag))
                    count++;
        setVisible(count > 0);
    }
}
