/*
 * Drives fragment navigation for a FragmentActivity through up to three NavControllers: the main
 * content host, and on tablets a right host and a bottom host as well. attach records the
 * activity, and when the activity changes it saves each controller's state and drops the
 * controllers. ensureSetup then finds the hosts in the new activity, restores the saved state and
 * sets their graphs, so attach must come before ensureSetup or setup throws. Destination changes
 * on the main host are passed to an activity that implements NavigationCallbacks. Dialogs are
 * shown and dismissed under one fragment tag, and the main start destination is kept in Settings.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import java.lang.ref.WeakReference;

import net.syronix.metatrader5np.R;
import net.syronix.tools.Settings;

public class NavigationController implements NavigationController2, Navigator, ActivityHandler {
    /**
     * Bound to the looper of the thread that builds this controller; showDialog posts the delayed
     * dismissal of the previous dialog on it.
     */
    private final Handler handler = new Handler();
    private final NavController.OnDestinationChangedListener navListener;
    /**
     * Saved state of each host's controller, filled by attach when the activity changes and
     * restored by setupNavigation into the new controllers.
     */
    private Bundle mainState;
    private Bundle rightState;
    private Bundle bottomState;
    /**
     * Weak references keep this object from holding an activity or its controllers alive; every
     * use reads them with get and handles null.
     */
    private WeakReference<FragmentActivity> activityRef;
    private WeakReference<NavController> mainNavRef;
    private WeakReference<NavController> rightNavRef;
    private WeakReference<NavController> bottomNavRef;

    protected NavigationController() {
        // Stored once so that setupNavigation removes the very instance it adds.
        navListener = this::onDestinationChanged;
        mainState = null;
        rightState = null;
        bottomState = null;
        // Empty references instead of null let get be called before attach without a null check.
        activityRef = new WeakReference<>(null);
        mainNavRef = new WeakReference<>(null);
        rightNavRef = new WeakReference<>(null);
        bottomNavRef = new WeakReference<>(null);
    }

    /**
     * Throws RuntimeException when there is no fragment manager or no fragment with that id, so
     * setup fails at once if a host is missing from the layout.
     */
    private NavController findNavController(int id) {
        FragmentManager fragmentManager = fragmentManager();
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentById(id);
            if (fragment != null) {
                return NavHostFragment.findNavController(fragment);
            }
        }
        throw new RuntimeException("NavController not found: " + id);
    }

    private FragmentManager fragmentManager() {
        // attach clears this when given something other than a FragmentActivity.
        if (activityRef == null) {
            return null;
        }
        Activity activity = activityRef.get();
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }

    /**
     * Any exception from Settings.getInt falls back to the quotes destination.
     */
    private int loadFirstFragmentId() {
        int defaultId = R.id.nav_quotes;
        try {
            return Settings.getInt("UI.FirstFragment", defaultId);
        } catch (Exception e) {
            return defaultId;
        }
    }

    /**
     * Only main-host changes reach this method, because the listener is added only to that
     * controller.
     */
    private void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        notifyNavigate(R.id.content, destination.getId());
    }

    /**
     * Used for the delayed dismissal in showDialog; any exception, including a failed cast, is
     * swallowed.
     */
    private static void dismissDialog(Fragment fragment) {
        try {
            ((DialogFragment) fragment).dismiss();
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Each call inflates the mt5 graph and adds all nodes of the channels graph to it, so each
     * host gets its own graph instance with both sets of destinations.
     */
    private NavGraph buildNavGraph(NavInflater navInflater) {
        NavGraph navGraph = navInflater.inflate(R.navigation.mt5);
        int linkedGraphId = R.navigation.channels;
        navGraph.addAll(navInflater.inflate(linkedGraphId));
        return navGraph;
    }

    private void notifyNavigate(int container, int destination) {
        Activity activity = activityRef.get();
        if (activity instanceof NavigationCallbacks) {
            ((NavigationCallbacks) activity).onNavigate(container, destination);
        }
    }

    private void setupNavigation(FragmentActivity activity) {
        NavController navController = findNavController(R.id.content);
        mainNavRef = new WeakReference<>(navController);
        // Saved state is restored before setGraph so that the graph can rebuild the saved back
        // stack instead of starting fresh.
        if (mainState != null) {
            navController.restoreState(mainState);
        }
        // Removing before adding keeps a repeated setup from registering the listener twice.
        navController.removeOnDestinationChangedListener(navListener);
        navController.addOnDestinationChangedListener(navListener);
        NavGraph navGraph = buildNavGraph(navController.getNavInflater());
        int firstFragmentId = loadFirstFragmentId();
        // The saved first fragment is used only if it is in the graph and is a navigation item;
        // otherwise quotes becomes the start and is written back, which corrects a stale setting.
        if (navGraph.findNode(firstFragmentId) != null && NavigationItems.isNavigationItem(firstFragmentId)) {
            navGraph.setStartDestination(firstFragmentId);
        } else {
            navGraph.setStartDestination(R.id.nav_quotes);
            Settings.setInt("UI.FirstFragment", R.id.nav_quotes);
        }
        navController.setGraph(navGraph);
        // Only tablets set up the right and bottom hosts; on phones their references stay empty,
        // and navigate to those containers does nothing.
        if (DeviceUtils.isTablet()) {
            NavController rightNavController = findNavController(R.id.content_right);
            rightNavRef = new WeakReference<>(rightNavController);
            if (rightState != null) {
                rightNavController.restoreState(rightState);
            }
            NavGraph rightNavGraph = buildNavGraph(rightNavController.getNavInflater());
            rightNavGraph.setStartDestination(R.id.nav_chart);
            rightNavController.setGraph(rightNavGraph);
            NavController bottomNavController = findNavController(R.id.content_bottom);
            bottomNavRef = new WeakReference<>(bottomNavController);
            if (bottomState != null) {
                bottomNavController.restoreState(bottomState);
            }
            NavGraph bottomNavGraph = buildNavGraph(rightNavController.getNavInflater());
            bottomNavGraph.setStartDestination(R.id.nav_trade);
            bottomNavController.setGraph(bottomNavGraph);
        }
    }

    /**
     * Routes the request by container id; an id outside the four handled ones is ignored, and a
     * host whose controller is not set up drops the request.
     */
    @Override
    public void navigate(int container, int destination, Bundle args, NavOptions navOptions) {
        // On the main host, a navigation item first pops any existing copy of itself and
        // everything above it, then becomes the saved first fragment.
        if (container == R.id.content) {
            NavController navController = mainNavRef.get();
            if (navController != null) {
                // A navigation item first pops an existing copy (and what lies above it), so the
                // navigate below does not stack it twice, and becomes the saved first fragment.
                // Failures there are only logged, and navigate still runs.
                if (NavigationItems.isNavigationItem(destination)) {
                    try {
                        navController.popBackStack(destination, true);
                        Settings.setInt("UI.FirstFragment", destination);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                navController.navigate(destination, args, navOptions);
            }
        } else if (container == R.id.content_right) {
            NavController navController = rightNavRef.get();
            if (navController != null) {
                navController.navigate(destination, args, navOptions);
            }
        } else if (container == R.id.content_bottom) {
            NavController navController = bottomNavRef.get();
            if (navController != null) {
                navController.navigate(destination, args, navOptions);
            }
        } else if (container == R.id.content_dialog) {
            // The dialog container is not a host of its own: the destination goes into args as
            // NAV_START_DESTINATION for the dialog destination on the main host. NAV_GRAPH
            // defaults to the mt5 graph, so a caller can supply its own graph, and the caller's
            // Bundle is changed in place.
            if (args == null) {
                args = new Bundle();
            }
            if (!args.containsKey("NAV_GRAPH")) {
                args.putInt("NAV_GRAPH", R.navigation.mt5);
            }
            args.putInt("NAV_START_DESTINATION", destination);
            NavController navController = mainNavRef.get();
            if (navController != null) {
                int dialogFragmentId = R.id.nav_jetpack_dialog;
                navController.navigate(dialogFragmentId, args, navOptions);
            }
        }
    }

    @Override
    public void navigate(int container, int destination, Bundle args) {
        navigate(container, destination, args, null);
    }

    /**
     * Does nothing when no activity is attached or the activity has been collected.
     */
    @Override
    public void startActivity(Intent intent) {
        Activity activity = activityRef.get();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Attaching the same activity again keeps the current controllers. A different
     * FragmentActivity saves the state of each live controller and clears the references so
     * ensureSetup builds new ones. Any other activity clears only the activity reference, and the
     * controllers stay as they are.
     */
    @Override
    public void attach(Activity activity) {
        if (activity instanceof FragmentActivity) {
            if (activity != activityRef.get()) {
                activityRef = new WeakReference<>((FragmentActivity) activity);
                NavController mainNavController = mainNavRef.get();
                if (mainNavController != null) {
                    mainState = mainNavController.saveState();
                }
                NavController rightNavController = rightNavRef.get();
                if (rightNavController != null) {
                    rightState = rightNavController.saveState();
                }
                NavController bottomNavController = bottomNavRef.get();
                if (bottomNavController != null) {
                    bottomState = bottomNavController.saveState();
                }
                mainNavRef = new WeakReference<>(null);
                rightNavRef = new WeakReference<>(null);
                bottomNavRef = new WeakReference<>(null);
            }
        } else {
            activityRef = new WeakReference<>(null);
        }
    }

    /**
     * Gives null only when the main controller is missing; NavController.getBackStackEntry throws
     * if the id is not on the back stack.
     */
    @Override
    public NavBackStackEntry findEntry(int id) {
        NavController navController = mainNavRef.get();
        return navController != null ? navController.getBackStackEntry(id) : null;
    }

    /**
     * Pops one entry from the main host; with no main controller this overload returns true, while
     * the int overload returns false.
     */
    @Override
    public boolean popBackStack(Object balanceId) {
        NavController navController = mainNavRef.get();
        if (navController != null) {
            return navController.popBackStack();
        }
        return true;
    }

    @Override
    public boolean popBackStack(int destination, Boolean inclusive) {
        NavController navController = mainNavRef.get();
        if (navController != null) {
            // A null inclusive throws NullPointerException when it is unboxed.
            return navController.popBackStack(destination, inclusive.booleanValue());
        }

        return false;
    }

    /**
     * Pops everything above the main graph's start destination and keeps the start itself.
     */
    @Override
    public void popAll() {
        NavController navController = mainNavRef.get();
        if (navController != null) {
            navController.popBackStack(navController.getGraph().getStartDestinationId(), false);
        }
    }

    /**
     * Looks only at the fragment under the dialog tag. A null class dismisses whatever is there;
     * otherwise the class must match exactly, so a subclass does not match.
     */
    @Override
    public void dismissDialog(Class<?> fragmentClass) {
        FragmentManager fragmentManager = fragmentManager();
        if (fragmentManager == null) {
            return;
        }

        String tag = "dialog";
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            return;
        }

        if (fragmentClass == null || fragmentClass.equals(fragment.getClass())) {
            // A DialogFragment is dismissed allowing state loss; any other fragment is removed
            // with a plain commit.
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            } else {
                fragmentManager.beginTransaction()
                        .remove(fragment)
                        .commit();
            }
        }
    }

    @Override
    public NavDestination currentEntry() {
        NavController navController = mainNavRef.get();
        return navController == null ? null : navController.getCurrentDestination();
    }

    @Override
    public void showDialog(DialogFragment dialogFragment) {
        FragmentManager fragmentManager = fragmentManager();
        if (fragmentManager == null) {
            return;
        }

        // Nothing is shown once the fragment manager has saved its state, because committing a
        // transaction then throws.
        if (fragmentManager.isStateSaved()) {
            return;
        }

        final NavHostArgs args = new NavHostArgs();
        args.show(dialogFragment, activityRef.get());
        final String tag = "dialog";

        // The lookup runs before the new dialog is added under the same tag, so it finds the
        // previous dialog.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment instanceof DialogFragment) {
            // Dismiss the previous dialog shortly after the new one is added
            handler.postDelayed(() -> dismissDialog(fragment), 50);
        }

        fragmentManager.beginTransaction()
                .add(dialogFragment, tag)
                .commit();
    }

    /**
     * Builds the controllers only while the main one is missing, so repeated calls after setup do
     * nothing; it needs an attached FragmentActivity, or findNavController throws.
     */
    @Override
    public void ensureSetup() {
        NavController navController = mainNavRef.get();
        if (navController == null) {
            FragmentActivity activity = activityRef.get();
            setupNavigation(activity);
        }
    }

    /**
     * Recreates the current main destination by navigating to it again with the same arguments
     * while popping the old entry inclusive, so the back stack keeps its length; returns false
     * when there is no controller or no entry.
     */
    @Override
    public boolean navigateToCurrent() {
        NavController navController = mainNavRef.get();
        if (navController != null) {
            NavBackStackEntry entry = navController.getCurrentBackStackEntry();
            if (entry != null) {
                NavDestination destination = entry.getDestination();
                NavOptions.Builder options = new NavOptions.Builder();
                options.setPopUpTo(destination.getId(), true);
                navController.navigate(destination.getId(), entry.getArguments(), options.build());
                return true;
            }
        }
        return false;
    }

    /**
     * Implemented by the activity to hear about main-host destination changes; this class always
     * passes R.id.content as the container.
     */
    public interface NavigationCallbacks {
        void onNavigate(int containerId, int destination);
    }
}
