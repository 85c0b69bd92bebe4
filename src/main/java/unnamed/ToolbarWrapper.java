/*
 * Builds one ScrollListener per screen that copies that screen's menu, title and subtitle onto one
 * shared Toolbar. Every header writes to the same toolbar, so the last screen to call createMenu
 * owns the items and the click listener. The text size arguments are ignored.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

/**
 * A dialog's toolbar as the header of the screens the dialog hosts.
 */
public class ToolbarWrapper {
    private final Toolbar toolbar;

    public ToolbarWrapper(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    /** The header of one screen: its title and subtitle show on the toolbar, and its menu items,
     *  whose clicks go back to that screen. */
    public ScrollListener headerFor(final Fragment fragment) {
        return new ScrollListener() {
            @Override
            public void createMenu(Menu menu, MenuInflater inflater) {
                final Menu bar = toolbar.getMenu();
                // Cleared first so the items of the screen shown before don't remain.
                bar.clear();
                for (int i = 0; i < menu.size(); i++) {
                    final MenuItem item = menu.getItem(i);
                    // Only visible items are copied, each as a new item keeping group, id, order,
                    // title, icon and enabled state; submenus and check states are not carried
                    // over.
                    if (item.isVisible())
                        bar.add(item.getGroupId(), item.getItemId(), item.getOrder(), item.getTitle())
                                .setIcon(item.getIcon())
                                .setEnabled(item.isEnabled())
                                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                }
                // The copies keep the source ids, so the screen's onOptionsItemSelected matches a
                // click as if it came from its own menu.
                toolbar.setOnMenuItemClickListener(fragment::onOptionsItemSelected);
            }

            @Override
            public void setTitle(String title, int textSize) {
                toolbar.setTitle(title);
            }

            @Override
            public void setSubtitle(String subtitle, int textSize) {
                toolbar.setSubtitle(subtitle);
            }
        };
    }
}
