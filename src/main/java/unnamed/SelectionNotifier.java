package unnamed;

import android.app.Activity;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

/**
 * Tells a screen's bar that its selection mode changed: the screen's menu is built again, so items
 * that depend on the mode follow it.
 */
public class SelectionNotifier {
    public void notifyChanged(Activity activity, Fragment fragment) {
        // Rebuilds the menu into a new PopupMenu's Menu, and skips the call when there is no
        // activity or the fragment isn't added. Only the fragment's onCreateOptionsMenu code runs
        // again.
        if (activity != null && fragment.isAdded())
            fragment.onCreateOptionsMenu(new PopupMenu(activity, null).getMenu(), activity.getMenuInflater());
    }
}
