/*
 * Keeps a map of attachment id to CachedImage, filled by background loads; get reads it from any
 * thread. Each finished load publishes the 1020, 17, 2, id event for the rows to redraw.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import net.syronix.channels.MessageAttachment;
import net.syronix.ui.Publisher;

/**
 * The pictures of a chat's attachments that were asked for: each is fetched from the engine off
 * the main thread, kept, and announced like a finished download (1020/17, param 2, the attachment
 * id) so its rows draw it.
 */
public class UserProvider {
    private final ChatRepository repository;
    private final BackgroundExecutor executor = new BackgroundExecutor();
    /**
     * Guarded by this object's monitor, since loads write it from the executor thread.
     */
    private final Map<Long, CachedImage> images = new HashMap<>();
    /**
     * volatile so the background task sees stop without locking.
     */
    private volatile boolean stopped;

    public UserProvider(ChatRepository repository) {
        this.repository = repository;
    }

    public synchronized CachedImage get(long attachmentId) {
        return images.get(attachmentId);
    }

    public void load(MessageAttachment attachment) {
        // Each load clears stopped, so load after stop resumes; a stop drops only tasks that
        // finish before the next load call.
        stopped = false;
        executor.execute(() -> {
            final AttachmentImage image = repository.getAttachmentImage(attachment);
            // With no picture, or after stop was called meanwhile, nothing is cached or published,
            // and a later load can try again.
            if (stopped || image == null || image.bitmap == null)
                return;
            synchronized (this) {
                images.put(attachment.getId(), new CachedImage(image.bitmap));
            }
            // Published outside the lock.
            Publisher.publish(1020, 17, 2, attachment.getId());
        });
    }

    /** Loads still on their way are dropped (the screen went away). */
    public void stop() {
        stopped = true;
    }
}
