/*
 * Plays one of four bundled sound assets by index when the Trade.Sound setting is on, which it is
 * by default. A static array holds one player slot per sound. Starting a sound releases any player
 * still in that slot, and the shared completion listener clears the slot and releases the player
 * when playback ends. Failures are logged to the journal rather than thrown.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

import net.syronix.tools.Journal;
import net.syronix.tools.Settings;

public class SoundPlayer {

    /**
     * One slot per entry in soundPaths; a null slot means no player is held for that sound.
     */
    private static MediaPlayer[] players;
    private static final String[] soundPaths = new String[] {
            "sound/ok.wav",
            "sound/err.wav",
            "sound/alert.wav",
            "sound/timeout.wav"
    };

    private static final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Finds the finished player's slot by identity and empties it before releasing, so a
            // later playSound does not release the same player again.
            for (int i = 0; i < players.length; i++) {
                if (players[i] == mediaPlayer) {
                    players[i] = null;
                }
            }
            mediaPlayer.release();
        }
    };

    static {
        players = new MediaPlayer[soundPaths.length];
    }

    public static void playSound(int index, Context context) {
        // A null context, a disabled sound setting or an out-of-range index returns silently
        // without logging.
        if (context == null || !Settings.getBoolean("Trade.Sound", true) || index < 0 || index >= soundPaths.length) {
            return;
        }
        try {
            AssetManager assetManager = context.getAssets();
            if (assetManager == null) {
                return;
            }
            AssetFileDescriptor descriptor = assetManager.openFd(soundPaths[index]);
            if (descriptor == null) {
                Journal.add("Sound", "unable to open sound");
                return;
            }
            MediaPlayer mediaPlayer = new MediaPlayer();
            if (players[index] != null) {
                players[index].release();
            }
            players[index] = mediaPlayer;
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            // prepare is synchronous, so the calling thread blocks until the asset is ready to
            // play.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.start();
        } catch (IOException e) {
            Journal.add("Sound", "i/o error when open sound");
        } catch (IllegalArgumentException | IllegalStateException e) {
            Journal.add("Sound", "error when open sound");
        } catch (SecurityException e) {
            Journal.add("Sound", "security error when open sound");
        }
    }

}
