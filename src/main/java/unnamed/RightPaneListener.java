/*
 * A DefaultListener that differs from its base only in the menu resource id it returns.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import net.syronix.metatrader5np.R;

/**
 * The header of the screen in the wide layout's right pane (the chart): its title and menu go to
 * the activity's toolbar, as a main screen's do; its buttons have a row of their own there.
 */
public class RightPaneListener extends DefaultListener {
    public RightPaneListener(Fragment fragment, PopupController popups) {
        super(fragment, popups);
    }

    @Override
    protected int menuId() {
        // This id keeps the right pane's menu items apart from those of the main screen.
        return R.id.main_menu_right;
    }
}
