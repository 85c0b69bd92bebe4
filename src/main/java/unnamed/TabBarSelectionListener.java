/*
 * Click listener for a TabBar's tabs: the clicked view's child index picks a destination id from
 * the array, which opens in the content_bottom container.
 */
package unnamed;

import android.view.View;

import net.syronix.metatrader5.ui.common.TabBar;
import net.syronix.metatrader5np.R;

/**
 * The wide layout's bottom tab bar: the tab at each position opens its destination in the bottom
 * container.
 */
public class TabBarSelectionListener implements View.OnClickListener {
    private final TabBar tabBar;
    private final NavigationController2 navigation;
    private final int[] destinations;

    public TabBarSelectionListener(TabBar tabBar, NavigationController2 navigation, int[] destinations) {
        this.tabBar = tabBar;
        this.navigation = navigation;
        this.destinations = destinations;
    }

    @Override
    public void onClick(View tab) {
        // The index is the view's place among the bar's children, so destinations must list ids in
        // tab order; a view not in the bar gives -1 and is ignored, as is any tab past the array's
        // end.
        int position = tabBar.indexOfChild(tab);
        if (position >= 0 && position < destinations.length)
            navigation.navigate(R.id.content_bottom, destinations[position], null);
    }
}
