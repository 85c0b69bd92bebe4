/*
 * A single check over two flags: both pending and error must be false for canDownload to return
 * true.
 */
package unnamed;

import net.syronix.channels.MessageAttachment;

/**
 * Which attachments may be downloaded: those the server holds (neither pending nor failed).
 */
public class AttachmentPermissions {
    public boolean canDownload(MessageAttachment attachment) {
        return !attachment.isPending() && !attachment.isError();
    }
}
