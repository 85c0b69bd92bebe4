/*
 * Loads a dialog's avatar off the UI thread and shows it as a LetterAvatarDrawable built from the
 * dialog's display name and the best bitmap found. Both run and published events go through
 * scheduleLoad on the BackgroundExecutor, and loadAvatar hands the finished drawable to
 * UiExecutor. While attached, the presenter listens on Publisher channel 1020 and reloads when an
 * event carries this dialog's id. setExecutor and setChatRepository must be called before run.
 */
package unnamed;

import android.graphics.Bitmap;

import net.syronix.channels.ChatDialog;
import net.syronix.ui.Publisher;

public class DialogAvatarPresenter extends ImageLoadRequest<ChatDialog> {
    private ChatRepository chatRepository;
    private BackgroundExecutor executor;
    final PublisherListener publisherListener;

    public DialogAvatarPresenter() {
        // The method reference is stored once so that subscribe and unsubscribe receive the same
        // listener object; creating a new reference at each call would give a different instance.
        publisherListener = this::onPublished;
    }

    /**
     * Reloads only for event type 1 with code 32, or any type-2 event, whose Long payload equals
     * the current dialog's id; other payloads are ignored. These reloads pass fromUpdate as true.
     */
    private void onPublished(int eventType, int eventCode, Object payload) {
        if (((eventType == 1 && eventCode == 32) || eventType == 2) && this.data != null) {
            if (payload instanceof Long) {
                if (((Long) payload).longValue() == ((ChatDialog) this.data).id) {
                    scheduleLoad(true);
                }
            }
        }
    }

    private void setAvatarDrawable(LetterAvatarDrawable letterAvatarDrawable) {
        // Rechecked on the UI thread because the target or data may be gone by the time the posted
        // drawable arrives.
        if (isTargetAlive()) {
            target.get().setImageDrawable(letterAvatarDrawable);
        }
    }

    /**
     * Runs on the executor. The order matters: the dialog is refreshed first, then the cache is
     * tried, then the fallback. An engine fetch is requested only when both miss and the load was
     * not triggered by a published event, and the drawable is then built with a null bitmap.
     */
    private void loadAvatar(boolean fromUpdate) {
        if (isTargetAlive()) {
            refreshDialog();
            Bitmap cachedDialogAvatar = this.chatRepository.getCachedDialogAvatar(this.data);
            if (cachedDialogAvatar == null) {
                cachedDialogAvatar = DialogAvatars.fallbackAvatar(this.chatRepository, this.data);
            }
            if (cachedDialogAvatar == null && !fromUpdate) {
                this.chatRepository.cacheDialogAvatar(this.data);
            }
            String name = DialogNames.displayName(this.data);
            String letters = AvatarLetters.fromName(name);
            LetterAvatarDrawable letterAvatarDrawable = new LetterAvatarDrawable(target.get().getContext(), letters, name, cachedDialogAvatar);
            UiExecutor.instance().post(() -> {
                setAvatarDrawable(letterAvatarDrawable);
            });
        }
    }

    /**
     * Replaces data with the repository's current copy of the same id, keeping the old object when
     * the lookup returns null.
     */
    private void refreshDialog() {
        ChatDialog dialogById = this.chatRepository.getDialogById(((ChatDialog) this.data).id);
        if (dialogById != null) {
            this.data = dialogById;
        }
    }

    private void scheduleLoad(boolean fromUpdate) {
        executor.execute(() -> {
            loadAvatar(fromUpdate);
        });
    }

    @Override
    public void run() {
        scheduleLoad(false);
    }

    @Override
    public boolean isTargetAlive() {
        // Also requires data, because loading dereferences it.
        return super.isTargetAlive() && this.data != null;
    }

    @Override
    protected void onAttached() {
        Publisher.subscribe(1020, this.publisherListener);
    }

    @Override
    protected void onDetached() {
        // Removes the same listener reference that onAttached subscribed.
        Publisher.unsubscribe(1020, this.publisherListener);
    }

    protected DialogAvatarPresenter setExecutor(BackgroundExecutor backgroundExecutor) {
        this.executor = backgroundExecutor;
        return this;
    }

    protected DialogAvatarPresenter setChatRepository(ChatRepository chatRepository) {
        this.chatRepository = chatRepository;
        return this;
    }
}
