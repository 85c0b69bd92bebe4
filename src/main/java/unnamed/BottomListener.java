/*
 * Implements ScrollListener with empty methods, so a fragment in the bottom pane adds no menu
 * items and sets no title or subtitle; the fragment argument is not kept.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;

import androidx.fragment.app.Fragment;

/**
 * The header of a screen in the wide layout's bottom pane: the pane's tab bar names the screen, so
 * its title, subtitle and menu are not shown.
 */
public class BottomListener implements ScrollListener {
    public BottomListener(Fragment fragment) {
    }

    @Override
    public void createMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void setTitle(String title, int textSize) {
    }

    @Override
    public void setSubtitle(String subtitle, int textSize) {
    }
}
