/*
 * Fills the activity's toolbar for a fragment: createMenu rebuilds the button row from the menu on
 * each call, turning visible items with icons into buttons and gathering the rest in a PopupMenu
 * opened by a trailing more button. Title, subtitle and title colour go to fixed views in the
 * toolbar, and each is skipped when its view is missing or of the wrong type. Subclasses can pick
 * another row through menuId.
 */
package unnamed;

import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import net.syronix.metatrader5np.R;

/**
 * The header of a screen in the activity's toolbar: its title and subtitle, and its menu items
 * as buttons; items without an icon go to an overflow menu.
 */
public class DefaultListener extends AbstractMenuButton implements ScrollListener {

    public DefaultListener(Fragment fragment, PopupController popups) {
        super(fragment, android.R.drawable.list_selector_background);
    }

    @Override
    public void createMenu(Menu menu, MenuInflater inflater) {
        final View view = findView(menuId());
        if (!(view instanceof ViewGroup))
            return;
        final ViewGroup buttons = (ViewGroup) view;
        // Clearing first keeps repeated calls from stacking duplicate buttons.
        buttons.removeAllViews();
        final PopupMenu overflow = new PopupMenu(buttons.getContext(), buttons);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible())
                continue;
            // An item with an icon becomes its own button; the others are copied into the
            // overflow, and a copy's click dispatches the original item, so handlers always
            // receive the real item.
            if (item.getIcon() != null)
                addMenuButton(buttons.getContext(), buttons, item, item.getIcon(), item.getItemId(), v -> dispatchMenuItem(item));
            else
                overflow.getMenu().add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle())
                        .setOnMenuItemClickListener(copy -> { dispatchMenuItem(item); return true; });
        }
        // The more button is added last and only when at least one item went to the overflow, so a
        // menu of icon items only shows no extra button.
        if (overflow.getMenu().hasVisibleItems())
            addMenuButton(buttons.getContext(), buttons, null,
                    ContextCompat.getDrawable(buttons.getContext(), android.R.drawable.ic_menu_more),
                    View.NO_ID, v -> overflow.show());
    }

    /** The toolbar row this header's buttons go to. */
    protected int menuId() {
        return R.id.main_menu;
    }

    @Override
    public void setTitle(String title, int textSize) {
        setText(R.id.main_title, title, textSize);
    }

    @Override
    public void setSubtitle(String subtitle, int textSize) {
        setText(R.id.main_subtitle, subtitle, textSize);
    }

    public void setTitleColor(int colorRes) {
        final View title = findView(R.id.main_title);
        if (title instanceof TextView)
            ((TextView) title).setTextColor(ContextCompat.getColor(title.getContext(), colorRes));
    }

    /** An empty text hides its view. */
    private void setText(int id, String text, int textSize) {
        final View view = findView(id);
        if (!(view instanceof TextView))
            return;
        final TextView textView = (TextView) view;
        textView.setText(text);
        // Size is in scaled pixels, so it follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Null or empty text hides the view with GONE, collapsing its line: setSubtitle("", 12)
        // removes the subtitle line.
        textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
