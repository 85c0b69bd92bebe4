/*
 * Feeds the trade list with open positions, collateral assets and pending orders from the
 * terminal, mapping list indices to items, titles and separators. loadTrades refills the three
 * lists, moves positions whose symbol is collateral into assets, sorts and notifies. updateTrades
 * refreshes items in place and reports changed indices to a weakly held listener. On tablets,
 * items are TradeItemRowView rows under a sortable header row; on phones they are inflated record
 * layouts under section titles, with expand state remembered per item. Header clicks map a column
 * to a sort mode, store it in Settings and rebuild comparators through setSortMode. dataSource is
 * handed these same list objects, which are only cleared and refilled, never reassigned.
 */
package net.syronix.metatrader5.ui.trade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.ui.trade.widgets.TradeTableRowView;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Settings;

import unnamed.DeviceUtils;
import unnamed.OrdersSeparatorView;
import unnamed.PositionsSeparatorView;
import unnamed.TerminalGuard;

public class TradeListAdapter extends BaseAdapter implements TradeTableRowView.OnCellClickListener {
    /**
     * Held weakly, so getHostContext returns null once the context is collected.
     */
    private final WeakReference<Context> contextRef;
    private WeakReference<ItemChangeListener> listener;
    private PositionsSeparatorView positionsSeparator;
    private PositionsSeparatorView ordersSeparator;
    /**
     * Stays -1 until onCellClick records a click.
     */
    private int clickedRow = -1;
    private int clickedColumn = 0;
    /**
     * Holds a sort-mode value from SORT_COLUMNS, not a column index; the initial 0 matches no
     * mode, so no header indicator is set.
     */
    private int sortColumn = 0;
    private boolean sortDescending = false;

    /**
     * Null until setSortMode receives a known mode; applySort skips a null comparator.
     */
    private Comparator<TradePosition> positionComparator = null;
    private Comparator<TradeOrder> orderComparator = null;
    private List<TradeOrder> orders = new ArrayList<>();
    private List<TradePosition> positions = new ArrayList<>();
    private List<TradePosition> assets = new ArrayList<>();
    // expand state cache
    private Map<ItemKey, Boolean> expandedStates = new HashMap<>();

    // maps the table column index to the sort mode
    private static final int[] SORT_COLUMNS = { 5, 1, 2, 3, 4, 6, 7, 8, 9, 12, 13 };

    /**
     * Column layout shared by the header row and the item rows; subclasses supply cell text and
     * may override colors.
     */
    public static abstract class BaseColumnAdapter extends TradeTableRowView.TradeRowConfig {
        /**
         * Eleven columns in the same order as the header titles and TradeItemRowView's cellTexts;
         * the time column is half again as wide.
         */
        protected static final float[] COLUMN_WEIGHTS = {
                /* 0 */ 1,
                /* 1 */ 1,
                /* 2 */ 1.5f,
                /* 3 */ 1,
                /* 4 */ 1,
                /* 5 */ 1,
                /* 6 */ 1,
                /* 7 */ 1,
                /* 8 */ 1,
                /* 9 */ 1,
                /* 10 */ 1
        };

        private final Context context;

        public BaseColumnAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getColumnCount() {
            return COLUMN_WEIGHTS.length;
        }

        @Override
        public float getColumnWeight(int col) {
            return COLUMN_WEIGHTS[col];
        }

        @Override
        public int getCellGravity(int col) {
            // 3 - left, 5 - right
            return (col == 0) || (col == 1) ? 3 : 5;
        }

        @Override
        public void getColumnPadding(int col, int[] geo) {
            // Column 0 gets 10 in geo[0]; the last column and column 2 get 16 in geo[1]; the other
            // middle columns get 4; column 1 gets none.
            if (col == 0) {
                geo[0] = 10;
                geo[1] = 0;
            } else if (col == 1) {
                geo[0] = 0;
                geo[1] = 0;
            } else if (col == COLUMN_WEIGHTS.length - 1) {
                geo[0] = 0;
                geo[1] = 16;
            } else {
                geo[0] = 0;
                geo[1] = (col != 2) ? 4 : 16;
            }
        }

        @Override
        public boolean isColumnVisible(int col) {
            // On narrow screens the ticket (1) and swap (9) columns are hidden.
            return DeviceUtils.isWideScreen(context) || (!(col == 1 || col == 9));
        }
    }

    /**
     * 1 marks the SL and TP columns, 2 the last column (profit or order state), and 0 the rest.
     */
    public int getColumnType(int col) {
        if (col == 6 || col == 7) {
            return 1;
        } else if (col == BaseColumnAdapter.COLUMN_WEIGHTS.length - 1) {
            return 2;
        }
        return 0;
    }

    protected Context getHostContext() {
        return contextRef.get();
    }

    /**
     * The sign is flipped here when sorting descending, so comparators never need reversing; e.g.
     * 5 vs 3 gives 1 ascending and -1 descending.
     */
    private int compareLongs(long value1, long value2) {
        return (value1 > value2) ? (sortDescending ? -1 : 1)
                : (value1 < value2) ? (sortDescending ? 1 : -1) : 0;
    }

    private int compareDoubles(double value1, double value2) {
        return (value1 > value2) ? (sortDescending ? -1 : 1)
                : (value1 < value2) ? (sortDescending ? 1 : -1) : 0;
    }

    private int compareStrings(String value1, String value2) {
        return sortDescending ? value2.compareTo(value1) : value1.compareTo(value2);
    }

    private boolean isExpanded(int type, long id) {
        Boolean expanded = expandedStates.get(new ItemKey(type, id));
        // A missing key counts as collapsed.
        return expanded != null && expanded;
    }

    private final TradeItemSource dataSource;


    public TradeListAdapter(Context context) {
        contextRef = new WeakReference<>(context);

        // Tablets use a flat item source; phones use a sectioned one that needs localized strings
        // for section titles.
        if (DeviceUtils.isTablet()) {
            dataSource = new TradeItemAdapter(positions, assets, orders);
        } else {
            ContextStrings strings = new ContextStrings(context);
            dataSource = new SectionedTradeItemAdapter(strings, positions, assets, orders);
        }
    }

    private View setupTableRow(final TradeTableRowView v) {
        v.setAdapter(new BaseColumnAdapter(getHostContext()) {
            private final int[] columnTitles = {
                    R.string.symbol, R.string.ticket, R.string.time, R.string.type,
                    R.string.volume_trade, R.string.price_trade, R.string.sl_trade, R.string.tp_trade,
                    R.string.price_trade, R.string.swap_trade, R.string.profit_trade
            };

            @Override
            public String getCellText(int col) {
                // Titles come from resource ids by column; current price reuses the price_trade
                // string.
                if (getHostContext().getResources() == null) return "";
                return getHostContext().getResources().getString(columnTitles[col]);
            }
        });

        // Captured so the anonymous listener can call the adapter's own handlers.
        final TradeListAdapter adapter = this;
        v.setOnClickListener(new TradeTableRowView.OnCellClickListener() {
            @Override
            public boolean onCellClick(View view, int row, int col, int metaState) {
                return adapter.onCellClick(view, row, col, metaState);
            }

            @Override
            public boolean onHeaderClick(View view, int col) {
                // Only a header click that the adapter accepts moves the indicator, showing the
                // new direction.
                if (adapter.onHeaderClick(view, col)) {
                    v.setSortIndicator(col, adapter.isSortDescending());
                    return true;
                }
                return false;
            }
        });

        // check if a current sort column has to be set
        int idx = -1;
        // Reverse lookup from sort mode to header column; e.g. mode 5 (symbol) gives column 0 and
        // mode 13 gives column 10.
        for (int i = 0; i < SORT_COLUMNS.length; i++) {
            if (SORT_COLUMNS[i] == getSortColumn()) {
                idx = i;
                break;
            }
        }
        if (idx >= 0) {
            v.setSortIndicator(idx, isSortDescending());
        }
        return v;
    }

    private void applySort() {
        // Assets are sorted with the position comparator as well.
        if (positionComparator != null) {
            Collections.sort(positions, positionComparator);
            Collections.sort(assets, positionComparator);
        }
        if (orderComparator != null) {
            Collections.sort(orders, orderComparator);
        }
    }

    // load trade data from the terminal
    public boolean loadTrades() {
        // Makes sure the terminal exists before peekInstance is called.
        TerminalGuard.ensureInitialized();
        final Terminal terminal = Terminal.peekInstance();

        // The lists are cleared even if loading then fails, so a failed load shows an empty list,
        // and all expand states are dropped.
        orders.clear();
        positions.clear();
        expandedStates.clear();

        assets.clear();

        // Short-circuits: orders are not requested if there is no terminal or positions fail.
        boolean success = terminal != null
                // load positions
                && terminal.tradePositionsGet(positions)
                // load orders
                && terminal.tradeOrdersGet(orders);

        if (success && !positions.isEmpty()) {
            for (TradePosition p : positions) {
                // isAsset is what makes TradeItemRowView blank an asset's price cells.
                final SymbolInfo info = terminal.symbolsInfo(p.symbol);
                if (info != null && info.isCollateral()) {
                    assets.add(p);
                    p.isAsset = true;
                }
            }
            if (!assets.isEmpty()) {
                // Removed after the loop, because removing during the for-each would break its
                // iterator.
                positions.removeAll(assets);
            }
        }

        if (success) {
            applySort();
        }
        // Notified even on failure, so the cleared lists are shown.
        notifyDataSetChanged();
        return success;
    }

    @Override
    public int getCount() {
        // Tablets add one header row; phones add one title per non-empty positions or orders
        // section; a non-empty asset section always adds one extra row. E.g. 2 positions, no
        // assets and 3 orders give 7 on phones and 6 on tablets.
        boolean isTablet = DeviceUtils.isTablet();
        int size = isTablet ? 1 : 0;

        size += positions.size();
        if (!isTablet && !positions.isEmpty()) size++;

        size += assets.size();
        if (!assets.isEmpty()) size += 1;

        size += orders.size();

        if (!orders.isEmpty() && !isTablet) size += 1;

        return size;
    }

    @Override
    public Object getItem(int position) {
        return dataSource.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    // view types: 0 - title, 1 - position, 2 - asset, 3 - order,
    // 4 - positions separator, 5 - assets separator
    @Override
    public int getItemViewType(int position) {
        // With 2 positions and 1 asset: rows 0 and 1 are positions, 2 is the positions separator,
        // 3 is the asset, 4 is the assets separator, and 5 onward are orders.
        if (DeviceUtils.isTablet()) {
            if (position == positions.size()) {
                return 4;
            }
            if (position < positions.size()) {
                return 1;
            }

            if (!assets.isEmpty()) {
                if (position == positions.size() + assets.size() + 1) {
                    return 5;
                } else if (position < positions.size() + assets.size() + 1) {
                    return 2;
                }
            }

            return 3;
        }

        // On phones each non-empty section opens with a title and the index is shifted past it.
        // With 2 positions and no assets: 0 is a title, 1 and 2 are positions, 3 is the orders
        // title, and 4 onward are orders.
        if (!positions.isEmpty()) {
            if (position == 0) {
                return 0;
            } else {
                position--;
            }

            if (position < positions.size()) {
                return 1;
            }

            position -= positions.size();
        }

        if (!assets.isEmpty()) {
            if (position == 0) {
                return 0;
            } else {
                position--;
            }

            if (position < assets.size()) {
                return 2;
            }
            position -= assets.size();
        }

        if (position == 0) {
            return 0;
        }
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = getHostContext();
        int viewType = getItemViewType(position);
        View view = null;

        if (viewType == 0) {
            // The tablet header is a table row with column titles and sort indicator; a recycled
            // view is reused only if it is already a table row.
            if (DeviceUtils.isTablet()) {
                if (convertView == null || !(convertView instanceof TradeTableRowView)) {
                    convertView = new TradeTableRowView(getHostContext());
                }
                TradeTableRowView table = (TradeTableRowView) convertView;
                setupTableRow(table);
                return convertView;
            }

            // The phone title text is taken from the data source item when it is a String.
            view = convertView;
            if (view == null)
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.trade_list_title, parent, false);
            TextView header = (TextView) view.findViewById(R.id.title);
            if (header != null) {
                Object headerObject = getItem(position);

                if (headerObject instanceof String) {
                    header.setText((String) headerObject);
                }
            }
            return view;
        }

        // Each separator is created once and the same cached instance is returned for every
        // request.
        if (viewType == 4) {
            if (positionsSeparator == null) {
                positionsSeparator = new PositionsSeparatorView(context);
            }
            return positionsSeparator;
        }

        if (viewType == 5) {
            if (ordersSeparator == null) {
                ordersSeparator = new OrdersSeparatorView(context);
            }
            return ordersSeparator;
        }

        // A null item returns convertView unchanged.
        Object data = getItem(position);

        if (data == null)
            return convertView;

        view = convertView;
        if (view == null) {
            // New tablet rows report cell clicks to this adapter.
            if (DeviceUtils.isTablet()) {
                TradeItemRowView itemView = new TradeItemRowView(getHostContext());
                itemView.setOnClickListener(this);
                view = itemView;
            } else if (data instanceof TradePosition) {
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.record_trade_deal, parent, false);
            } else {
                view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.record_trade_order, parent, false);
            }
        }
        if (view != null) {
            if (DeviceUtils.isTablet()) {
                // On tablets, setTag makes TradeItemRowView refill its cells.
                view.setTag(data);
            } else {
                // On phones, the stored expand state is applied before the tag, keyed the same way
                // setPositionExpanded and setOrderExpanded store it.
                TradeRecordView recordView = (TradeRecordView) view.findViewById(R.id.trade_record);
                if (recordView != null) {
                    if (data instanceof TradePosition) {
                        recordView.setExpanded(isExpanded(1, ((TradePosition) data).id));
                    } else {
                        recordView.setExpanded(isExpanded(3, ((TradeOrder) data).order));
                    }
                    recordView.setTag(data);
                }
            }
        }
        return view;
    }

    /**
     * Builds a standalone header row with titles, click handling and the current sort indicator.
     */
    public TradeTableRowView createRowView() {
        TradeTableRowView row = new TradeTableRowView(getHostContext());
        setupTableRow(row);
        return row;
    }

    public int getClickedRow() {
        return clickedRow;
    }

    public int getClickedColumn() {
        return clickedColumn;
    }

    public boolean isSortDescending() {
        return sortDescending;
    }

    public int getSortColumn() {
        return sortColumn;
    }

    /**
     * Each item is refreshed in place by the terminal; only items the terminal flags as updated
     * are reported, and the flag is cleared after reporting.
     */
    public void updateTrades() {
        final TerminalTrade trade = Terminal.peekInstance();
        ItemChangeListener l = listener == null ? null : listener.get();

        if (trade == null) return;
        int index = 0;
        // On phones the positions title sits before the first position.
        int offset = positions.size() > 0 && !DeviceUtils.isTablet() ? 1 : 0;
        for (; index < positions.size(); ++index) {
            final TradePosition p = positions.get(index);

            if (!trade.tradePositionUpdate(p)) continue;
            if (!p.updated) continue;

            if (l != null)
                l.onItemChanged(index + offset);
            p.updated = false;
        }
        // After the loop index equals positions.size(); e.g. on a phone with 2 positions and no
        // assets, offset is 1+2+1=4, the first order row in getItemViewType.
        offset += index + 1; // at least one separator item
        // the assets and their separator (a title on phones) come before the orders
        if (!assets.isEmpty())
            offset += assets.size() + 1;
        for (index = 0; index < orders.size(); ++index) {
            final TradeOrder o = orders.get(index);

            if (!trade.tradeOrderUpdate(o)) continue;
            if (!o.updated) continue;

            if (l != null)
                l.onItemChanged(index + offset);
            o.updated = false;
        }

        // Sort keys may have changed, so the lists are re-sorted, but the data set is not notified
        // here.
        applySort();
    }

    public void setListener(ItemChangeListener l) {
        // Only a weak reference is kept, so the caller must hold the listener elsewhere.
        listener = new WeakReference<>(l);
    }


    public interface ItemChangeListener {
        void onItemChanged(int position);
    }

    // remembers the (row, column) of the last interaction point
    @Override
    public boolean onCellClick(View view, int row, int column, int metaState) {
        clickedRow = row;
        clickedColumn = column;
        // Returns true only when the clicked view has no tag, as with the header row.
        return (view != null) && view.getTag() == null;
    }

    @Override
    public boolean onHeaderClick(View v, int col) {
        // Header columns without a sort mode are ignored and not handled.
        if (col < 0 || col >= SORT_COLUMNS.length) return false;
        final boolean desc = isSortDescending();
        final int sortCol = getSortColumn();
        // use mapped column index
        final int newSortCol = SORT_COLUMNS[col];
        // Clicking the current sort column flips the direction, and a new column keeps the old
        // one; e.g. from time ascending, column 2 makes it descending and column 0 switches to
        // symbol, still ascending.
        final boolean newDesc = desc ^ (sortCol == newSortCol);
        // Stored so the sort choice can be read back from Settings later.
        Settings.setInt("Trade.SortMode", newSortCol);
        Settings.setBoolean("Trade.SortDirection", newDesc);
        setSortMode(newSortCol, newDesc);
        return true;
    }

    public void setSortMode(int column, boolean descending) {
        sortColumn = column;
        sortDescending = descending;
        // An unknown mode is still recorded in sortColumn, but the previous comparators stay in
        // use.
        switch (column) {
            case 1: // ticket
                positionComparator = new Comparator<TradePosition>() {
                    @Override
                    public int compare(TradePosition lhs, TradePosition rhs) {
                        return compareLongs(lhs.id, rhs.id);
                    }
                };
                orderComparator = new Comparator<TradeOrder>() {
                    @Override
                    public int compare(TradeOrder lhs, TradeOrder rhs) {
                        return compareLongs(lhs.order, rhs.order);
                    }
                };
                break;
            case 2: // time
                positionComparator = new Comparator<TradePosition>() {
                    @Override
                    public int compare(TradePosition lhs, TradePosition rhs) {
                        return compareLongs(lhs.date, rhs.date);
                    }
                };
                orderComparator = new Comparator<TradeOrder>() {
                    @Override
                    public int compare(TradeOrder lhs, TradeOrder rhs) {
                        return compareLongs(lhs.dateSetup, rhs.dateSetup);
                    }
                };
                break;
            case 3: // type
                positionComparator = new Comparator<TradePosition>() {
                    @Override
                    public int compare(TradePosition lhs, TradePosition rhs) {
                        return compareLongs(lhs.action, rhs.action);
                    }
                };
                orderComparator = new Comparator<TradeOrder>() {
                    @Override
                    public int compare(TradeOrder lhs, TradeOrder rhs) {
                        return compareLongs(lhs.type, rhs.type);
                    }
                };
                break;
            case 4: // volume
                positionComparator = new Comparator<TradePosition>() {
                    @Override
                    public int compare(TradePosition lhs, TradePosition rhs) {
                        return compareLongs(lhs.volume, rhs.volume);
                    }
                };
                orderComparator = new Comparator<TradeOrder>() {
                    @Override
                    public int compare(TradeOrder lhs, TradeOrder rhs) {
                        return compareLongs(lhs.volumeCurrent, rhs.volumeCurrent);
                    }
                };
                break;
            case 5: // symbol
                positionComparator = new Comparator<TradePosition>() {
                    @Override
                    public int compare(TradePosition lhs, TradePosition rhs) {
                        return compareStrings(lhs.symbol, rhs.symbol);
                    }
                };
                orderComparator = new Comparator<TradeOrder>() {
                    @Override
                    public int compare(TradeOrder lhs, TradeOrder rhs) {
                        return compareStrings(lhs.symbol, rhs.symbol);
                    }
                };
                break;
            case 6: // open price
                positionComparator = new Comparator<TradePosition>() {
                    @Override
                    public int compare(TradePosition lhs, TradePosition rhs) {
                        return compareDoubles(lhs.priceOpen, rhs.priceOpen);
                    }
                };
                orderComparator = new Comparator<TradeOrder>() {
                    @Override
                    public int compare(TradeOrder lhs, TradeOrder rhs) {
                        return compareDoubles(lhs.priceOpen, rhs.priceOpen);
                    }
                };
                break;
            case 7: // stop loss
                positionComparator = new Comparator<TradePosition>() {
                    @Override
                    public int compare(TradePosition lhs, TradePosition rhs) {
                        return compareDoubles(lhs.sl, rhs.sl);
                    }
                };
                orderComparator = new Comparator<TradeOrder>() {
                    @Override
                    public int compare(TradeOrder lhs, TradeOrder rhs) {
                        return compareDoubles(lhs.sl, rhs.sl);
                    }
                };
                break;
            case 8: // take profit
                positionComparator = new Comparator<TradePosition>() {
                    @Override
                    public int compare(TradePosition lhs, TradePosition rhs) {
                        return compareDoubles(lhs.tp, rhs.tp);
                    }
                };
                orderComparator = new Comparator<TradeOrder>() {
                    @Override
                    public int compare(TradeOrder lhs, TradeOrder rhs) {
                        return compareDoubles(lhs.tp, rhs.tp);
                    }
                };
                break;
            case 9: // current price
                positionComparator = new Comparator<TradePosition>() {
                    @Override
                    public int compare(TradePosition lhs, TradePosition rhs) {
                        return compareDoubles(lhs.priceClose, rhs.priceClose);
                    }
                };
                orderComparator = new Comparator<TradeOrder>() {
                    @Override
                    public int compare(TradeOrder lhs, TradeOrder rhs) {
                        // In this mode orders compare priceTrigger.
                        return compareDoubles(lhs.priceTrigger, rhs.priceTrigger);
                    }
                };
                break;
            case 12: // swap
                positionComparator = new Comparator<TradePosition>() {
                    @Override
                    public int compare(TradePosition lhs, TradePosition rhs) {
                        return compareDoubles(lhs.swap, rhs.swap);
                    }
                };
                orderComparator = new Comparator<TradeOrder>() {
                    @Override
                    public int compare(TradeOrder lhs, TradeOrder rhs) {
                        // Orders have no swap, so all compare equal; Collections.sort is stable
                        // and keeps their current order.
                        return 0;
                    }
                };
                break;
            case 13: // profit
                positionComparator = new Comparator<TradePosition>() {
                    @Override
                    public int compare(TradePosition lhs, TradePosition rhs) {
                        return compareDoubles(lhs.profit, rhs.profit);
                    }
                };
                orderComparator = new Comparator<TradeOrder>() {
                    @Override
                    public int compare(TradeOrder lhs, TradeOrder rhs) {
                        // In profit mode orders sort by state, the value their last column shows.
                        return compareLongs(lhs.state, rhs.state);
                    }
                };
                break;
        }
        applySort();
        notifyDataSetChanged();
    }

    /**
     * Value key for expandedStates; equals and hashCode agree on type and id.
     */
    public static class ItemKey {
        public int type;
        public long id;

        public ItemKey(int type, long id) {
            this.type = type;
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            return (o instanceof ItemKey) && (((ItemKey) o).type == type) && (((ItemKey) o).id == id);
        }

        @Override
        public int hashCode() {
            // type*(1+id) truncated to int; e.g. type 3 with id 10 hashes to 33.
            return (int) (type + type * id);
        }
    }

    // store the expand state of records
    void setOrderExpanded(TradeOrder order, boolean isExpanded) {
        // Type 3 matches the lookup getView uses for orders.
        expandedStates.put(new ItemKey(3, order.order), isExpanded);
    }

    void setPositionExpanded(TradePosition position, boolean isExpanded) {
        expandedStates.put(new ItemKey(1, position.id), isExpanded);
    }


    public void releasePositionsSeparator() {
        // Does nothing if that separator has not been created yet.
        if (positionsSeparator != null)
            positionsSeparator.release();
    }

    public void releaseOrdersSeparator() {
        if (ordersSeparator != null)
            ordersSeparator.release();
    }
}
