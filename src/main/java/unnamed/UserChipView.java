/*
 * A padded text view labelled from a string resource and NameFormatter, with the ChatUser stored
 * as its tag so code holding the view can read the user back with getTag.
 */
package unnamed;

import android.app.Activity;

import androidx.appcompat.widget.AppCompatTextView;

import net.syronix.channels.ChatUser;

/**
 * A chosen member of a new group: their name with a cross; the user is the view's tag.
 */
public class UserChipView extends AppCompatTextView {
    private final ChatRepository repository;

    public UserChipView(Activity activity, ChatRepository repository) {
        super(activity);
        this.repository = repository;
        // 8 dp converted to pixels, used on all four sides.
        final int padding = (int) DeviceUtils.dpToPx(8);
        setPadding(padding, padding, padding, padding);
    }

    public void setUser(ChatUser user) {
        setTag(user);
        setText(getContext().getString(StringRes.chat_member_chip, NameFormatter.format(user)));
    }
}
