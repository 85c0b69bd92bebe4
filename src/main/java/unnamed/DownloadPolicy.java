/*
 * Stores the mode under the "Download.Policy" settings key, which reads as 0 when unset; setMode
 * stores any int without checking its range.
 */
package unnamed;

import net.syronix.tools.Settings;

/**
 * When the files of push messages and chats are downloaded: the index into the download modes
 * (0 always, 1 over Wi-Fi only, 2 never), kept in the settings.
 */
public class DownloadPolicy {
    public int getMode() {
        return Settings.getInt("Download.Policy", 0);
    }

    public void setMode(int mode) {
        Settings.setInt("Download.Policy", mode);
    }
}
