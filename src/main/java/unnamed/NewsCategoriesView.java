/*
 * Shows the terminal's news filter and pushes each change straight into the terminal's news state.
 * setFavoritesOnly records the mode and tells the terminal, but does not redraw. refresh then
 * marks the active row, fills both counts and rebuilds one check box per category. Each box
 * toggles its category in the terminal by index and updates the categories count at once.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalNews;
import net.syronix.metatrader5.types.NewsCategory;
import net.syronix.metatrader5np.R;

/**
 * The news filter: the favourites row and the categories row (each opens the news list in that
 * mode, the one in use marked), and a check box per category that shows or hides its news.
 */
public class NewsCategoriesView extends FrameLayout {
    /**
     * Local copy of the mode; refresh reads it only to mark the active row.
     */
    private boolean favoritesOnly;

    public NewsCategoriesView(Context context) {
        super(context);
        inflate(context, R.layout.control_news_categories, this);
    }

    /**
     * Call refresh afterwards to show the change; with no terminal, only the local mode changes.
     */
    public void setFavoritesOnly(boolean favoritesOnly) {
        this.favoritesOnly = favoritesOnly;
        final TerminalNews news = Terminal.peekInstance();
        if (news != null)
            news.newsShowFavorites(favoritesOnly);
    }

    /** Reads the categories and the counts from the terminal again. */
    public void refresh() {
        final TerminalNews news = Terminal.peekInstance();
        final ViewGroup list = findViewById(R.id.categories_list);
        // Marked before the terminal check, so the rows match the mode even when there is no
        // terminal.
        findViewById(R.id.layout_favorites).setActivated(favoritesOnly);
        findViewById(R.id.layout_categories).setActivated(!favoritesOnly);
        // Cleared first so that repeated refreshes never stack duplicate boxes; with no terminal
        // the list stays empty and the counts keep their old text.
        list.removeAllViews();
        if (news == null)
            return;
        ((TextView) findViewById(R.id.favorites_count)).setText(String.valueOf(news.newsFavoritesCount()));
        ((TextView) findViewById(R.id.categories_count)).setText(String.valueOf(news.newsByCategoriesCount()));
        for (int i = 0; i < news.newsGetCategoriesCount(); i++) {
            final NewsCategory category = news.newsGetCategory(i);
            // A null category gets no box, but the loop index still counts it, so later boxes keep
            // their terminal index.
            if (category == null)
                continue;
            final int index = i;
            final CheckBox box = new CheckBox(getContext());
            box.setText(getContext().getString(R.string.news_category_count, category.name, category.count));
            // Checked before the listener is attached, so setting the initial state does not
            // toggle the category.
            box.setChecked(category.isVisible);
            box.setOnCheckedChangeListener((view, checked) -> {
                // Toggles rather than sets, so the box and the terminal must agree; it uses the
                // terminal instance captured during this refresh.
                news.newsToggleCategory(index);
                ((TextView) findViewById(R.id.categories_count)).setText(String.valueOf(news.newsByCategoriesCount()));
            });
            list.addView(box);
        }
    }
}
