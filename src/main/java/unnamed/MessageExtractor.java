/*
 * Finds the lifecycle owner attached to a view's tree, so work for a row can follow the lifecycle
 * of its screen.
 */
package unnamed;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewTreeLifecycleOwner;

/**
 * The lifecycle a message row lives in (its screen's view), or null for a detached row.
 */
public final class MessageExtractor {
    private MessageExtractor() {}

    public static LifecycleOwner getOwner(View view) {
        return ViewTreeLifecycleOwner.get(view);
    }
}
