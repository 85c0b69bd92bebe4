/*
 * Receives each activity result with its request code, result code and data.
 */
package unnamed;

import android.content.Intent;

/**
 * Told of each result the activity receives.
 */
public interface ActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
