/*
 * Builds the long-press context menu for a trade list row. The menu has a header view showing the
 * row's position or order, plus items to close, close by, modify, trade and open the chart. Item
 * enabled states follow terminal.tradeAllowed and the record's flags. Each publisher event on
 * channel 1 pushes its type into a LiveData, and an observer registered for the current menu
 * recomputes those states. Callers map the row with getMenuPosition and then call
 * populateContextMenu. The lifecycle callbacks keep owner current, subscribe in onCreate and
 * unsubscribe in onDestroy.
 */
package net.syronix.metatrader5.ui.trade;

import android.content.Context;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.ui.common.ContextMenuWrapper;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.DeviceUtils;
import unnamed.EventListener;

public class TradeContextMenu implements DefaultLifecycleObserver {
    /**
     * Held in a field so onDestroy unsubscribes the same instance that onCreate subscribed.
     */
    private final EventListener menuObserver;
    /**
     * Only the change matters here. Both update methods ignore the Integer value and re-read the
     * terminal state.
     */
    private final MutableLiveData<Integer> menuLiveData;
    private LifecycleOwner owner;
    private TradeRecordView headerView = null;
    /**
     * Remembered by populateContextMenu so refreshHeader can look up the same adapter row later.
     */
    private int position;

    public TradeContextMenu() {
        menuLiveData = new MutableLiveData<>();
        menuObserver = this::onMenuEvent;
    }

    /**
     * Delete and trade depend only on tradeAllowed, modify also needs order.canModify, and chart
     * is always enabled.
     */
    private void addOrderMenuItems(Terminal terminal, Menu menu, TradeOrder order) {
        if (terminal == null || menu == null || order == null) {
            return;
        }

        boolean tradeAllowed = terminal.tradeAllowed();
        MenuItem close = menu.add(0, R.id.menu_delete, 1, R.string.order_delete).setEnabled(tradeAllowed);
        MenuItem modify = menu.add(0, R.id.menu_modify, 1, R.string.order_modify)
                .setEnabled(tradeAllowed && order.canModify);
        MenuItem trade = menu.add(0, R.id.menu_new_bases_order, 1, R.string.position_trade)
                .setEnabled(tradeAllowed);
        menu.add(0, R.id.menu_chart, 1, R.string.chart);
        // The observer holds these particular items. populateContextMenu removes the previous
        // menu's observers before this one is added.
        menuLiveData.observe(owner, value -> updateOrderMenuItems(terminal, close, modify, order, trade, value));
    }

    private void addPositionMenuItems(Terminal terminal, Menu menu, TradePosition position) {
        if (terminal == null || menu == null || position == null || owner == null) {
            return;
        }

        boolean tradeAllowed = terminal.tradeAllowed();
        MenuItem close = menu.add(0, R.id.menu_close, 1, R.string.position_close)
                .setEnabled(tradeAllowed && position.canTrade);

        MenuItem closeBy = null;

        // Close-by is offered only for positions whose action is 0 or 1 and only when the terminal
        // allows it for this symbol and position id, so the item may be absent.
        if (position.action <= 1 &&
                terminal.tradeIsCloseByEnabled(position.symbol, position.id)) {
            closeBy = menu.add(0, R.id.menu_close_by, 1, R.string.position_close_by)
                    .setEnabled(tradeAllowed);
        }

        MenuItem modify = menu.add(0, R.id.menu_sltp, 1, R.string.position_modify)
                .setEnabled(tradeAllowed && position.canModify);
        MenuItem trade = menu.add(0, R.id.menu_new_bases_order, 1, R.string.position_trade)
                .setEnabled(tradeAllowed && position.canTrade);

        // The lambda needs an effectively final variable, and this copy may be null.
        final MenuItem fCloseBy = closeBy;
        menuLiveData.observe(owner, value -> updatePositionMenuItems(terminal, close, position, fCloseBy, modify, trade, menu, value));

        menu.add(0, R.id.menu_chart, 1, R.string.chart);
    }

    private static void updateOrderMenuItems(Terminal terminal, MenuItem close, MenuItem modify, TradeOrder order, MenuItem trade, Integer value) {
        boolean tradeAllowed = terminal.tradeAllowed();
        close.setEnabled(tradeAllowed);
        modify.setEnabled(tradeAllowed && order.canModify);
        trade.setEnabled(tradeAllowed);
    }

    /**
     * Repeats the enabling rules from addPositionMenuItems and skips the close-by item when it was
     * not added.
     */
    private static void updatePositionMenuItems(Terminal terminal, MenuItem close, TradePosition position, MenuItem closeBy, MenuItem modify, MenuItem trade, Menu menu, Integer value) {
        boolean tradeAllowed = terminal.tradeAllowed();
        close.setEnabled(tradeAllowed && position.canTrade);
        if (closeBy != null) {
            closeBy.setEnabled(tradeAllowed);
        }
        modify.setEnabled(tradeAllowed && position.canModify);
        trade.setEnabled(tradeAllowed && position.canTrade);
        // Only a ContextMenuWrapper menu is refreshed explicitly after its items change.
        if (menu instanceof ContextMenuWrapper) {
            ((ContextMenuWrapper) menu).refresh();
        }
    }

    private void onMenuEvent(int type, int data, Object object) {
        // LiveData.setValue must be called on the main thread, so this relies on channel 1 events
        // arriving there.
        this.menuLiveData.setValue(type);
    }

    @Override
    public void onPause(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onPause(lifecycleOwner);
    }

    @Override
    public void onStart(LifecycleOwner lifecycleOwner) {
        this.owner = lifecycleOwner;
    }

    @Override
    public void onDestroy(LifecycleOwner lifecycleOwner) {
        Publisher.unsubscribe(1, menuObserver);
    }

    @Override
    public void onStop(LifecycleOwner lifecycleOwner) {
        DefaultLifecycleObserver.super.onStop(lifecycleOwner);
    }

    @Override
    public void onCreate(LifecycleOwner lifecycleOwner) {
        // Subscription taken here ends in onDestroy().
        this.owner = lifecycleOwner;
        Publisher.subscribe(1, menuObserver);
    }

    @Override
    public void onResume(LifecycleOwner lifecycleOwner) {
        // The owner is refreshed on start and resume so later observers attach to the current
        // lifecycle owner.
        this.owner = lifecycleOwner;
    }

    public Object getItemAt(TradeListAdapter adapter, int pos) {
        // Rows of view types 0, 2, 4 and 5 map to null. populateContextMenu then falls into its
        // order branch, where addOrderMenuItems adds no items because the order is null.
        int type = adapter.getItemViewType(pos);
        // rows of these view types get no context menu item
        if (type == 0 || type == 4 ||
                type == 5 || type == 2) {
            return null;
        }
        return adapter.getItem(pos);
    }

    public int getMenuPosition(ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Except on tablets, the list position is shifted down by one. For example, position 3
        // becomes 2, and position 0 becomes -1, which populateContextMenu rejects.
        boolean hasProfitTotal = DeviceUtils.isTablet();
        int pos = info.position;
        if (!hasProfitTotal) {
            pos--;
        }
        return pos;
    }

    public void refreshHeader(TradeListAdapter adapter) {
        if (adapter == null) {
            return;
        }

        // Re-reads the row stored by the last populateContextMenu call and re-tags the header, so
        // an open menu's header shows current data.
        Object object = adapter.getItem(this.position);
        if (this.headerView != null && object != null) {
            this.headerView.setTag(object);
            this.headerView.invalidate();
        }
    }

    public void populateContextMenu(Context context, TradeListAdapter adapter, ContextMenu contextMenu, int menuPosition) {
        Terminal terminal = Terminal.peekInstance();
        // The position is stored before the checks, so it is kept even when no menu is built.
        this.position = menuPosition;

        if (terminal == null || context == null || menuPosition < 0) {
            return;
        }

        // Requires owner to be set, which onCreate does. Clearing the old observers keeps earlier
        // menus' items from being updated.
        menuLiveData.removeObservers(owner);

        Object selectedObject = getItemAt(adapter, menuPosition);
        if (selectedObject instanceof TradePosition) {
            headerView = new TradePositionView(context);
            headerView.setTag(selectedObject);
            headerView.updateLayoutHeight();
            contextMenu.setHeaderView(headerView);
            addPositionMenuItems(terminal, contextMenu, (TradePosition) selectedObject);
        } else {
            headerView = new TradeOrderView(context);
            headerView.setTag(selectedObject);
            headerView.updateLayoutHeight();
            contextMenu.setHeaderView(headerView);
            addOrderMenuItems(terminal, contextMenu, (TradeOrder) selectedObject);
        }

        // Runs for both header types, after the header has been attached to the menu.
        headerView.setDividerVisible(false);
    }
}
