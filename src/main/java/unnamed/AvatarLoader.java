/*
 * A thin mapper: map() hands the attachment straight to the repository's getAttachmentImage and
 * returns its answer unchanged.
 */
package unnamed;

import net.syronix.channels.MessageAttachment;

/**
 * Turns an attachment into the picture to save: the engine's image of it (none for other files).
 */
public class AvatarLoader {
    private final ChatRepository repository;

    public AvatarLoader(ChatRepository repository) {
        this.repository = repository;
    }

    public AttachmentImage map(MessageAttachment attachment) {
        return repository.getAttachmentImage(attachment);
    }
}
