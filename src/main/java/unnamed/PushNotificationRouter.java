/*
 * Routes intents from notifications and the share sheet to screens through Navigator. handleIntent
 * chooses by category. An intent without one is not handled, but it clears notifications once four
 * or more are active. A chat intent leads to an inline reply, a share dialog, the terminal screen
 * or a chat, or to login when logged out. Any other category opens its push group after 500 ms.
 * Chats opened by id are looked up on a new thread and then opened on the UI thread, with the
 * activity held only weakly. When preferences.isEnabled(), targets go into the right-hand content
 * container instead of the main one.
 */
package unnamed;

import android.app.Activity;
import android.app.RemoteInput;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

import net.syronix.metatrader5np.R;
import net.syronix.channels.ChatDialog;
import net.syronix.channels.ChatLoginDialog;

public class PushNotificationRouter {
    private final ChatRepository repository;
    private final Navigator navigator;
    private final RenderOptions preferences;
    private final NotificationSettings session;

    public PushNotificationRouter(final ChatRepository repository, final Navigator navigator,
                                  final RenderOptions preferences, final NotificationSettings data) {
        this.repository = repository;
        this.navigator = navigator;
        this.preferences = preferences;
        this.session = data;
    }

    private void openPushGroup(final String group) {
        final Bundle  args = new Bundle();
        args.putString("PUSH_GROUP", group);

        final int layoutId = preferences.isEnabled() ? R.id.content_right : R.id.content;
        navigator.navigate(layoutId, R.id.x2, args);
    }

    private void openChatOnUi(final Activity activity, final ChatDialog item, final String message) {
        openChat(activity, item, message);
    }

    private void openChatFromBackground(final WeakReference ref, final long chatId, final String message) {
        final Activity activity = (Activity) ref.get();
        // The lookup is abandoned if the activity was collected or is finishing, since there is
        // nothing left to navigate in.
        if (activity == null || activity.isFinishing()) return;
        final ChatDialog item = repository.getDialogById(chatId);

        // The repository lookup above runs on the background thread; only the navigation is handed
        // to the UI thread.
        activity.runOnUiThread(() -> openChatOnUi(activity, item, message));
    }

    private void openChat(final Activity activity, final ChatDialog dialog, final String message) {
        // This is checked again because the activity may have started finishing between posting
        // and running.
        if (activity == null) return;
        if (activity.isFinishing()) return;
        final Bundle  args = new Bundle();

        // An unknown chat id gives a null dialog, and then nothing opens.
        if (dialog == null) return;

        args.putLong("chat_id", dialog.id);
        // The message is null for plain notification taps; an inline reply passes its text to be
        // sent in the opened chat.
        args.putString("chat_send", message);

        final int layoutId = preferences.isEnabled() ? R.id.content_right : R.id.content;
        navigator.navigate(layoutId, R.id.nav_chat, args);
    }

    private void handleInlineReply(final Activity activity, final Intent intent) {
        if (intent == null) return;

        // The reply text is read from the RemoteInput results under CHAT_REPLY; a missing or empty
        // reply is dropped without navigating.
        final Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput == null) return;

        final CharSequence reply = remoteInput.getCharSequence("CHAT_REPLY");
        if (reply == null || reply.length() == 0) return;

        // The sender id falls back to 0 when the extra is absent, which then finds no chat.
        final long from = intent.getLongExtra("MainActivityPushBy", 0);

        // In the split layout, the terminal screen fills the main container first, so the chat
        // opens beside it.
        if (preferences.isEnabled()) {
            navigator.navigate(R.id.content, session.getTerminalId(), null);
        }

        openChatById(activity, from, reply.toString());
    }

    private void handleShareIntent(final FragmentActivity activity, final Intent incoming) {
        navigator.navigate(R.id.content, session.getTerminalId(), null);

        if (incoming == null) return;

        final String subject = incoming.getStringExtra(Intent.EXTRA_SUBJECT);
        final String type = incoming.getType();
        final String text = incoming.getStringExtra(Intent.EXTRA_TEXT);

        // Non-empty plain text is shared as text. Every other case is shared as a file from
        // EXTRA_STREAM, whose URI may be null.
        if ("text/plain".equals(type) && !TextUtils.isEmpty(text)) {
            ShareDialog.showShareText(text, subject, activity.getSupportFragmentManager());
        } else {
            final Uri uri = incoming.getParcelableExtra(Intent.EXTRA_STREAM);
            ShareDialog.showShareFile(uri, type, subject, activity.getSupportFragmentManager());
        }
    }

    public boolean handleIntent(final FragmentActivity activity, final Intent incoming) {
        if (incoming == null) return false;

        boolean isShareComment = Intent.ACTION_SEND.equals(incoming.getAction());
        final var isReply = "net.syronix.channels.intent.CHAT_REPLY".equals(incoming.getAction());
        // Only login state 1 lets chat intents through; any other state sends the user to login.
        boolean isLoggedIn = repository.getLoginState() == 1;
        // ACTION_SEND counts as a chat regardless of any PUSH_CATEGORY extra; other intents
        // without that extra get -1.
        int category = isShareComment ? NotificationCategory.CHAT.ordinal()
            : incoming.getIntExtra("PUSH_CATEGORY", -1);

        if (category == -1) {
            // With no category, four or more active notifications are dismissed, and false reports
            // the intent as not handled here.
            if (PushNotifier.getActiveNotificationCount(activity) >= 4) {
                PushNotifier.dismissNotifications(activity);
            }

            return false;
        }

        if (category == NotificationCategory.CHAT.ordinal()) {
            if (isLoggedIn) {
                final long from = incoming.getLongExtra("MainActivityPushBy", 0);

                if (isReply) {
                    handleInlineReply(activity, incoming);
                } else if (isShareComment) {
                    handleShareIntent(activity, incoming);
                } else if (from == 0 || from == repository.getCurrentUserId()) {
                    navigator.navigate(R.id.content, session.getTerminalId(), null);
                } else {
                    if (preferences.isEnabled()) {
                        navigator.navigate(R.id.content, session.getTerminalId(), null);
                    }
                    openChatById(activity, from, null);
                }
            } else {
                // Login opens with registration set to false, as a dialog in the split layout or
                // as a full screen otherwise.
                final Bundle args = new Bundle();
                args.putBoolean("registration", false);

                if (preferences.isEnabled()) {
                    final ChatLoginDialog login = new ChatLoginDialog();
                    login.setArguments(args);
                    login.show(activity.getSupportFragmentManager(), null);
                } else {
                    navigator.navigate(R.id.content, R.id.r2, args);
                }
            }
        } else {
            final var group = incoming.getStringExtra("PUSH_GROUP");
            // The group screen opens 500 ms later on the calling thread's Looper; the group is
            // read now and may be null.
            new Handler().postDelayed(() -> openPushGroup(group), 500);
        }

        // True for every categorized intent, including those redirected to login.
        return true;
    }

    /**
     * Returns at once; the chat opens later only if the activity is still alive and the dialog
     * exists.
     */
    public void openChatById(final Activity activity, final long from, final String message) {
        final WeakReference ref = new WeakReference<>(activity);

        new Thread(() -> openChatFromBackground(ref, from, message)).start();
    }
}
