/*
 * Builds the long-press menu for a market-watch symbol, with each item carrying the SelectedRecord
 * under the "item" extra. As a lifecycle observer, it subscribes to Publisher channel 1 on create
 * and unsubscribes on destroy; each published id is pushed into clickEvents. Each populated menu
 * observes clickEvents and recomputes whether the depth-of-market item is enabled, so the item
 * reacts to connection changes while the menu is open.
 */
package net.syronix.metatrader5.ui.selected;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.ui.common.ContextMenuWrapper;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.EventListener;
import unnamed.EventLiveData;

public class QuotesContextMenu implements DefaultLifecycleObserver {

    private final EventListener publisherListener;
    /**
     * Relays publisher ids to observers registered in populateContextMenu; the stored value itself
     * is not used by refreshBooksItem beyond triggering it.
     */
    private final EventLiveData<Integer> clickEvents = new EventLiveData<>();

    public QuotesContextMenu() {
        publisherListener = this::onPublish;
    }

    /**
     * Re-evaluates the books item and, for a ContextMenuWrapper, asks the menu to refresh so the
     * new enabled state shows while it is open.
     */
    private void refreshBooksItem(MenuItem booksItem, Terminal terminal, SelectedRecord record,
                                  ContextMenu menu, Integer optId) {
        updateBooksEnabled(booksItem, terminal, record);
        if (menu instanceof ContextMenuWrapper) {
            ((ContextMenuWrapper) menu).refresh();
        }
    }

    private void onPublish(int id, int flags, Object dataContainer) {
        clickEvents.setValue(id);
    }

    /**
     * The books item is enabled only when the terminal is connected, the symbol has a book depth
     * above zero and its book is enabled; any null argument leaves the item unchanged.
     */
    private void updateBooksEnabled(MenuItem booksItem, Terminal terminal, SelectedRecord record) {
        if (booksItem == null || terminal == null || record == null) {
            return;
        }
        // status 4 means the terminal is connected
        final boolean hasConnections = terminal.networkConnectionStatus() == 4;
        final boolean enabled = hasConnections &&
                record.bookDepth > 0 &&
                record.isBookEnabled();
        booksItem.setEnabled(enabled);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        Publisher.unsubscribe(1, publisherListener);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        // Must stay paired with the unsubscribe in onDestroy.
        Publisher.subscribe(1, publisherListener);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    /**
     * Adds nothing, not even a header, when there is no Terminal instance or no record. Each item
     * gets its own Intent, so the extras of one item are not shared with another.
     */
    public void populateContextMenu(LifecycleOwner owner, ContextMenu menu, SelectedRecord record) {
        final Terminal terminal = Terminal.peekInstance();
        if (terminal == null || record == null) {
            return;
        }
        menu.setHeaderTitle(record.symbol);

        Intent intent = new Intent().putExtra("item", record);
        menu.add(0, R.id.menu_selected_new_order, 1, R.string.new_order)
                .setIntent(intent);

        intent = new Intent().putExtra("item", record);
        menu.add(0, R.id.menu_chart, 1, R.string.chart)
                .setIntent(intent);

        intent = new Intent().putExtra("item", record);
        menu.add(0, R.id.menu_properties, 1, R.string.info)
                .setIntent(intent);

        intent = new Intent().putExtra("item", record);
        final MenuItem booksItem = menu.add(0, R.id.menu_books, 1, R.string.menu_books)
                .setIntent(intent);
        updateBooksEnabled(booksItem, terminal, record);
        // Ties the refresh to owner's lifecycle and captures this menu's books item, so later
        // publisher events update the item created here.
        clickEvents.observe(owner, (id) -> refreshBooksItem(booksItem, terminal, record, menu, id));

        intent = new Intent().putExtra("item", record);
        menu.add(0, R.id.menu_stats, 1, R.string.stats)
                .setIntent(intent);

        intent = new Intent().putExtra("item", record);
        // The label offers the other mode: view mode 0 shows the extended-mode text, and any other
        // value shows the simple-mode text.
        menu.add(0, R.id.menu_mode, 1,
                        Settings.getViewMode() == 0 ? R.string.view_mode_extended : R.string.view_mode_simple)
                .setIntent(intent);
    }
}
