/*
 * Declares the full routing contract on top of Navigator: navigating in a given container,
 * starting activities, popping to a destination, clearing the stack, and showing or dismissing
 * dialogs. The many default methods hold no logic of their own. Each forwards its arguments
 * unchanged to one abstract method, so an implementation writes only the abstract ones and every
 * alias follows them.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;

/**
 * The router the screens navigate through; NavigationController is the one implementation. The
 * callers name some operations in several ways: each such name leads to the one method here.
 */
public interface NavigationController2 extends Navigator {
    /**
     * Navigator's three-argument navigate has no default here, so an implementation must supply it
     * as well as this one.
     */
    void navigate(int container, int destination, Bundle args, NavOptions navOptions);

    void startActivity(Intent intent);

    NavBackStackEntry findEntry(int id);

    /** Goes back one step in the main container; the caller is not looked at. */
    boolean popBackStack(Object caller);

    boolean popBackStack(int destination, Boolean inclusive);

    void popAll();

    void dismissDialog(Class<?> fragmentClass);

    NavDestination currentEntry();

    void showDialog(DialogFragment dialogFragment);

    void ensureSetup();

    boolean navigateToCurrent();

    /**
     * This also satisfies Navigator.back(); back(), popBackStack() and navigateBack() all pass a
     * null caller.
     */
    default boolean back() { return popBackStack(null); }

    default boolean popBackStack() { return popBackStack(null); }

    default boolean back(Object caller) { return popBackStack(caller); }

    default boolean navigateBack() { return popBackStack(null); }

    default boolean navigateBack(Object caller) { return popBackStack(caller); }

    default boolean goBack(Object caller) { return popBackStack(caller); }

    default boolean close(Object caller) { return popBackStack(caller); }

    default boolean popFragment(Object caller) { return popBackStack(caller); }

    default boolean onTaskCompleted(Object caller) { return popBackStack(caller); }

    default boolean removeListener(Object caller) { return popBackStack(caller); }

    /**
     * navigateTo and putResult both pop back to destination, passing the boxed inclusive on as
     * given, null included.
     */
    default boolean navigateTo(int destination, Boolean inclusive) { return popBackStack(destination, inclusive); }

    default boolean putResult(int destination, Boolean inclusive) { return popBackStack(destination, inclusive); }

    default void navigateWithOptions(int container, int destination, Bundle args, NavOptions navOptions) {
        navigate(container, destination, args, navOptions);
    }

    default NavDestination getCurrentEntry() { return currentEntry(); }

    default NavDestination getCurrentDestination() { return currentEntry(); }

    /**
     * restoreState only runs ensureSetup; resetStack and reset below both clear the whole stack
     * through popAll.
     */
    default void restoreState() { ensureSetup(); }

    default void resetStack() { popAll(); }

    default void reset() { popAll(); }

    default void show(DialogFragment dialogFragment) { showDialog(dialogFragment); }

    default void dismiss(Class<?> fragmentClass) { dismissDialog(fragmentClass); }
}
