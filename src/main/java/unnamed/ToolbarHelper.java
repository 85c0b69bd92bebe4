/*
 * Walks up the parent fragment chain from a screen and returns the first ancestor whose view holds
 * a Toolbar with the id toolbar. getToolbar and attach are plain aliases of findToolbar.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import net.syronix.metatrader5np.R;

/**
 * Finds the toolbar of the dialog (JetpackDialog) that hosts a screen.
 */
public final class ToolbarHelper {
    private ToolbarHelper() {}

    /** Null when no fragment above this one has such a toolbar. */
    public static Toolbar findToolbar(Fragment fragment) {
        // The fragment's own view is skipped; an ancestor with no view yet, or whose toolbar id
        // holds another view type, is passed over.
        for (Fragment host = fragment.getParentFragment(); host != null; host = host.getParentFragment()) {
            final View view = host.getView();
            final View toolbar = view == null ? null : view.findViewById(R.id.toolbar);
            if (toolbar instanceof Toolbar)
                return (Toolbar) toolbar;
        }
        return null;
    }

    public static Toolbar getToolbar(Fragment fragment) {
        return findToolbar(fragment);
    }

    public static Toolbar attach(Fragment fragment) {
        return findToolbar(fragment);
    }
}
