/*
 * Copies a screen's own toolbar background and navigation bar colour onto the activity. attach and
 * show both funnel into apply. apply filters out screens that are not InteractiveFragment or are
 * not hosted in the main content container, then reads the two resource ids from the screen.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import net.syronix.metatrader5np.R;

/**
 * Carries the bar colours of the screen in the main container to the activity: the toolbar
 * background and the navigation bar colour. Screens elsewhere (side panes, dialogs) leave the bars
 * as they are.
 */
public class NavHostArgs {
    public void attach(Fragment fragment, Activity activity) {
        apply(fragment, activity);
    }

    public void show(DialogFragment dialog, Activity activity) {
        apply(dialog, activity);
    }

    public void apply(Fragment fragment, Activity activity) {
        // A screen that is not an InteractiveFragment, or a missing activity, changes nothing.
        if (!(fragment instanceof InteractiveFragment) || activity == null)
            return;
        final Fragment host = fragment.getParentFragment();
        // A fragment added straight to the activity has no parent fragment and is skipped as well;
        // only a parent whose id is R.id.content counts.
        if (host == null || host.getId() != R.id.content)
            return;
        final InteractiveFragment screen = (InteractiveFragment) fragment;
        final View toolbar = activity.findViewById(R.id.tool_bar);
        // Without a tool_bar view in the layout, only the navigation bar colour is set.
        if (toolbar != null)
            toolbar.setBackgroundResource(screen.getActionBarBackground());
        // getNavBarColor gives a colour resource id, which is resolved to a colour value here.
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, screen.getNavBarColor()));
    }
}
