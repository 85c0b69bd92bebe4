/*
 * Hosts a navigation graph inside a dialog, set up from its arguments through BundleArgs: graph
 * id, optional start destination, cancelable flag, top-level destinations, and a width percent
 * with a height ratio. onCreateView inflates the layout, stops the decor fitting system windows
 * and pads the bottom by the keyboard inset. onViewCreated installs the toolbar plugin, sets the
 * graph and links the toolbar to the NavController, and onResume sizes the window. Navigation
 * state is saved under "state" and read back from that key, and every destination change re-reads
 * the cancelable flag from that destination's arguments.
 */
package net.syronix.metatrader5.ui.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import java.util.List;
import java.util.Set;

import net.syronix.metatrader5np.R;

import unnamed.BundleArgs;
import unnamed.DialogSizer;
import unnamed.ToolbarPlugin;
import unnamed.ToolbarWrapper;

public class JetpackDialog extends DialogFragment {

    /**
     * Returns null when no graph id is given, and then onViewCreated sets no graph at all.
     */
    private NavGraph resolveNavController(NavInflater navi, Integer id) {
        NavGraph navController = null;
        if (id != null) {
            navController = navi.inflate(id);
        }
        return navController;
    }

    /**
     * Returns null unless the key is present, so a missing key keeps the graph's own start
     * destination instead of getInt's default of 0.
     */
    private Integer getStartDestination(Bundle args0) {
        Integer storageInt = null;
        if (args0 != null) {
            if (args0.containsKey("NAV_START_DESTINATION")) {
                storageInt = args0.getInt("NAV_START_DESTINATION");
            }
        }
        return storageInt;
    }

    /**
     * Only the bottom padding follows the IME inset, so content stays above an open keyboard; top
     * and sides are reset to 0 and the insets are passed on unconsumed.
     */
    private static WindowInsetsCompat doneNavInject(View view, WindowInsetsCompat inset) {
        int bottomMargin = inset.getInsets(WindowInsetsCompat.Type.ime()).bottom;
        view.setPadding(0, 0, 0, bottomMargin);
        return inset;
    }

    /**
     * Runs on each destination change: cancelability then follows that destination's arguments,
     * replacing the value onViewCreated took from the dialog's own arguments.
     */
    private void handleNavArguments(NavController controller, NavDestination destination, Bundle arguments) {
        BundleArgs bundleArgs = new BundleArgs(arguments);
        setCancelable(bundleArgs.isCancelable());
    }

    /**
     * Does nothing while the dialog or its window does not exist.
     */
    private void setDecorFitsWindow(boolean decorFitsSystemWindow) {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        final Window window = dialog.getWindow();
        if (window != null) {
            WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindow);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        BundleArgs dialogArgs = new BundleArgs(getArguments());
        // This dialog-level value holds until the first destination change replaces it.
        setCancelable(dialogArgs.isCancelable());

        NavHostFragment navFragment = (NavHostFragment) getChildFragmentManager().findFragmentById(R.id.nav_host);

        if (navFragment != null) {
            // create wrapping toolbar
            ToolbarWrapper toolbarWrap = new ToolbarWrapper(toolbar);

            // create plugins
            ToolbarPlugin toolbarPlugin = new ToolbarPlugin(toolbarWrap);

            // register fragment listener
            getChildFragmentManager().setFragmentFactory(toolbarPlugin);

            // register navigation event listener
            NavController navController = navFragment.getNavController();
            // Added before setGraph, so the start destination reached by setGraph also sets
            // cancelability.
            navController.addOnDestinationChangedListener(this::handleNavArguments);

            // call setupListener for currently added fragments
            List<Fragment> frags = navFragment.getChildFragmentManager().getFragments();
            // Fragments already in the nav host's manager exist before this point, so each is
            // handed to the plugin directly.
            for (Fragment frag : frags) {
                toolbarPlugin.setupListener(frag);
            }

            NavGraph resolvedNavigation = resolveNavController(navController.getNavInflater(), dialogArgs.getGraphId());
            if (resolvedNavigation != null) {
                Integer startDestination = getStartDestination(getArguments());
                if (startDestination != null) {
                    // The override goes on the inflated graph before setGraph, and the dialog's
                    // arguments are passed as that start destination's arguments.
                    resolvedNavigation.setStartDestination(startDestination);
                }
                // set the provided navigation graph
                navController.setGraph(resolvedNavigation, getArguments());
            }

            // recover navigation and toolbar top level parameters from the arguments
            Set<Integer> topLevelDestinations = dialogArgs.getTopLevelDestinations();
            // With a non-empty set, every listed destination counts as top level and shows no Up
            // button; otherwise only the graph's start destination does.
            if (topLevelDestinations != null && !topLevelDestinations.isEmpty()) {
                AppBarConfiguration config = new AppBarConfiguration.Builder(topLevelDestinations).build();
                NavigationUI.setupWithNavController(toolbar, navController, config);
            } else {
                NavigationUI.setupWithNavController(toolbar, navController);
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }
        // Navigation state is read back under the "state" key that onSaveInstanceState writes.
        Bundle navControllerBundle = savedInstanceState.getBundle("state");
        NavHostFragment navFragment = (NavHostFragment) getChildFragmentManager().findFragmentById(R.id.nav_host);
        // Restores only when a saved navigation bundle and the nav host both exist.
        if (navControllerBundle != null && navFragment != null) {
            NavController navController = navFragment.getNavController();
            navController.restoreState(navControllerBundle);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        dlg.requestWindowFeature(1);
        // Window only available after dialog created
        Window window = dlg.getWindow();
        if (window != null) {
            // The window background is replaced with the dialog color resource.
            int background = getResources().getColor(R.color.background_dialog);
            window.setBackgroundDrawable(new ColorDrawable(background));
        }
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_jetpack, container, false);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            return doneNavInject(v, insets);
        });
        // The decor stops fitting system windows while this view exists, so the insets listener
        // above handles the bottom inset. onDestroyView sets it back to true.
        setDecorFitsWindow(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setDecorFitsWindow(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        BundleArgs dialogArgs = new BundleArgs(getArguments());
        Integer widthPercent = dialogArgs.getWidthPercent();
        Double heightRatio = dialogArgs.getHeightRatio();
        // Sizing needs both values; if either is absent the dialog keeps its default size.
        if (widthPercent == null || heightRatio == null) {
            return;
        }
        DialogSizer dialogHandler = new DialogSizer();
        Dialog dialog = getDialog();
        // The width percent becomes a fraction, so 80 is passed as 0.8; the height ratio is passed
        // as it is.
        dialogHandler.applySize(dialog, widthPercent.intValue() / 100D, heightRatio);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NavHostFragment navFragment = (NavHostFragment) getChildFragmentManager().findFragmentById(R.id.nav_host);
        // Without a nav host nothing is added to the saved state.
        if (navFragment == null) {
            return;
        }
        NavController navController = navFragment.getNavController();
        // Saved under "state" only when the controller returns a bundle. onViewStateRestored restores it from that
        // key.
        Bundle navControllerBundle = navController.saveState();
        if (navControllerBundle != null) {
            outState.putBundle("state", navControllerBundle);
        }
    }
}
