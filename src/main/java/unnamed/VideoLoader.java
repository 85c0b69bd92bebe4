/*
 * Reads the DownloadDispatcher's mode on every call, so a change of mode takes effect without a
 * new object.
 */
package unnamed;

import net.syronix.channels.DownloadDispatcher;

/**
 * Whether the chat loads pictures as soon as they are shown (any download mode but the default,
 * on request).
 */
public class VideoLoader {
    private final DownloadDispatcher downloads;

    public VideoLoader(DownloadDispatcher downloads) {
        this.downloads = downloads;
    }

    public boolean isEnabled() {
        return downloads.getMode() != 0;
    }
}
