/*
 * Shows the account's open positions and pending orders in a list and sends taps, context-menu
 * picks, swipe buttons and toolbar actions to the handler objects that open, close, edit or delete
 * trades. onStart subscribes three Publisher listeners that refresh the balance subtitle, the
 * toolbar menu and the list. onStop removes those listeners and clears tradeInfo, which
 * refreshTradeInfo needs to be non-null. Phones and tablets take different paths throughout:
 * phones add a header row that shifts every list position by one, and they use expandable rows
 * with swipe actions, while tablets use a column header strip and detail popups. The adapter holds
 * the loaded trades, and this fragment asks it to reload, sort and report the clicked row and
 * column.
 */
package net.syronix.metatrader5.ui.trade;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import javax.inject.Provider;

import java.util.ArrayList;
import java.util.List;

import net.syronix.analytics.Analytics;
import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalSymbols;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.types.ConGroupRecord;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.TradeInfoRecord;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.ui.NewOrderUseCase;
import net.syronix.metatrader5.ui.common.ItemsDialog;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.TradeDetailsPopup;
import unnamed.AccountUrls;
import unnamed.AnalyticsEvents;
import unnamed.TradeInfoHeader;
import unnamed.MenuIconProvider;
import unnamed.PeriodFormatter;
import unnamed.ListPopup;
import unnamed.HeaderListener;
import unnamed.ThemeHelper;
import unnamed.ExternalLinks;
import unnamed.SymbolHelper;
import unnamed.OrderDeleteHandler;
import unnamed.SwipeListTouchListener;
import unnamed.DefaultListener;
import unnamed.SortAdapter;
import unnamed.DeviceUtils;
import unnamed.PopupController;
import unnamed.EventListener;
import unnamed.TerminalScreen;

/**
 * Trade tab fragment. Display active trade positions and pending orders.
 */
public class TradeFragment extends HiltTradeFragment implements TradeListAdapter.ItemChangeListener, TerminalScreen {

    // deposit url, if available
    private String depositUrl;

    // withdrawal url, if available
    private String withdrawalUrl;

    /**
     * Set in onViewCreated and cleared in onDestroyView; onItemChanged returns early while it is
     * null.
     */
    private ListView listView;
    /**
     * Holds the loaded positions and orders. It is created anew in each onViewCreated, and
     * refreshListVisibility and the trade-update listener reload it.
     */
    private TradeListAdapter tradeAdapter;
    /**
     * Phone-only header row that sits at list position 0; its bindTradeInfo result decides whether
     * refreshListVisibility treats the list as having data.
     */
    private TradeInfoHeader tradeHeaderView;
    /**
     * Filled by terminal.tradeGetInfo in buildBalanceInfo; it is non-null only between onStart and
     * onStop.
     */
    private TradeInfoRecord tradeInfo;
    /**
     * Sort mode and direction model; built in onViewCreated on phones and on first use of the sort
     * menu otherwise.
     */
    private SortAdapter sortModel;

    /**
     * Starts the new-order flow from the toolbar and from the new-order context item on pending
     * orders.
     */
    NewOrderUseCase newOrderUseCase;

    /**
     * Opens closing of a position by symbol and id, from row clicks, the context menu and the
     * swipe close button.
     */
    PositionOrderHandler closePosition;

    /**
     * Opens a new order based on a position; used by the context menu and the swipe add button.
     */
    PositionCopyHandler newBasesOrder;

    /**
     * Opens deletion of a pending order by its order number.
     */
    OrderDeleteHandler deleteOrder;

    /**
     * Opens stop-loss and take-profit editing for a position by symbol and id.
     */
    PositionEditHandler sltpAction;

    /**
     * Opens modification of a pending order by its order number.
     */
    PendingOrderHandler modifyOrder;

    /**
     * Opens the close-by flow for a position, reached from the context menu and the swipe close-by
     * button.
     */
    CloseByHandler closeByAction;

    /**
     * Supplies a new details popup for each tablet row click that does not hit an edit or delete
     * column.
     */
    Provider<TradeDetailsPopup> popupProvider;

    /**
     * Shows both the balance dialog and the tablet details popups.
     */
    PopupController popupManager;


    public TradeFragment() {
        super(2, true);
    }

    // context menu helper
    private final TradeContextMenu contextMenu = new TradeContextMenu();

    /**
     * Rebuilds the balance subtitle on every event. Id 0 then rebuilds the menu and reloads the
     * whole list, while any other id only rebinds the phone header and refreshes the rows already
     * loaded. Both paths end by refreshing the context-menu header from the adapter.
     */
    private final EventListener tradeUpdateListener = new EventListener() {
        @Override
        public void onEvent(int id, int subId, Object arg) {
            refreshTradeInfo();
            if (id == 0) {
                updateOptionsMenu();
                refreshListVisibility();
            } else {
                if (tradeHeaderView != null) {
                    tradeHeaderView.bindTradeInfo();
                }
                if (tradeAdapter != null) {
                    // Separators are released before updateTrades, in the same order
                    // refreshListVisibility uses before loadTrades.
                    tradeAdapter.releasePositionsSeparator();
                    tradeAdapter.releaseOrdersSeparator();
                    tradeAdapter.updateTrades();
                }
            }
            contextMenu.refreshHeader(tradeAdapter);
        }
    };

    /**
     * Only re-evaluates which of the list, empty and no-trades views are visible.
     */
    private final EventListener tradeStateListener = new EventListener() {
        @Override
        public void onEvent(int id, int subId, Object arg) {
            refreshListVisibility();
        }
    };

    /**
     * Refreshes the subtitle and rebuilds the toolbar menu from the URLs already loaded; the URLs
     * themselves are reloaded only in onStart.
     */
    private final EventListener accountUpdateListener = new EventListener() {
        @Override
        public void onEvent(int id, int subId, Object arg) {
            refreshTradeInfo();
            updateOptionsMenu();
        }
    };

    /**
     * Subscribes ids 29, 2 and 1. onStop must unsubscribe the same ids with the same listener objects,
     * or the listeners stay registered.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The new record is created before refreshTradeInfo runs, because refreshTradeInfo returns
        // early while tradeInfo is null.
        tradeInfo = new TradeInfoRecord();
        setTitle2(getString(R.string.tab_trade));

        if (!DeviceUtils.isTablet()) {
            navigateHome();
        }
        refreshTradeInfo();
        // loadDepositUrls ends by calling updateOptionsMenu, so the deposit item appears only once
        // a URL has been found.
        loadDepositUrls();

        Publisher.subscribe(29, tradeUpdateListener);
        Publisher.subscribe(2, tradeStateListener);
        Publisher.subscribe(1, accountUpdateListener);
        // Runs after subscribing, so the list reflects the current trade state at start even if no
        // event arrives.
        refreshListVisibility();
    }

    /**
     * Clearing tradeInfo makes later refreshTradeInfo calls return without touching the toolbar,
     * and the title color is reset from any profit color that setBalanceSubtitle applied.
     */
    @Override
    public void onStop() {
        super.onStop();
        tradeInfo = null;
        setToolbarColor(R.color.nav_bar_text);

        Publisher.unsubscribe(29, tradeUpdateListener);
        Publisher.unsubscribe(2, tradeStateListener);
        Publisher.unsubscribe(1, accountUpdateListener);
    }

    /**
     * Set-up list view and adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = view.getContext();

        // A new adapter is made for each view, so the sort state is applied again below, from
        // sortModel on phones or from Settings on tablets.
        tradeAdapter = new TradeListAdapter(context);

        // set-up list view and click listener
        listView = view.findViewById(R.id.trades);
        if (listView != null) {
            if (!DeviceUtils.isTablet()) {
                tradeHeaderView = new TradeInfoHeader(context);
                // The header is added as not selectable and takes list position 0, which is why
                // getTradeItemAt and onItemChanged shift positions by one on phones.
                listView.addHeaderView(tradeHeaderView, null, false);

                // The long-press context menu is registered only on phones; tablets handle plain
                // row clicks instead.
                registerContextMenu(listView);
                sortModel = new SortAdapter(context, 3);

                tradeAdapter.setSortMode(sortModel.getSortMode(), sortModel.getSortDirection());
            } else {
                // Tablets read the sort directly from Settings and fall back to mode 2 with
                // direction false when nothing is stored.
                tradeAdapter.setSortMode(Settings.getInt("Trade.SortMode", 2), Settings.getBoolean("Trade.SortDirection", false));

                ViewGroup headerPlacer = view.findViewById(R.id.header_placer);
                if (headerPlacer != null) {
                    // One of the adapter's row views serves as the column header strip above the
                    // tablet list.
                    headerPlacer.addView(tradeAdapter.createRowView());
                }
            }

            listView.setAdapter(tradeAdapter);
            listView.setOnItemClickListener(itemClickListener);
            // The adapter reports changed rows back through onItemChanged.
            tradeAdapter.setListener(this);
        }

        if (!DeviceUtils.isTablet()) {
            // Swipe actions exist only on phones; the delete_button id is passed as the action
            // container.
            listView.setOnTouchListener(new SwipeActionListener(listView, R.id.delete_button));
        }

        AnalyticsEvents.Screen.TRADE.track();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, so the context-menu helper follows the fragment's lifecycle
        // rather than each view's lifecycle.
        getLifecycle().addObserver(contextMenu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that onItemChanged cannot reach the list of a destroyed view.
        listView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade, container, false);
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        // Without a terminal no items are added, so the toolbar shows none of the three actions.
        Terminal terminalInstance = Terminal.peekInstance();
        if (terminalInstance == null) {
            return;
        }
        MenuIconProvider menuIconProvider = new MenuIconProvider(getMainActivity());
        // Tablets use a fixed gray icon color, and phones use a color state selector.
        int iconColor = DeviceUtils.isTablet() ? R.color.gray_6 : R.color.toolbar_icon_selector;

        // The deposit item is added only when at least one of the two URLs is non-empty.
        if (hasBalanceActions()) {
            MenuItem depositItem = menu.add(Menu.NONE, R.id.menu_deposit, 1,
                    R.string.bottom_menu_title_balance);
            depositItem.setIcon(menuIconProvider.getIcon(R.drawable.ic_deposit, iconColor));
            depositItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        MenuItem sortItem = menu.add(Menu.NONE, R.id.menu_history_sort, 1, R.string.sort);
        sortItem.setIcon(menuIconProvider.getIcon(R.drawable.ic_sort, iconColor));
        sortItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        MenuItem newOrderItem = menu.add(Menu.NONE, R.id.menu_new_order, 1, R.string.new_order);
        newOrderItem.setIcon(menuIconProvider.getIcon(R.drawable.ic_new_order, iconColor));
        newOrderItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * Handle menu item selection.
     *
     * @param item menu item
     * @return true if item was handled, false otherwise
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing is handled without an attached activity. Once an activity is attached, the
        // method returns true for any item id, including ids it does not list.
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.menu_deposit:
                // Null when the activity or its resources are unavailable, in which case no dialog
                // is shown.
                ItemsDialog balanceMenu = createBalanceMenu();
                if (balanceMenu != null) {
                    popupManager.showDialog(balanceMenu);
                }
                break;
            case R.id.menu_new_order:
                openNewOrder();
                break;
            case R.id.menu_history_sort: {
                // The popup is anchored to the toolbar view of the sort item itself.
                View sortActionView = activity.findViewById(R.id.menu_history_sort);
                ListPopup listPopup = new ListPopup(activity);

                // onViewCreated creates sortModel only on phones, so tablets build it lazily here.
                if (sortModel == null) {
                    sortModel = new SortAdapter(activity, 3);
                }
                listPopup.setAdapter(sortModel);

                listPopup.setListener(new ListPopup.ListPopupItemListener() {
                    @Override
                    public void onItemSelected(int viewId) {
                        // Sort picks are ignored while no terminal exists.
                        if (Terminal.peekInstance() == null) {
                            return;
                        }
                        SortAdapter.SortItem sortItem = (SortAdapter.SortItem) sortModel.getItem(viewId);
                        if (sortItem == null) {
                            return;
                        }
                        // Each pick flips the stored direction, even when a different mode is
                        // chosen. With direction false, choosing any mode stores it with true, and
                        // the next pick stores false.
                        sortModel.setSort(sortItem.mode, !sortModel.getSortDirection());
                        // The adapter reads the direction back from sortModel, so both keep the
                        // same value.
                        tradeAdapter.setSortMode(sortItem.mode, sortModel.getSortDirection());
                    }
                });

                showPopupAt(listPopup, sortActionView);
                break;
            }
        }
        return true;
    }

    /**
     * Refresh trade info view and subtitle color.
     * Do nothing on tablets.
     */
    private void refreshTradeInfo() {
        // Runs on phones only. Needs a current account, a non-null tradeInfo (set between onStart and
        // onStop) and a Terminal instance.
        if (DeviceUtils.isTablet()) {
            return;
        }
        Terminal terminal = Terminal.peekInstance();

        AccountsBase accountsBase = AccountsBase.getInstance();
        AccountRecord account = accountsBase.accountCurrent();

        if (account == null || tradeInfo == null || terminal == null) {
            return;
        }
        buildBalanceInfo(terminal, account, tradeInfo);
    }

    /**
     * Fills the fragment's tradeInfo from the terminal and then reads the profit from the
     * parameter, which refreshTradeInfo passes as that same record. Only network status 4 counts
     * as online, and offline leaves the sign UNKNOWN, which gives gray colors. For example, online
     * with a profit of -12.5 the sign is NEGATIVE: day mode gets the red bar and drawable with the
     * standard text color, while night mode keeps the standard background and turns only the text
     * red_2.
     */
    private void buildBalanceInfo(Terminal terminal, AccountRecord account, TradeInfoRecord tradeInfo) {
        terminal.tradeGetInfo(this.tradeInfo);
        int statusCode = terminal.networkConnectionStatus();
        boolean online = statusCode == 4;

        boolean hasTrades = terminal.tradePositionExist();
        boolean nightMode = ThemeHelper.isNightMode(getMainActivity());
        // The profit is formatted with the digit count the terminal reported in tradeInfo.
        String balance = PeriodFormatter.formatNumber(tradeInfo.profit, tradeInfo.digits, 0);
        String currency = account.currency;
        ProfitSign sign = ProfitSign.UNKNOWN;

        if (online) {
            // A profit of exactly zero counts as positive; a NaN profit fails both comparisons and
            // stays UNKNOWN.
            if (tradeInfo.profit >= 0.0) { //positive balance P/L
                sign = ProfitSign.POSITIVE;
            } else if (tradeInfo.profit < 0.0) { //negative balance P/L
                sign = ProfitSign.NEGATIVE;
            }
        }
        BalanceInfo balanceInfo = new BalanceInfo();
        balanceInfo.balanceText = balance;
        balanceInfo.currency = currency;
        balanceInfo.sign = sign;
        balanceInfo.hasPositions = hasTrades;

        if (nightMode) {
            balanceInfo.backgroundDrawable = R.drawable.actionbar_background;
            balanceInfo.barColor = R.color.nav_bar_background;
            balanceInfo.textColor = getSignTextColor(sign);
        } else {
            balanceInfo.backgroundDrawable = getSignDrawable(sign);
            balanceInfo.barColor = getSignBarColor(sign);
            balanceInfo.textColor = R.color.nav_bar_text;
        }

        applyBalanceInfo(balanceInfo);
    }

    /**
     * Bar colors are applied every time, but the subtitle and its color are set only when
     * positions exist; without positions this method sets no subtitle.
     */
    private void applyBalanceInfo(BalanceInfo balanceInfo) {
        setBarColors(balanceInfo.backgroundDrawable, balanceInfo.barColor);
        if (balanceInfo.hasPositions) {
            setBalanceSubtitle(balanceInfo.balanceText + " " + balanceInfo.currency, balanceInfo.textColor);
        }
    }

    /**
     * Show no-trades view if there are no positions or orders.
     */
    private void refreshListVisibility() {
        // On phones, a false result from the header's bindTradeInfo means there is no trade data,
        // and the list is hidden without reloading the adapter.
        if (tradeHeaderView != null && !tradeHeaderView.bindTradeInfo()) {
            setListVisibility(false, false);
            return;
        }

        if (tradeAdapter != null) {
            // Separators are released before loadTrades, the same order the trade-update listener
            // uses before updateTrades.
            tradeAdapter.releasePositionsSeparator();
            tradeAdapter.releaseOrdersSeparator();

            // false from loadTrades means no data at all, while true with an empty adapter shows
            // the empty-list view instead of the no-trades view.
            if (!tradeAdapter.loadTrades()) {
                setListVisibility(false, false);
            } else {
                setListVisibility(true, tradeAdapter.isEmpty());
            }
        }
    }

    private void loadDepositUrls() {
        // Without a terminal or a current account, both URL fields keep their previous values.
        TerminalSymbols terminalInstance = Terminal.peekInstance();
        if (terminalInstance == null) {
            return;
        }
        AccountsBase accountsBase = AccountsBase.getInstance();
        AccountRecord accountRecord = accountsBase.accountCurrent();

        if (accountRecord == null) {
            return;
        }

        // Both URLs come from the account's group; either becomes null when the group is missing
        // or lacks that URL.
        ConGroupRecord conGroupRecord = terminalInstance.getConGroupForAccount(accountRecord);
        depositUrl = buildDepositUrl(accountRecord, conGroupRecord);
        withdrawalUrl = buildWithdrawalUrl(accountRecord, conGroupRecord);

        // Rebuilds the toolbar so that hasBalanceActions sees the new URLs.
        updateOptionsMenu();
    }

    private boolean hasBalanceActions() {
        boolean depositAvailable = !TextUtils.isEmpty(depositUrl);
        boolean withdrawalAvailable = !TextUtils.isEmpty(withdrawalUrl);

        return depositAvailable || withdrawalAvailable;
    }

    private void openNewOrder() {
        Terminal terminalInstance = Terminal.peekInstance();
        // The backup symbol from SymbolHelper prefills the new order, and the view lifecycle owner
        // ties the flow to this fragment's view.
        String backUpSymbol = SymbolHelper.getBackupSymbol(terminalInstance);
        newOrderUseCase.startNewOrder(requireContext(), getViewLifecycleOwner(), backUpSymbol);
    }

    /**
     * Builds a list dialog from two parallel lists, so the clicked index picks the matching
     * action. With only a withdrawal URL, the lists hold one entry each and index 0 runs the
     * withdrawal link. The runnables read the URL fields when clicked, so they open whatever value
     * the fields hold at that moment.
     */
    private ItemsDialog createBalanceMenu() {
        Context context = getActivity();
        Resources resources = context == null ? null : context.getResources();

        if (resources == null) {
            return null;
        }

        ItemsDialog dialog = new ItemsDialog(context);
        List<String> items = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();

        boolean depositAvailable = !TextUtils.isEmpty(depositUrl);
        boolean withdrawalAvailable = !TextUtils.isEmpty(withdrawalUrl);

        if (depositAvailable) {
            items.add(resources.getString(R.string.account_deposit));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    ExternalLinks.open(getActivity(), depositUrl);
                }
            });
        }

        if (withdrawalAvailable) {
            items.add(resources.getString(R.string.account_withdrawal));
            actions.add(new Runnable() {
                @Override
                public void run() {
                    ExternalLinks.open(getActivity(), withdrawalUrl);
                }
            });
        }
        // The labels are copied into an array because setListItems takes a String array.
        String[] itemArray = new String[items.size()];
        items.toArray(itemArray);

        dialog.setHeaderTitle(resources.getString(R.string.bottom_menu_title_balance));

        dialog.setListItems(itemArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Runnable action = actions.get(which);
                if (action != null) {
                    action.run();
                }
            }
        });
        return dialog;
    }

    /**
     * Null when there is no group or the group's deposit URL is empty; otherwise AccountUrls.build
     * combines the account with that URL.
     */
    private String buildDepositUrl(AccountRecord account, ConGroupRecord group) {
        if (group != null && !TextUtils.isEmpty(group.getDepositUrl())) {
            return AccountUrls.build(account, group.getDepositUrl());
        }
        return null;
    }

    /**
     * Same rule as buildDepositUrl, applied to the group's withdrawal URL.
     */
    private String buildWithdrawalUrl(AccountRecord account, ConGroupRecord group) {
        if (group != null && !TextUtils.isEmpty(group.getWithdrawalUrl())) {
            return AccountUrls.build(account, group.getWithdrawalUrl());
        }
        return null;
    }

    /**
     * Converts a list position to an adapter position by subtracting the phone header row: on a
     * phone, position 3 becomes adapter position 2, while tablets use the position unchanged. Rows
     * of view type 0 yield null, and so does a null adapter through the caught
     * NullPointerException, so callers must accept null.
     */
    private Object getTradeItemAt(int position) {
        try {
            int adapterPosition = position - (DeviceUtils.isTablet() ? 0 : 1);
            int itemViewType = tradeAdapter.getItemViewType(adapterPosition);
            if (itemViewType == 0) {
                return null;
            }
            return tradeAdapter.getItem(adapterPosition);
        } catch (NullPointerException npe) {
            return null;
        }
    }

    private void showOrderPopup(View selectedView, TradeOrder order) {
        // order was clicked to make modification or delete
        int type = tradeAdapter.getColumnType(tradeAdapter.getClickedRow());
        // The column type of the clicked row decides the action: 1 opens modification, 2 opens
        // deletion, and any other value shows the details popup.
        if (type == 1) {
            modifyOrder.openOrder(order.order);
        } else if (type == 2) {
            deleteOrder.openOrderDelete(order.order);
        } else {
            TradeDetailsPopup detailsPopup = popupProvider.get();
            detailsPopup.showOrder(order, false);
            View popupView = detailsPopup.getContentView();
            if (popupView != null) {
                int clickedColumn = tradeAdapter.getClickedColumn();
                // Centers the popup on the clicked column and lifts it above the row. A column at
                // 300 with a popup width of 200 gives x 200, and a popup height of 120 with a row
                // height of 60 gives y -180.
                int xOffset = clickedColumn - popupView.getMeasuredWidth() / 2;
                int yOffset = -popupView.getMeasuredHeight() - selectedView.getMeasuredHeight();

                popupManager.showPopup(detailsPopup, selectedView, xOffset, yOffset);
            }
        }
    }

    /**
     * Uses the same column rules as showOrderPopup, except that asset positions never get the edit
     * or close shortcuts and always fall through to the details popup.
     */
    private void showPositionPopup(View selectedView, TradePosition position) {
        // position was clicked to make modification or close
        int type = tradeAdapter.getColumnType(tradeAdapter.getClickedRow());
        if (type == 1 && !position.isAsset) {
            sltpAction.openPositionEdit(position.symbol, position.id);
        } else if (type == 2 && !position.isAsset) {
            closePosition.openPositionOrder(position.symbol, position.id);
        } else {
            TradeDetailsPopup detailsPopup = popupProvider.get();
            detailsPopup.showPosition(position, false);
            View popupView = detailsPopup.getContentView();
            if (popupView != null) {
                int clickedColumn = tradeAdapter.getClickedColumn();
                int xOffset = clickedColumn - popupView.getMeasuredWidth() / 2;
                int yOffset = -popupView.getMeasuredHeight() - selectedView.getMeasuredHeight();

                popupManager.showPopup(detailsPopup, selectedView, xOffset, yOffset);
            }
        }
    }

    /**
     * UNKNOWN, like any sign other than the two listed, maps to the gray bar color.
     */
    private static int getSignBarColor(ProfitSign sign) {
        int colorRes;
        switch (sign) {
            case POSITIVE:
                colorRes = R.color.nav_bar_background;
                break;
            case NEGATIVE:
                colorRes = R.color.nav_bar_red;
                break;
            default:
                colorRes = R.color.nav_bar_gray;
        }
        return colorRes;
    }

    /**
     * Chooses the day-mode action bar drawable for a sign; UNKNOWN gets the gray drawable.
     */
    private static int getSignDrawable(ProfitSign sign) {
        int backgroundDrawable;
        switch (sign) {
            case POSITIVE:
                backgroundDrawable = R.drawable.actionbar_background;
                break;
            case NEGATIVE:
                backgroundDrawable = R.drawable.actionbar_red;
                break;
            default:
                backgroundDrawable = R.drawable.actionbar_gray;
        }
        return backgroundDrawable;
    }

    /**
     * Chooses the night-mode subtitle color for a sign; UNKNOWN gets gray_6.
     */
    private static int getSignTextColor(ProfitSign sign) {
        int textColor;
        switch (sign) {
            case POSITIVE:
                textColor = R.color.nav_bar_text;
                break;
            case NEGATIVE:
                textColor = R.color.red_2;
                break;
            default:
                textColor = R.color.gray_6;
        }
        return textColor ;
    }

    /**
     * hasData false means there is no trade data, while isEmpty means data loaded but the adapter
     * is empty. If any of the five views is missing, nothing changes.
     */
    private void setListVisibility(boolean hasData, boolean isEmpty) {
        View view = getView();
        if (view == null) {
            return;
        }
        View hasDataView = view.findViewById(R.id.trades);
        View emptyListView = view.findViewById(R.id.empty_list);
        View noTradesView = view.findViewById(R.id.no_content);
        View headerPlacer = view.findViewById(R.id.header_placer);
        View headerBottom = view.findViewById(R.id.header_bottom);

        if (hasDataView != null && emptyListView != null && noTradesView != null && headerPlacer != null && headerBottom != null) {
            if (hasData) {
                noTradesView.setVisibility(View.GONE);
                if (hasDataView.getVisibility() != View.VISIBLE) {
                    hasDataView.setVisibility(View.VISIBLE);
                }
                // The empty-list view is shown only on phones, and its visibility is checked first
                // so views already in the wanted state are not set again.
                if (isEmpty && !DeviceUtils.isTablet() && emptyListView.getVisibility() != View.VISIBLE) {
                    emptyListView.setVisibility(View.VISIBLE);
                } else if (!isEmpty && emptyListView.getVisibility() == View.VISIBLE) {
                    emptyListView.setVisibility(View.GONE);
                }

                // The tablet header strip appears only when the adapter has more than one item.
                headerPlacer.setVisibility(DeviceUtils.isTablet() && tradeAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
            } else {
                // On phones, once the no-trades view is showing, a repeat call changes nothing,
                // not even headerBottom.
                if (!DeviceUtils.isTablet() && noTradesView.getVisibility() == View.VISIBLE) {
                    return;
                }
                hasDataView.setVisibility(DeviceUtils.isTablet() ? View.VISIBLE : View.GONE);
                emptyListView.setVisibility(View.GONE);
                noTradesView.setVisibility(DeviceUtils.isTablet() ? View.GONE : View.VISIBLE);
                headerPlacer.setVisibility(View.GONE);
                hasDataView.setVisibility(View.GONE);
            }
            // The bottom header line always takes the same visibility as the header strip.
            headerBottom.setVisibility(headerPlacer.getVisibility());
        }
    }

    private void setBalanceSubtitle(String balanceText, int color) {
        super.setSubtitle(balanceText);
        setToolbarColor(color);
    }

    /**
     * Only a DefaultListener supports a title color; with any other toolbar listener the color
     * stays unchanged.
     */
    private void setToolbarColor(int colorRes) {
        HeaderListener headerListener = getToolbarListener();
        if (headerListener instanceof DefaultListener) {
            ((DefaultListener) headerListener).setTitleColor(colorRes);
        }
    }

    /**
     * Maps an adapter position to the index of a visible child and redraws that row. On a phone,
     * item 5 with the first visible child at list position 3 gives 5 - 3 + 1 = child 3. With no
     * children, or an index past the child count, the method returns without redrawing.
     */
    @Override
    public void onItemChanged(int itemPosition) {
        if (listView == null) {
            return;
        }
        int childCount = listView.getChildCount();
        if (childCount == 0) {
            return;
        }
        View itemView;

        int position = itemPosition - listView.getPositionForView(listView.getChildAt(0));
        if (!DeviceUtils.isTablet()) {
            position = position + 1;
        }

        if (position <= childCount) {
            itemView = listView.getChildAt(position);
        } else {
            return;
        }
        if (itemView == null) {
            return;
        }
        itemView.invalidate();
        if (!DeviceUtils.isTablet()) {
            // On phones, the view to refresh is nested inside the row under trade_record.
            itemView = itemView.findViewById(R.id.trade_record);
        }
        if (itemView != null) {
            // Table rows refill their cells from data, while expandable records are only redrawn.
            if (itemView instanceof TradeItemRowView) {
                ((TradeItemRowView) itemView).fillCells();
            }
            else if (itemView instanceof TradeRecordView) {
                itemView.invalidate();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The helper derives the item index from the menu info and fills the menu for that item.
        final int index = contextMenu.getMenuPosition(menuInfo);
        contextMenu.populateContextMenu(requireContext(), tradeAdapter, menu, index);
    }

    /**
     * position is a list position, and getTradeItemAt removes the phone header offset. An item of
     * the wrong kind throws ClassCastException at the cast, which is caught below and logged to
     * the journal before false is returned. The chart action also returns false after navigating,
     * while the other actions return true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        try {
            final int position = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;

            switch (item.getItemId()) {
                case R.id.menu_chart: {
                    Terminal terminal = Terminal.peekInstance();
                    Object obj = getTradeItemAt(position);
                    String symbol = null;
                    if (obj instanceof TradePosition) {
                        symbol = ((TradePosition)obj).symbol;
                    }
                    if (obj instanceof TradeOrder) {
                        symbol = ((TradeOrder)obj).symbol;
                    }
                    if (terminal == null || symbol == null) {
                        break;
                    }
                    SymbolInfo symbolInfo = terminal.symbolsInfo(symbol);
                    if (symbolInfo == null) {
                        break;
                    }

                    // Sets the symbol on the currently selected chart before navigating to the
                    // chart screen.
                    int chartId = terminal.historySelectedChart();
                    terminal.historyChartSymbol(chartId, (int) symbolInfo.id);

                    Analytics.sendEvent("Window Chart");

                    // Tablets open the chart in the right pane, and phones open it in the main
                    // content area.
                    int viewId = DeviceUtils.isTablet() ? R.id.content_right : R.id.content;
                    backHandler.navigate(viewId, R.id.nav_chart, null);

                    break;
                }
                case R.id.menu_close: {
                    TradePosition position1 = (TradePosition) getTradeItemAt(position);
                    if (position1 != null) {
                        closePosition.openPositionOrder(position1.symbol, position1.id);
                    }
                    return true;
                }
                case R.id.menu_close_by: {
                    TradePosition position1 = (TradePosition) getTradeItemAt(position);
                    if (position1 != null) {
                        closeByAction.openCloseBy(position1.symbol, position1.id);
                    }
                    return true;
                }
                case R.id.menu_new_bases_order: {
                    Object item1 = getTradeItemAt(position);
                    // A position is copied into a new order, and a pending order starts a plain
                    // new order on the order's symbol.
                    if (item1 instanceof TradePosition) {
                        TradePosition position1 = (TradePosition) item1;
                        newBasesOrder.openPositionCopy(position1.symbol, position1.id);
                    }
                    if (item1 instanceof TradeOrder) {
                        TradeOrder order = (TradeOrder) item1;
                        newOrderUseCase.startNewOrder(requireContext(), getViewLifecycleOwner(), order.symbol);
                    }
                    return true;
                }
                case R.id.menu_sltp: {
                    TradePosition position1 = (TradePosition) getTradeItemAt(position);
                    if (position1 != null) {
                        sltpAction.openPositionEdit(position1.symbol, position1.id);
                    }
                    return true;
                }
                case R.id.menu_modify: {
                    TradeOrder order = (TradeOrder) getTradeItemAt(position);
                    if (order != null) {
                        modifyOrder.openOrder(order.order);
                    }
                    return true;
                }
                case R.id.menu_delete: {
                    TradeOrder order = (TradeOrder) getTradeItemAt(position);
                    if (order != null) {
                        deleteOrder.openOrderDelete(order.order);
                    }
                    return true;
                }
            }
        } catch (ClassCastException | NullPointerException e) {
            // The journal message names the failed action for five of the ids; other ids get only
            // the generic text.
            StringBuilder errorBuilder = new StringBuilder();
            errorBuilder.append("failed to do operation ");
            switch (item.getItemId()) {
                case R.id.menu_close:
                    errorBuilder.append("(close position)");
                    break;
                case R.id.menu_new_bases_order:
                    errorBuilder.append("(new bases order)");
                    break;
                case R.id.menu_sltp:
                    errorBuilder.append("(change sl/tp)");
                    break;
                case R.id.menu_modify:
                    errorBuilder.append("(modify order)");
                    break;
                case R.id.menu_delete:
                    errorBuilder.append("(delete order)");
                    break;
            }
            Journal.add("Terminal", errorBuilder.toString());
        }
        return false;
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View positionView, int position, long id) {
            // On tablets the row's tag decides which popup opens; on phones the click expands or
            // collapses the row.
            if (positionView == null) {
                return;
            }
            if (DeviceUtils.isTablet() && tradeAdapter != null) {
                // Tablet rows carry their trade object as the view tag.
                Object object = positionView.getTag();

                if (object instanceof TradePosition) {
                    showPositionPopup(positionView, (TradePosition) object);
                } else if (object instanceof TradeOrder) {
                    showOrderPopup(positionView, (TradeOrder) object);
                }
                return;
            }
            // expand or collapse the clicked record
            View tradeRecord = positionView.findViewById(R.id.trade_record);

            if (tradeRecord instanceof TradeRecordView) {
                TradeRecordView record = (TradeRecordView) tradeRecord;
                record.toggleExpanded();

                Object tag = record.getTag();
                if (tag instanceof TradePosition) {
                    // The new expanded state is passed to the adapter, keyed by the trade object.
                    tradeAdapter.setPositionExpanded((TradePosition) tag, record.isExpanded());
                } else if (tag instanceof TradeOrder) {
                    tradeAdapter.setOrderExpanded((TradeOrder) tag, record.isExpanded());
                }
            }
        }
    };

    /**
     * Swipe row actions for phones: onPrepareActions shows only the buttons that apply to the row
     * before they are revealed, and onActionClick runs the chosen button.
     */
    private class SwipeActionListener extends SwipeListTouchListener {

        public SwipeActionListener(ListView pendingFragment, int actionContainer) {
            super(pendingFragment, actionContainer);
        }

        /**
         * add, close and edit need the terminal online, a known symbol, trading allowed and a
         * tradable symbol. close_by also needs a position and the terminal's close-by permission,
         * and to_book needs the terminal online and a book depth above 0. Without a terminal,
         * enabled and online stay false, so the branches that call the terminal are never reached.
         */
        @Override
        public void onPrepareActions(View view, int position) {
            super.onPrepareActions(view, position);

            Terminal terminal = Terminal.peekInstance();
            Object obj = getTradeItemAt(position);
            String symbol = null;

            boolean isPosition = obj instanceof TradePosition;
            if (isPosition) {
                symbol = ((TradePosition)obj).symbol;
            }
            if (obj instanceof TradeOrder) {
                symbol = ((TradeOrder)obj).symbol;
            }
            int visibility = View.GONE;
            boolean online = false;
            boolean enabled = false;

            if (terminal != null) {
                int statusCode = terminal.networkConnectionStatus();
                online = statusCode == 4;
                enabled = online && symbol != null && terminal.tradeAllowed() && terminal.selectedIsTradable(symbol);
            }

            if (view == null || !(view instanceof ViewGroup)) {
                return;
            }

            ViewGroup contentView = (ViewGroup) view;
            // Only the five action ids are changed; continue skips setVisibility for any other
            // child.
            for (int j = 0; j < contentView.getChildCount(); j++) {
                View button = contentView.getChildAt(j);
                if (button != null) {
                    switch (button.getId()) {
                        case R.id.add:
                        case R.id.close:
                        case R.id.edit:
                            visibility = enabled ? View.VISIBLE : View.GONE;
                            break;
                        case R.id.close_by: {
                            boolean isCloseByEnabled = enabled && isPosition && terminal.tradeIsCloseByEnabled(symbol, ((TradePosition) obj).id);
                            visibility = isCloseByEnabled ? View.VISIBLE : View.GONE;
                            break;
                        }
                        case R.id.to_book: {
                            boolean hasBook = false;
                            if (online) {
                                SymbolInfo info = terminal.symbolsInfo(symbol);
                                hasBook = info != null && info.bookDepth > 0;
                            }
                            visibility = hasBook ? View.VISIBLE : View.GONE;
                            break;
                        }
                        default:
                            // other children keep their visibility
                            continue;
                    }
                    button.setVisibility(visibility);
                }
            }
        }

        /**
         * Invalid input goes straight to super. close and edit act on both positions and orders,
         * while add and close_by act only on positions. delete_button returns without calling
         * super, and every other id ends with super.onActionClick.
         */
        @Override
        public void onActionClick(View view, int position) {
            final int viewId = R.id.content;
            FragmentActivity activity = getActivity();

            if (view == null || position < 0 || tradeAdapter == null || activity == null) {
                super.onActionClick(view, position);
                return;
            }

            Object obj = getTradeItemAt(position);
            String symbol = null;

            boolean isPosition = obj instanceof TradePosition;
            if (isPosition) {
                symbol = ((TradePosition)obj).symbol;
            } else if (obj instanceof TradeOrder) {
                symbol = ((TradeOrder)obj).symbol;
            }
            switch (view.getId()) {
                case R.id.add:
                    if (isPosition) {
                        TradePosition position1 = (TradePosition) obj;
                        newBasesOrder.openPositionCopy(position1.symbol, position1.id);
                    }
                    break;
                case R.id.close:
                    if (obj instanceof TradeOrder) {
                        deleteOrder.openOrderDelete(((TradeOrder) obj).order);
                    } else if (isPosition) {
                        TradePosition position1 = (TradePosition) obj;
                        closePosition.openPositionOrder(position1.symbol, position1.id);
                    }
                    break;
                case R.id.close_by:
                    if (isPosition) {
                        TradePosition position1 = (TradePosition) obj;
                        closeByAction.openCloseBy(position1.symbol, position1.id);
                    }
                    break;
                case R.id.delete_button:
                    return;
                case R.id.edit:
                    if (obj instanceof TradeOrder) {
                        modifyOrder.openOrder(((TradeOrder) obj).order);
                    } else if (isPosition) {
                        TradePosition position1 = (TradePosition) obj;
                        sltpAction.openPositionEdit(position1.symbol, position1.id);
                    }
                    break;
                case R.id.to_book: {
                    if (symbol != null) {
                        Bundle args = new Bundle();
                        args.putString("symbol", symbol);

                        Analytics.sendEvent("View Depth Of Market");

                        // The market depth screen always opens in the main content area, even on
                        // tablets.
                        backHandler.navigate(viewId, R.id.nav_books, args);
                    }
                    break;
                }
                case R.id.to_chart: {
                    Terminal terminal = Terminal.peekInstance();
                    if (terminal == null) {
                        break;
                    }
                    SymbolInfo symbolInfo = terminal.symbolsInfo(symbol);
                    if (symbolInfo == null) {
                        break;
                    }

                    int chartId = terminal.historySelectedChart();
                    terminal.historyChartSymbol(chartId, (int) symbolInfo.id);
                    Analytics.sendEvent("Window Chart");

                    // Tablets open the chart in the right pane, and phones open it in the main
                    // content area.
                    int viewId2 = DeviceUtils.isTablet() ? R.id.content_right : viewId;
                    backHandler.navigate(viewId2, R.id.nav_chart, null);
                    break;
                }
            }

            super.onActionClick(view, position);
        }
    }

    /**
     * UNKNOWN covers offline states and a profit that is neither at least zero nor below zero.
     */
    private enum ProfitSign {
        UNKNOWN,
        POSITIVE,
        NEGATIVE,
    }

    /**
     * Carries the values computed in buildBalanceInfo to applyBalanceInfo; the three int fields
     * hold resource ids, not resolved colors.
     */
    private static class BalanceInfo {
        String balanceText;
        String currency;
        ProfitSign sign;
        boolean hasPositions;

        int backgroundDrawable;
        int barColor;
        int textColor;
    }
}
