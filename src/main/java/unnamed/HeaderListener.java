/*
 * Callbacks through which a hosted screen passes its menu, title and subtitle to the bar; title
 * and subtitle each carry their own text size, so the two can differ.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;

/**
 * Shows a screen's title, subtitle and menu in the bar that hosts it. The int is the text size in
 * sp: 17 for a title alone, 13 beside a subtitle.
 */
public interface HeaderListener {
    void createMenu(Menu menu, MenuInflater inflater);

    void setTitle(String title, int textSize);

    void setSubtitle(String subtitle, int textSize);
}
