/*
 * Launches the app and drives its NavigationController, taken from the activity's Hilt component.
 * Navigating the main container to a destination already on its back stack returns to that entry
 * instead of adding a second one. Navigating in the dialog container shows the destination in a
 * JetpackDialog with its own nav host.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dagger.hilt.internal.GeneratedComponentManager;

import net.syronix.metatrader5.AppComponent;
import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5.ui.accounts.fragments.AccountDetailsFragment;
import net.syronix.metatrader5.ui.dialogs.JetpackDialog;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class NavigationControllerTest extends AppTest {
    private FragmentActivity activity;
    private NavigationController navigation;

    @Before
    public void setUp() {
        activity = (FragmentActivity) StartApp.launch();
        // The Hilt-generated activity hands out its component, which is cast to AppComponent to
        // read its navigation field.
        navigation = ((AppComponent) ((GeneratedComponentManager<?>) activity).generatedComponent()).navigation;
    }

    private Fragment mainHost() {
        // R.id.content holds the main NavHostFragment, whose child manager also holds the dialogs.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The destinations on the main container's back stack, its graph left out. */
    private List<Integer> stack() {
        final List<Integer> ids = new ArrayList<>();
        // The back stack also holds NavGraph entries besides screens; only the screens are kept.
        for (NavBackStackEntry entry : NavHostFragment.findNavController(mainHost()).getCurrentBackStack().getValue())
            if (!(entry.getDestination() instanceof NavGraph))
                ids.add(entry.getDestination().getId());
        return ids;
    }

    private void navigate(int container, int destination) {
        navigation.navigate(container, destination, null);
        // Idling lets any work that navigation posted to the main looper finish before the stack
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNavigationItemAlreadyOnTheStackIsNotStackedTwice() {
        navigate(R.id.content, R.id.nav_accounts);
        navigate(R.id.content, R.id.nav_account_details);
        navigate(R.id.content, R.id.nav_accounts);
        // accounts, details, accounts leaves quotes and accounts: the second visit to accounts
        // removes details above it instead of stacking accounts again.
        assertEquals(List.of(R.id.nav_quotes, R.id.nav_accounts), stack());

        navigation.back();
        shadowOf(Looper.getMainLooper()).idle();
        // back pops accounts, leaving quotes at the bottom.
        assertEquals(List.of(R.id.nav_quotes), stack());
    }

    @Test
    public void theDialogContainerShowsItsScreenInAJetpackDialog() {
        navigate(R.id.content_dialog, R.id.nav_account_details);

        JetpackDialog dialog = null;
        for (Fragment fragment : mainHost().getChildFragmentManager().getFragments())
            if (fragment instanceof JetpackDialog)
                dialog = (JetpackDialog) fragment;
        // The dialog is a child of the main host and is already showing after a single idle.
        assertTrue(dialog.getDialog().isShowing());
        // The dialog has its own NavHostFragment, nav_host, whose controller is separate from the
        // main one and sits on the requested destination.
        final NavController inner = ((NavHostFragment) dialog.getChildFragmentManager().findFragmentById(R.id.nav_host)).getNavController();
        assertEquals(R.id.nav_account_details, inner.getCurrentDestination().getId());
        // The primary navigation fragment of the inner host is the screen it currently shows.
        final Fragment screen = dialog.getChildFragmentManager().findFragmentById(R.id.nav_host).getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(screen instanceof AccountDetailsFragment);
    }
}
