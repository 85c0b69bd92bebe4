/*
 * Each factory builds a request with its data already set and hands it back for the caller to
 * finish. Every run checks isTargetAlive before touching the view. Dialog avatars go through
 * DialogAvatarPresenter, given the chat repository and the one shared executor. User avatars read
 * the cached bitmap on that executor, then post the drawing to the UI thread. Icons are set
 * directly, on the thread that runs the request.
 */
package unnamed;

import android.graphics.Bitmap;

import dagger.hilt.internal.GeneratedComponentManager;

import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatUser;
import net.syronix.metatrader5.AppComponent;
import net.syronix.metatrader5.MetaTrader5;

/**
 * Puts the picture of a chat, a user or an icon into an image view: forX(data).into(view).load().
 * Avatars are drawn off the main thread from the chat's cache, or as letters.
 */
public final class ImageLoader {
    /**
     * A single executor is shared by all requests, so avatar loads queue on it together.
     */
    private static final BackgroundExecutor executor = new BackgroundExecutor();

    private ImageLoader() {}

    private static ChatRepository repository() {
        // The repository comes from the Hilt component held by the application context. The casts
        // throw if that context is not the generated component manager.
        return ((AppComponent) ((GeneratedComponentManager<?>) MetaTrader5.getAppContext()).generatedComponent()).chat;
    }

    public static ImageLoadRequest<ChatDialog> forDialog(ChatDialog dialog) {
        return new DialogAvatarPresenter().setChatRepository(repository()).setExecutor(executor).setData(dialog);
    }

    public static ImageLoadRequest<ChatUser> forUser(ChatUser user) {
        final ChatRepository repository = repository();
        return new ImageLoadRequest<ChatUser>() {
            @Override
            protected void run() {
                // A request with no user does nothing, and nothing is queued for a view that is
                // already gone.
                if (!isTargetAlive() || data == null)
                    return;
                final ChatUser user = data;
                // The user is copied into a local first, so the background work does not read the
                // request's field after this point.
                executor.execute(() -> {
                    final Bitmap avatar = repository.getCachedUserAvatar(user);
                    UiExecutor.instance().post(() -> {
                        // Checked again on the UI thread because the view may have been released
                        // while the avatar loaded. The letters and name are drawn together with
                        // whatever cached bitmap was found.
                        if (isTargetAlive())
                            target.get().setImageDrawable(new LetterAvatarDrawable(target.get().getContext(),
                                    AvatarLetters.fromName(user.name), user.name, avatar));
                    });
                });
            }
        }.setData(user);
    }

    public static ImageLoadRequest<Integer> forIcon(int iconRes) {
        return new ImageLoadRequest<Integer>() {
            @Override
            protected void run() {
                // The resource id is unboxed from data, so a null id throws here.
                if (isTargetAlive())
                    target.get().setImageResource(data);
            }
        }.setData(iconRes);
    }
}
