/*
 * Wraps a Toolbar already in the given layout and configures it through chainable setters that
 * each return this. The constructor looks the view up by id and shows it, so the layout must
 * contain that id; every later call only changes that one Toolbar.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * The chat screen's own bar (the light layout): the chat's avatar, title and subtitle, a back
 * button, and a title that opens the chat's info.
 */
public class ChatToolbar {
    public enum State {
        VISIBLE,
        HIDDEN
    }

    private final Toolbar toolbar;

    public ChatToolbar(Context context, Activity activity, View root, int toolbarId) {
        toolbar = root.findViewById(toolbarId);
        toolbar.setVisibility(View.VISIBLE);
    }

    public ChatToolbar setIcon(Drawable icon) {
        toolbar.setLogo(icon);
        return this;
    }

    public ChatToolbar setTitle(String title) {
        toolbar.setTitle(title);
        return this;
    }

    public ChatToolbar setSubtitle(String subtitle) {
        toolbar.setSubtitle(subtitle);
        return this;
    }

    /**
     * Setting the listener also installs the back icon, so calling hideBackButton afterwards
     * removes the icon while the click listener stays attached.
     */
    public ChatToolbar setOnBackListener(Runnable listener) {
        toolbar.setNavigationIcon(IconRes.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(v -> listener.run());
        return this;
    }

    public ChatToolbar setOnTitleClickListener(Runnable listener) {
        // The listener sits on the whole Toolbar, so a tap anywhere on it that no child consumes
        // runs it, not only a tap on the title.
        toolbar.setOnClickListener(v -> listener.run());
        return this;
    }

    public void hideBackButton() {
        toolbar.setNavigationIcon(null);
    }

    public void setState(State state) {
        // HIDDEN uses GONE, so the bar frees its space in the layout; any other state shows it.
        toolbar.setVisibility(state == State.HIDDEN ? View.GONE : View.VISIBLE);
    }
}
