/*
 * Forwards each selected tab, together with the view given at construction, to SearchResultsView's
 * static dispatchTabSelected; unselect and reselect do nothing through the inherited defaults.
 */
package unnamed;

import com.google.android.material.tabs.TabLayout;

/**
 * Hands the chosen filter tab to the search panel.
 */
public final class TabListenerAdapter implements TabLayoutListener {
    private final SearchResultsView view;

    public TabListenerAdapter(SearchResultsView view) {
        this.view = view;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        SearchResultsView.dispatchTabSelected(view, tab);
    }
}
