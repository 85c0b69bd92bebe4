/*
 * Offers the trade list's sort modes as popup rows and keeps the chosen mode and direction in
 * Settings. getCount is zero for every list type but 3, so other lists get an empty menu. getView
 * builds plain TextViews in code and marks the mode read from Settings with a down arrow when
 * descending, an up arrow otherwise. setSort writes both keys and then redraws, so the arrow moves
 * at once.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.syronix.metatrader5np.R;
import net.syronix.tools.Settings;

/**
 * The sort modes of the trade list (listType 3, the open trades), for a ListPopup: the mode in
 * use carries an arrow for its direction. The choice is kept under "Trade.SortMode" and
 * "Trade.SortDirection", which the wide table's header sorts by too.
 */
public class SortAdapter extends BaseAdapter {
    /**
     * One menu row: the mode number stored under Trade.SortMode and the string resource of its
     * label.
     */
    public static class SortItem {
        public final int mode;
        final int title;

        SortItem(int mode, int title) {
            this.mode = mode;
            this.title = title;
        }
    }

    // the modes TradeListAdapter.setSortMode knows, in the order of the table's columns
    private static final SortItem[] TRADE_MODES = {
            new SortItem(5, R.string.symbol), new SortItem(1, R.string.ticket), new SortItem(2, R.string.time),
            new SortItem(3, R.string.type), new SortItem(4, R.string.volume_trade), new SortItem(6, R.string.open_price),
            new SortItem(7, R.string.sl_trade), new SortItem(8, R.string.tp_trade), new SortItem(9, R.string.current_price),
            new SortItem(12, R.string.swap_trade), new SortItem(13, R.string.profit_trade)
    };

    private final Context context;
    private final int listType;

    public SortAdapter(Context context, int listType) {
        this.context = context;
        this.listType = listType;
    }

    public int getSortMode() {
        // Mode 2, the time row, is used until a choice is saved.
        return Settings.getInt("Trade.SortMode", 2);
    }

    public boolean getSortDirection() {
        // false, ascending, is the default; true means descending and shows the down arrow.
        return Settings.getBoolean("Trade.SortDirection", false);
    }

    public void setSort(int mode, boolean descending) {
        Settings.setInt("Trade.SortMode", mode);
        Settings.setBoolean("Trade.SortDirection", descending);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Only listType 3 has modes; any other type shows an empty list.
        return listType == 3 ? TRADE_MODES.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < getCount() ? TRADE_MODES[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12dp on each side, with the right side tripled to 36dp.
        final int padding = (int) DeviceUtils.dpToPx(12);
        view.setPadding(padding, padding, padding * 3, padding);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        final SortItem item = TRADE_MODES[position];
        String text = context.getString(item.title);
        // Only the saved mode's row gets an arrow; for example, with mode 9 saved and descending
        // true, the current_price row shows its label followed by ▼.
        if (item.mode == getSortMode())
            text += getSortDirection() ? " \u25BC" : " \u25B2";
        view.setText(text);
        return view;
    }
}
