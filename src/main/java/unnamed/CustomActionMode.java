package unnamed;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuBuilder;

/**
 * An action mode kept by the activity itself: its title goes to the action bar while it lasts, its
 * menu is built and prepared by the callback when it starts, and the callback is told when it ends.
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

    public CustomActionMode(Context context, ActionBar actionBar, Callback callback) {
        this.context = context;
        this.actionBar = actionBar;
        this.callback = callback;
        this.menu = new MenuBuilder(context);
        if (callback != null && callback.onCreateActionMode(this, menu))
            callback.onPrepareActionMode(this, menu);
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
        if (callback != null)
            callback.onPrepareActionMode(this, menu);
    }

    @Override
    public void finish() {
        if (finished)
            return;
        finished = true;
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
        return new MenuInflater(context);
    }
}
