/*
 * Implements ActionMode on the toolbar's button row: the constructor builds a MenuBuilder, lets
 * the callback create and prepare it, and if accepted finds the main_menu row. Showing items is
 * posted, so the row's own buttons exist when showItems sets them aside and replaces them with the
 * mode's visible items. invalidate re-prepares and redraws; finish restores the saved buttons once
 * and calls onDestroyActionMode. Title and subtitle are mirrored onto the ActionBar when one was
 * given.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuBuilder;

import net.syronix.metatrader5np.R;

/**
 * An action mode kept by the activity itself: its title goes to the action bar while it lasts, its
 * menu is built and prepared by the callback when it starts, and the callback is told when it ends.
 * The app's toolbar is no action bar: while the mode lasts, its items stand in the toolbar's menu
 * bar (once the screen that started it has built its own menu), and the bar's buttons come back
 * when it ends.
 */
public class CustomActionMode extends ActionMode {
    private final Context context;
    private final ActionBar actionBar;
    private final Callback callback;
    private final MenuBuilder menu;
    private CharSequence title;
    private CharSequence subtitle;
    private View customView;
    private boolean finished;
    private ViewGroup bar;
    private final List<View> barButtons = new ArrayList<>();

    public CustomActionMode(Context context, ActionBar actionBar, Callback callback) {
        this.context = context;
        this.actionBar = actionBar;
        this.callback = callback;
        this.menu = new MenuBuilder(context);
        // If the callback is null or declines by returning false, no menu is prepared and no row
        // is taken over, so finish only marks the mode finished.
        if (callback != null && callback.onCreateActionMode(this, menu)) {
            callback.onPrepareActionMode(this, menu);
            final View view = context instanceof Activity ? ((Activity) context).findViewById(R.id.main_menu) : null;
            if (view instanceof ViewGroup) {
                bar = (ViewGroup) view;
                // Posting defers the swap until after the current message, letting the starting
                // screen fill the row with its own buttons first.
                bar.post(this::showItems);
            }
        }
    }

    private void showItems() {
        // Guards a posted run that arrives after finish, and modes that never found the row.
        if (finished || bar == null)
            return;
        // The row's buttons are saved only on the first run; otherwise a later run from invalidate
        // would save the mode's own buttons as the originals.
        if (barButtons.isEmpty())
            for (int i = 0; i < bar.getChildCount(); i++)
                barButtons.add(bar.getChildAt(i));
        bar.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            // Hidden items are skipped; each button routes its click to onActionItemClicked with
            // its own item.
            if (item.isVisible())
                AbstractMenuButton.createButton(context, bar, item, item.getIcon(), item.getItemId(),
                        v -> callback.onActionItemClicked(this, item), android.R.drawable.list_selector_background);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (actionBar != null)
            actionBar.setTitle(title);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        if (actionBar != null)
            actionBar.setSubtitle(subtitle);
    }

    @Override
    public void setSubtitle(int resId) {
        setSubtitle(context.getString(resId));
    }

    @Override
    public void setCustomView(View view) {
        customView = view;
    }

    @Override
    public void invalidate() {
        // Re-runs onPrepareActionMode so item visibility can change, then rebuilds the row from
        // the updated menu.
        if (callback != null)
            callback.onPrepareActionMode(this, menu);
        showItems();
    }

    @Override
    public void finish() {
        // Repeated finish calls do nothing, so the buttons are restored and the callback told only
        // once.
        if (finished)
            return;
        finished = true;
        if (bar != null) {
            bar.removeAllViews();
            // The saved views are re-added in their original order.
            for (View button : barButtons)
                bar.addView(button);
        }
        if (callback != null)
            callback.onDestroyActionMode(this);
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public CharSequence getSubtitle() {
        return subtitle;
    }

    @Override
    public View getCustomView() {
        return customView;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater on each call, bound to the mode's context.
        return new MenuInflater(context);
    }
}
