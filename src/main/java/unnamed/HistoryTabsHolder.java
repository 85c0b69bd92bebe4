/*
 * Finds the tab bar in the holder's view once in findViews, and selectTab then marks the given
 * index on it.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import net.syronix.metatrader5.ui.common.TabBar;
import net.syronix.metatrader5np.R;

/**
 * The history screen's tabs (0 positions, 1 deals, 2 orders), kept in step with the tab shown.
 */
public class HistoryTabsHolder extends BaseViewHolder {
    private TabBar tabs;

    public HistoryTabsHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    protected int getLayoutId() {
        return R.id.record_history_tabs;
    }

    @Override
    protected void findViews() {
        tabs = (TabBar) findView(R.id.record_history_tabs);
    }

    public void selectTab(int tab) {
        // Ignored when findViews found no tab bar, so calling it before the views exist does
        // nothing.
        if (tabs != null)
            tabs.setSelected(tab);
    }
}
