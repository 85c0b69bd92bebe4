/*
 * One popup list serves all three history tabs. setTab picks the mode table, with orders using
 * ORDER_MODES, and that table drives the row count, the labels and the mode a pick applies. Each
 * row reads the terminal's current sort, so the arrow shows the active mode. A pick asks the
 * terminal to sort. Only when the terminal accepts does it write the two settings and run the
 * callback.
 */
package unnamed;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Settings;

/**
 * The sort modes of a history tab (0 positions, 1 deals, 2 orders) in a popup list; the mode in
 * use carries an arrow for its direction. A pick sorts the tab by that mode, flipping the
 * direction as the trade list's sort does, keeps the choice under "History.Sort.<tab>" and
 * ".Direction" (the terminal restores them at its start) and tells the sort changed.
 */
public class HistorySortMenu extends BaseAdapter {
    /**
     * Indexed by tab, so a tab outside 0 to 2 fails with an index error when a pick is saved.
     */
    private static final String[] KEYS = {"History.Sort.Positions", "History.Sort.Deals", "History.Sort.Orders"};
    // mode and title, for positions and deals; the modes are the trade list's (1 ticket, 2 time,
    // 3 type, 4 volume, 5 symbol, 6 price, 13 profit)
    private static final int[] MODES = {2, R.string.time, 5, R.string.symbol, 1, R.string.ticket, 3, R.string.type,
            4, R.string.volume_trade, 6, R.string.price, 13, R.string.profit_trade};
    // orders have their state (14) in place of the profit
    private static final int[] ORDER_MODES = {2, R.string.time, 5, R.string.symbol, 1, R.string.ticket, 3, R.string.type,
            4, R.string.volume_trade, 6, R.string.price, 14, R.string.state};

    private final Activity activity;
    private final ListPopup popup;
    private int tab;
    private Runnable onSortChanged;

    public HistorySortMenu(Activity activity) {
        this.activity = activity;
        popup = new ListPopup(activity);
        popup.setAdapter(this);
        popup.setListener(this::onModeSelected);
    }

    /**
     * Rows are read as pairs: an even index holds the mode and the next holds its title. Seven
     * pairs give seven rows.
     */
    private int[] modes() {
        return tab == 2 ? ORDER_MODES : MODES;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public void setOnSortChanged(Runnable listener) {
        onSortChanged = listener;
    }

    public void show(View anchor) {
        popup.showAsDropDown(anchor);
    }

    private void onModeSelected(int position) {
        final TerminalTrade terminal = Terminal.peekInstance();
        if (terminal == null)
            return;
        // Example: row 2 reads index 4, so mode 1 (ticket) for every tab.
        final int mode = modes()[position * 2];
        // The new direction is always the opposite of the tab's current one, even when a different
        // mode is picked. If the tab is descending (true), any pick sorts ascending.
        final boolean descending = !terminal.tradeHistorySortDirection(tab);
        // A refused sort leaves the settings and the listener untouched, so what is stored always
        // matches a sort the terminal accepted.
        if (!terminal.tradeHistorySort(tab, mode, descending))
            return;
        // The direction is stored under the mode key plus ".Direction". Example:
        // "History.Sort.Deals.Direction" for tab 1.
        Settings.setInt(KEYS[tab], mode);
        Settings.setBoolean(KEYS[tab] + ".Direction", descending);
        if (onSortChanged != null)
            onSortChanged.run();
    }

    @Override
    public int getCount() {
        // 14 entries in either table, so 7 rows.
        return modes().length / 2;
    }

    @Override
    public Object getItem(int position) {
        return modes()[position * 2];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; otherwise a new one is built.
        final TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
        final int padding = (int) DeviceUtils.dpToPx(12);
        // The right padding is three times the rest, 36 dp against 12 dp, leaving room for the
        // arrow.
        view.setPadding(padding, padding, padding * 3, padding);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        String text = activity.getString(modes()[position * 2 + 1]);
        final TerminalTrade terminal = Terminal.peekInstance();
        // Only the row whose mode matches the terminal's current mode gets an arrow: ▼ when the
        // direction flag is true and ▲ when it is false. With no terminal, no row gets one.
        if (terminal != null && terminal.tradeHistorySortMode(tab) == modes()[position * 2])
            text += terminal.tradeHistorySortDirection(tab) ? " \u25BC" : " \u25B2";
        view.setText(text);
        return view;
    }
}
