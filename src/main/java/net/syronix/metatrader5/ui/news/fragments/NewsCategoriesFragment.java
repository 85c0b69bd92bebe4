/*
 * Shows the news categories screen with a favorites row and a categories row; a click sets the
 * view's favorites-only mode and then navigates to the news screen. While resumed, it listens for
 * event 12 and refreshes the view. Both resume and pause ask the terminal news to rebuild.
 */
package net.syronix.metatrader5.ui.news.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalNews;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.EventListener;
import unnamed.NewsCategoriesView;

/**
 * Fragment with list of categories
 */
public class NewsCategoriesFragment extends BaseToolbarFragment implements View.OnClickListener {
    /**
     * Categories
     */
    private NewsCategoriesView categoriesLayout = null;

    /**
     * News update listener
     */
    private EventListener newsUpdateListener = new EventListener() {
        @Override
        public void onEvent(int action, int id, Object data) {
            // The refresh is posted to the UI thread; if no activity is attached, the event is
            // dropped.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        categoriesLayout.refresh();
                    }
                });
            }
        }
    };

    /**
     * Constructor
     */
    public NewsCategoriesFragment() {
        super(2);
    }

    /**
     * On resume action
     */
    @Override
    public void onResume() {
        super.onResume();
        resetMainActivity();
        setTitle2(getString(R.string.categories));
        // Paired with the unsubscribe in onPause, so the listener acts only while the fragment is
        // resumed.
        Publisher.subscribe(12, newsUpdateListener);

        // news categories start over
        final TerminalNews news = Terminal.peekInstance();
        if (news != null) {
            // The view takes the terminal's favorites mode before the rebuild; without a terminal
            // the view is still refreshed in its current mode.
            categoriesLayout.setFavoritesOnly(news.newsNeedFavorites());
            news.newsRebuild();
        }
        // categoriesLayout is set in onCreateView, which runs before onResume.
        categoriesLayout.refresh();
    }

    /**
     * On pause action
     */
    @Override
    public void onPause() {
        super.onPause();
        Publisher.unsubscribe(12, newsUpdateListener);

        // news categories start over
        final TerminalNews news = Terminal.peekInstance();
        if (news != null)
            news.newsRebuild();
    }

    /**
     * Creating view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code; each row gets this fragment as its click listener only if the
        // view contains it.
        categoriesLayout = new NewsCategoriesView(getActivity());

        // favorite news
        final ViewGroup allNews = categoriesLayout.findViewById(R.id.layout_favorites);
        if (allNews != null)
            allNews.setOnClickListener(this);
        // news by categories
        final ViewGroup categories = categoriesLayout.findViewById(R.id.layout_categories);
        if (categories != null)
            categories.setOnClickListener(this);

        return categoriesLayout;
    }

    /**
     * Click action
     */
    @Override
    public void onClick(View view) {
        if (view == null)
            return;

        // Both rows open the same destination and differ only in the favorites-only flag set
        // first; other ids are ignored.
        switch (view.getId()) {
            case R.id.layout_categories:
                categoriesLayout.setFavoritesOnly(false);
                backHandler.navigate(R.id.content, R.id.nav_news, null);
                break;

            case R.id.layout_favorites:
                categoriesLayout.setFavoritesOnly(true);
                backHandler.navigate(R.id.content, R.id.nav_news, null);
                break;
        }
    }
}
