/*
 * Keeps a bottom navigation bar in step with the app's navigation. It maps each bar menu item to a
 * navigation destination id and back, and checks the matching item when a destination becomes
 * current. It also shows or hides the bar. On tablets the visibility methods do nothing. On other
 * devices landscape hides the bar, and hideBottomBar sets a flag that stops a later turn to
 * portrait from showing the bar until showBottomBar clears it. The stored selection listener is
 * put back after each selection made from code.
 */
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Menu;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import net.syronix.metatrader5np.R;

public class BottomBarController {
    private final BottomNavigationView bottomBar;
    /**
     * Kept so selectItem can detach and reattach the same listener around a selection made from
     * code.
     */
    private NavigationBarView.OnItemSelectedListener itemSelectedListener;
    /**
     * Set by hideBottomBar and cleared by showBottomBar; while it is true, onConfigurationChanged
     * leaves the bar hidden in portrait.
     */
    private boolean hiddenByOrientation;

    public BottomBarController(BottomNavigationView bottomBar) {
        this.bottomBar = bottomBar;
    }

    /**
     * Applies to group 0 with exclusive checking; with checkable false no item shows as checked,
     * which is how the bar shows a destination that has no item.
     */
    private void setItemsCheckable(boolean checkable) {
        Menu menu = bottomBar.getMenu();
        menu.setGroupCheckable(0, checkable, true);
    }

    /**
     * Throws IllegalArgumentException for any id other than the five bar items, so callers may
     * pass only ids from the bar's own menu.
     */
    public int toNavigationId(int menuItemId) {
        switch (menuItemId) {
            case R.id.bottom_bar_trade:
                return R.id.nav_trade;
            case R.id.bottom_bar_quotes:
                return R.id.nav_quotes;
            case R.id.bottom_bar_chart:
                return R.id.nav_chart;
            case R.id.bottom_bar_history:
                return R.id.nav_history;
            case R.id.bottom_bar_chat:
                return R.id.nav_chat_dialogs_mt5;
            default:
                throw new IllegalArgumentException("Unsupported menuItemId");
        }
    }

    /**
     * Reverse of toNavigationId, but a destination with no bar item gives null instead of an
     * exception; selectItem relies on that null to clear the check.
     */
    public Integer toBottomBarId(int navigationId) {
        switch (navigationId) {
            case R.id.nav_trade:
                return R.id.bottom_bar_trade;
            case R.id.nav_quotes:
                return R.id.bottom_bar_quotes;
            case R.id.nav_chart:
                return R.id.bottom_bar_chart;
            case R.id.nav_history:
                return R.id.bottom_bar_history;
            case R.id.nav_chat_dialogs_mt5:
                return R.id.bottom_bar_chat;
            default:
                return null;
        }
    }

    public void hideBottomBar() {
        if (!DeviceUtils.isTablet() && bottomBar != null) {
            bottomBar.setVisibility(View.GONE);
            hiddenByOrientation = true;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (DeviceUtils.isTablet() || newConfig == null) {
            return;
        }

        // Orientations other than portrait and landscape, such as an undefined one, leave
        // visibility as it is.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (!hiddenByOrientation) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                bottomBar.setVisibility(View.GONE);
                break;
        }
    }

    public void setItemSelectedListener(NavigationBarView.OnItemSelectedListener listener) {
        itemSelectedListener = listener;
        bottomBar.setOnItemSelectedListener(itemSelectedListener);
    }

    /**
     * A null id, or one with no bar item, makes the items uncheckable so no tab appears selected.
     */
    public void selectItem(Integer navigationId) {
        if (navigationId == null) {
            setItemsCheckable(false);
        } else {
            Integer menuItemId = toBottomBarId(navigationId);
            if (menuItemId != null) {
                setItemsCheckable(true);
                // Detaching the listener around setSelectedItemId keeps the selection from firing
                // the listener and starting another navigation to the same place.
                bottomBar.setOnItemSelectedListener(null);
                bottomBar.setSelectedItemId(menuItemId);
                bottomBar.setOnItemSelectedListener(itemSelectedListener);
            } else {
                setItemsCheckable(false);
            }
        }
    }

    public void setChatBadge(int counter) {
        BadgeDrawable badge = bottomBar.getOrCreateBadge(R.id.bottom_bar_chat);
        badge.setBadgeTextColor(ContextCompat.getColor(bottomBar.getContext(), R.color.text_numeric));
        // A counter of 0 hides the badge, but the number is still stored; any other value,
        // negative included, shows it.
        badge.setVisible(counter != 0);
        badge.setNumber(counter);
    }

    public void showBottomBar(Resources resources) {
        if (DeviceUtils.isTablet()) {
            return;
        }

        // In landscape the bar stays gone and only the flag is cleared, so the next turn to
        // portrait shows it through onConfigurationChanged.
        if (resources != null && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hiddenByOrientation = false;
            return;
        }

        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
            hiddenByOrientation = false;
        }
    }
}
