package unnamed;

import androidx.fragment.app.Fragment;

/**
 * The header of the screen in the wide layout's right pane (the chart): its title and menu go to
 * the activity's toolbar, as a main screen's do.
 */
public class RightPaneListener extends DefaultListener {
    public RightPaneListener(Fragment fragment, PopupController popups) {
        super(fragment, popups);
    }
}
