/*
 * Stores an attachment download mode as a plain int. It starts at 0, and setMode replaces it.
 */
package net.syronix.channels;

/**
 * Decides how the chat's attachments are downloaded; mode 0 is the default, on request.
 */
public class DownloadDispatcher {
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
