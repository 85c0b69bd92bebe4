package unnamed;

import android.view.Menu;
import android.view.MenuInflater;

/**
 * Shows a screen's title, subtitle and menu in the bar that hosts it; the gravity is a Gravity
 * value for the text.
 */
public interface HeaderListener {
    void createMenu(Menu menu, MenuInflater inflater);

    void setTitle(String title, int gravity);

    void setSubtitle(String subtitle, int gravity);
}
