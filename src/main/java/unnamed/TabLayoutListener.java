/*
 * Gives empty defaults for unselect and reselect, so implementers write only onTabSelected.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;

/**
 * A tab listener that only hears the chosen tab.
 */
public interface TabLayoutListener extends TabLayout.OnTabSelectedListener {
    @Override
    default void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    default void onTabReselected(TabLayout.Tab tab) {
    }
}
