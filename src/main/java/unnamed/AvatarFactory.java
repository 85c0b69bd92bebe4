/*
 * Builds a LetterAvatarDrawable from a dialog's name and any cached avatar, and overrides load()
 * to ask the repository for the picture.
 */
package unnamed;

import android.content.Context;

import net.syronix.channels.ChatDialog;

/**
 * The avatar of a dialog: its cached picture, or its first letter.
 */
public final class AvatarFactory {
    private AvatarFactory() {}

    /**
     * load() shows the picture once the cache holds it, and asks the engine for it until then.
     */
    public static LetterAvatarDrawable create(Context context, ChatRepository repository, ChatDialog dialog) {
        // A null dialog or null name becomes the empty string, so the letter is empty instead of
        // substring failing.
        String name = dialog == null || dialog.name == null ? "" : dialog.name;
        return new LetterAvatarDrawable(context, name.isEmpty() ? "" : name.substring(0, 1), name,
                repository.getCachedDialogAvatar(dialog)) {
            @Override
            public void load() {
                // setAvatar runs only when a bitmap comes back, so a miss keeps whatever is shown
                // now.
                android.graphics.Bitmap avatar = repository.getDialogAvatar(dialog, true);
                if (avatar != null) {
                    setAvatar(avatar);
                }
            }
        };
    }
}
