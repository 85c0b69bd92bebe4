/*
 * Runs the app's main screen. It picks a phone or tablet layout and wires a drawer or side menu
 * list, plus a bottom bar on phones or a tab bar on tablets, to the inherited navigator, then
 * keeps them matched to the current destination through onNavigate. Publisher channels feed
 * connection, trade, positions and tab events into the menu rows, the account header and the chat
 * unread badge; these subscriptions are taken in onResume and dropped in onPause. Intents and
 * their URIs are routed in onCreate and in onNewIntent, and a delayed retry runs while the
 * terminal is not up yet. Back presses go through a single dispatcher callback, and onStart
 * restores navigation state before it starts the terminal.
 */
package net.syronix.metatrader5.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.List;

import net.syronix.channels.ChannelsEventBus;
import net.syronix.channels.NotificationsBase;
import net.syronix.common.ui.Toolbar;
import net.syronix.metatrader5.MetaTrader5;
import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalHistory;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.ui.common.TabBar;
import net.syronix.metatrader5.ui.selected.SelectedFragment;
import net.syronix.metatrader5.ui.settings.ThemeSettingsRenderer;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.AccountHeaderController;
import unnamed.AppStarter;
import unnamed.BottomBarController;
import unnamed.BottomSheetDragger;
import unnamed.BuildInfoReporter;
import unnamed.BundleCallback;
import unnamed.ChartDefaults;
import unnamed.ChatRepository;
import unnamed.CommunityOpener;
import unnamed.ConnectivityMonitor;
import unnamed.DeviceUtils;
import unnamed.DrawerMenuAdapter;
import unnamed.EventListener;
import unnamed.FragmentListenerBinder;
import unnamed.NavHostArgs;
import unnamed.NavigationController;
import unnamed.NavigationItems;
import unnamed.PreferenceFlags;
import unnamed.PushNotificationRouter;
import unnamed.ReferralApi;
import unnamed.RoutingLog;
import unnamed.StartupTracker;
import unnamed.TabBarSelectionListener;
import unnamed.TradaysLauncher;
import unnamed.UnreadCounter;
import unnamed.UrlSchemeHandler;
import unnamed.WindowInsetsListener;

/**
 * Phone and tablet paths share these fields, so each layout leaves some of them null. On tablets,
 * bottomNavController, drawerLayout and actionPaddingView are never set, which is why nearly every
 * use of them is null-checked or guarded by DeviceUtils.isTablet().
 */
public class MainActivity extends MainActivityBase
        implements SelectedFragment.OnChartRequestListener,
        NavigationController.NavigationCallbacks,
        View.OnClickListener {
    /**
     * Set in both layout branches from R.id.tool_bar; it is null-checked everywhere because the
     * layout may lack it.
     */
    private Toolbar toolbar;
    /**
     * Created only on phones, in onCreate. It maps bar item ids to navigation ids, shows and hides
     * the bar, and carries the chat badge.
     */
    private BottomBarController bottomNavController;
    /**
     * Found only in the phone layout; getActionPaddingView returns null on tablets.
     */
    private View actionPaddingView = null;
    /**
     * Set by the first back press that reaches exitOnDoubleBack and cleared 2000 ms later by
     * resetBackPressed; a second press while it is set sends the task to the background.
     */
    private boolean backPressedOnce;
    /**
     * Created lazily by the first postDelayedOnUi call. The no-argument Handler binds to the
     * looper of the thread that creates it, which here is the main thread, because onCreate and
     * the back callback make that first call.
     */
    private Handler delayHandler;
    /** The wide layout's bottom tabs, in their order: the destination each opens. */
    private final int[] tabSelection = {R.id.nav_trade, R.id.nav_history};

    /**
     * Most package-private collaborators from here to intentRouter are never assigned in this
     * class. onCreate, onNewIntent and onStart call appStarter, appRouter, intentRouter,
     * searchHandler and accountsDataSource without null checks, so these must be in place before
     * onCreate runs.
     */
    AppStarter appStarter;
    ChatRepository accountsDataSource;
    NotificationsBase notifications;
    UrlSchemeHandler appRouter;
    CommunityOpener communityLauncher;
    TradaysLauncher tradaysLauncher;
    FragmentListenerBinder navHostHelper;
    BundleCallback stateSaver;
    /**
     * Built in onCreate only when it is still null, so an adapter set earlier is kept. The same
     * instance backs the phone drawer list and the tablet menu list.
     */
    DrawerMenuAdapter menuAdapter;
    ChannelsEventBus searchHandler;
    PushNotificationRouter intentRouter;
    /**
     * Assigned only by setupDrawerLayout on phones; on tablets it stays null, and every drawer
     * helper then does nothing.
     */
    DrawerLayout drawerLayout;
    /**
     * Created together with whichever list the layout has. onNavigate uses it to keep the tablet
     * left panel and the highlighted row in step with navigation.
     */
    DrawerItemClickListener menuClickListener;
    ListView drawerList;
    /**
     * Account header handler. A tap opens the accounts screen in the main container, closes the
     * drawer and clears the menu highlight, so no row stays marked while accounts is shown.
     */
    AccountHeaderController drawerController = new AccountHeaderController() {
        @Override
        public void onHeaderClick() {
            navigator.navigate(R.id.content, R.id.nav_accounts, null);
            if (drawerLayout != null)
                drawerLayout.closeDrawers();
            if (menuAdapter != null) {
                menuAdapter.clearSelection();
                menuAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Exists only on tablets whose layout has bottom_header. Its percent is restored in onCreate
     * and saved in onStop, so the position carries over to the next creation.
     */
    private BottomSheetDragger bottomHeaderTouchListener;
    /**
     * A single instance is installed on the toolbar by setToolbarBackVisible, which rewrites its
     * backToDrawer flag on every call.
     */
    private final ToolbarBackListener toolbarBackListener = new ToolbarBackListener();

    /**
     * The listeners are kept in fields so that onPause can pass unsubscribe the very instances
     * that onResume subscribed; a fresh method reference at each call would not match.
     */
    private final EventListener accountsEventListener = this::onConnectionEvent;
    /**
     * Ignores the event id and the data and redraws the drawer rows and the badge.
     */
    private final EventListener tradeEventListener = this::showAccountDetails;
    /**
     * Listens on channel 1 and redraws the menu rows only for event 4. It has no null check, and
     * it relies on onCreate having set menuAdapter before onResume subscribes it.
     */
    private final EventListener positionsEventListener = new EventListener() {
        @Override
        public void onEvent(final int eventId, final int dataLength, final Object data) {
            if (eventId == 4)
                menuAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Listens on channel 2 and refreshes the account header whatever the event carries.
     */
    protected final EventListener tabEventListener = this::onTabEvent;

    /**
     * Attached only to the phone bottom bar, in onCreate.
     */
    private final NavigationBarView.OnItemSelectedListener bottomNavListener = this::onBottomNavItemSelected;

    /**
     * Returns true only for the five root destinations. On phones, back on one of these goes to
     * the drawer-or-exit path instead of popping navigation. A null destination counts as not a
     * root.
     */
    private boolean isMainTabRoute(NavDestination navEntry) {
        if (navEntry == null) return false;
        return navEntry.getId() == R.id.nav_quotes
                || navEntry.getId() == R.id.nav_chart
                || navEntry.getId() == R.id.nav_trade
                || navEntry.getId() == R.id.nav_history
                || navEntry.getId() == R.id.nav_chat_dialogs_mt5;
    }

    /**
     * Posted 2000 ms after the first back press, which ends the window for a second press.
     */
    private void resetBackPressed() {
        backPressedOnce = false;
    }

    /**
     * Its arguments are ignored; any event on channel 2 refreshes the header.
     */
    private void onTabEvent(int id, int dataLength, Object data) {
        if (drawerController != null) {
            drawerController.refresh();
        }
    }

    /**
     * Converts the bar's menu item id into a navigation id before navigating in the main
     * container. It returns true even when bottomNavController is null, and a true result makes
     * the bar show the item as selected.
     */
    private boolean onBottomNavItemSelected(final MenuItem menuItem) {
        if (!DeviceUtils.isTablet())
            ReferralApi.logSilentPair("navigate", "BottomPanel");
        if (bottomNavController != null) {
            int targetId = bottomNavController.toNavigationId(menuItem.getItemId());
            RoutingLog.log(targetId);
            navigator.navigate(R.id.content, targetId, null);
        }
        return true;
    }

    /**
     * Used only by the delayed retry from onCreate. It offers just the intent's URI to appRouter
     * again, not the whole intent to intentRouter.
     */
    private void handleIntentData(Intent intent) {
        if (Terminal.getPendingParams() != null)
            appRouter.handleUri(intent.getData());
    }

    /**
     * The delay is in milliseconds. Both the double-back reset and the link retry go through the
     * same lazily created handler.
     */
    private void postDelayedOnUi(Runnable action, int delay) {
        if (delayHandler == null)
            delayHandler = new Handler();
        delayHandler.postDelayed(action, delay);
    }

    /**
     * Called from onStart only when PreferenceFlags.skipFirstRunCheck is false; it passes this
     * activity to UrlSchemeHandler.checkFirstRun.
     */
    private void showEulaIfPending() {
        UrlSchemeHandler.checkFirstRun(this);
    }

    /**
     * Runs on phones only and does nothing without a drawer layout. It clears focusability before
     * opening, with the same steps as the actionbar_back branch of onClick.
     */
    private void toggleDrawer() {
        if (drawerLayout == null || DeviceUtils.isTablet()) return;
        if (!drawerLayout.isDrawerOpen(findViewById(R.id.drawer))) {
            drawerLayout.setFocusable(false);
            drawerLayout.openDrawer(findViewById(R.id.drawer));
        } else {
            drawerLayout.closeDrawer(findViewById(R.id.drawer));
        }
    }

    /**
     * Builds a new UnreadCounter from the chat source and the notifications on every call, so the
     * badge always reflects the current counts. The badge is updated only on phones, where the bar
     * exists.
     */
    private void refreshAccountUi() {
        if (menuAdapter != null)
            menuAdapter.notifyDataSetChanged();
        if (bottomNavController != null) {
            UnreadCounter counter = new UnreadCounter(accountsDataSource, notifications);
            bottomNavController.setChatBadge((int) counter.countUnread());
        }
    }

    /**
     * Redraws the drawer rows and the chat badge.
     */
    public void refresh() {
        refreshAccountUi();
    }

    /**
     * Listens on channel 1020 and reacts only to event 35; every other id is ignored.
     */
    private void onConnectionEvent(final int id, final int dataLength, final Object data) {
        if (id == 35)
            refreshAccountUi();
    }

    /**
     * Ignores its arguments. Both channels 11 and 1008 land here and redraw the rows and the
     * badge.
     */
    private void showAccountDetails(int id, int dataLength, Object data) {
        refreshAccountUi();
    }

    /**
     * Forwards to the bottom bar only. The config can be null when onStart finds no resources.
     */
    private void applyConfiguration(Configuration config) {
        if (bottomNavController != null)
            bottomNavController.onConfigurationChanged(config);
    }

    /**
     * Returns true only when it actually closed an open drawer, so the back handler treats the
     * press as consumed. On tablets drawerLayout is null and it always returns false.
     */
    private boolean closeDrawerIfOpen() {
        View drawerView = findViewById(R.id.drawer);
        if (drawerLayout != null && drawerView != null
                && drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(drawerView);
            return true;
        }
        return false;
    }

    /**
     * moveTaskToBack(true) backgrounds the whole task without finishing the activity. For example,
     * a press at 0 s shows the toast, and a second press at 1.5 s backgrounds the task. A press at
     * 2.5 s instead counts as a first press again, because the reset ran at 2 s.
     */
    private void exitOnDoubleBack() {
        if (backPressedOnce)
            moveTaskToBack(true);
        else {
            backPressedOnce = true;
            Toast.makeText(this, R.string.repeat_to_exit, Toast.LENGTH_SHORT).show();
            postDelayedOnUi(this::resetBackPressed, 2000);
        }
    }

    /**
     * Returns the first child of the nav host in R.id.content. It returns null when the host is
     * missing or has no child yet, which can happen right after setContentView in onCreate.
     */
    private Fragment findCurrentFragment() {
        final Fragment navHost = getSupportFragmentManager().findFragmentById(R.id.content);
        if (navHost == null) return null;
        final List<Fragment> children = navHost.getChildFragmentManager().getFragments();
        return (children.size() > 0) ? children.get(0) : null;
    }

    /**
     * Phone-only setup. It returns early when R.id.main or R.id.left_drawer is missing, and in
     * that case menuClickListener stays null.
     */
    private void setupDrawerLayout() {
        drawerLayout = findViewById(R.id.main);
        if (drawerLayout == null) return;
        drawerList = findViewById(R.id.left_drawer);
        if (drawerList == null) return;
        // Lock mode 1 is DrawerLayout.LOCK_MODE_LOCKED_CLOSED, so the drawer starts closed and
        // cannot be swiped open until an unlock call sets mode 0.
        drawerLayout.setDrawerLockMode(1);
        drawerController.createHeader(this, drawerList);
        drawerList.setAdapter(menuAdapter);
        menuClickListener = new DrawerItemClickListener();
        drawerList.setOnItemClickListener(menuClickListener);
        // Makes the phone action bar header fill the toolbar in both directions.
        if (!DeviceUtils.isTablet() && toolbar != null) {
            final View headerLayout = toolbar.findViewById(R.id.action_bar_phone);
            if (headerLayout != null)
                headerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));
        }
        final View sidebar = drawerLayout.findViewById(R.id.drawer);
        if (sidebar == null) return;
        final ViewGroup.MarginLayoutParams params =
                (DrawerLayout.LayoutParams) sidebar.getLayoutParams();
        if (params == null) return;
        // Fixes the drawer panel at 320 dp, converted to pixels for the current density.
        params.width = (int) DeviceUtils.dpToPx(320f);
        sidebar.setLayoutParams(params);
    }

    @Override
    public void onChartRequested(long symbolId) {
        final TerminalHistory terminalHistory = Terminal.peekInstance();
        if (terminalHistory == null) return;
        int chartId = terminalHistory.historySelectedChart();
        terminalHistory.historyChartSymbol(chartId, (int) symbolId);
        Publisher.publish(1003);
        int target = DeviceUtils.isTablet()
                ? R.id.content_right
                : R.id.content;
        navigator.navigate(target, R.id.nav_chart, null);
    }

    @Override
    public void hideBottomBar() {
        // Phones only; the tablet layout has no bottom bar to hide.
        if (!DeviceUtils.isTablet() && bottomNavController != null)
            bottomNavController.hideBottomBar();
    }

    @Override
    protected void onTerminalConfigured(Terminal.UrlParams urlParams) {
        // Skipped when the activity is finishing or destroyed, so the request is not dispatched
        // into a screen that is going away.
        if (isFinishing()) return;
        if (isDestroyed()) return;
        appRouter.dispatchRequest(urlParams);
    }

    /**
     * Sets lock mode 0, DrawerLayout.LOCK_MODE_UNLOCKED, and switches the toolbar button to drawer
     * mode, then shows the bar. unlockDrawerAndHideBar differs only by hiding the bar, and
     * lockDrawer reverses all three steps.
     */
    public void unlockDrawerAndUpdate() {
        if (DeviceUtils.isTablet()) return;
        setToolbarBackVisible(true);
        if (drawerLayout != null)
            drawerLayout.setDrawerLockMode(0);
        showBottomBar();
    }

    public void unlockDrawerAndHideBar() {
        if (DeviceUtils.isTablet()) return;
        setToolbarBackVisible(true);
        if (drawerLayout != null)
            drawerLayout.setDrawerLockMode(0);
        if (bottomNavController != null)
            bottomNavController.hideBottomBar();
    }

    @Override
    protected void onConnectionChanged(int connectionState) {
        super.onConnectionChanged(connectionState);
        if (DeviceUtils.isTablet()) {
            menuAdapter.setAccountMode(connectionState);
        } else {
            drawerController.setMode(connectionState);
        }
    }

    @Override
    public void onNavigate(final int containerId, final int navigationId) {
        if (toolbar != null)
            if (containerId == R.id.content && NavigationItems.isNavigationItem(navigationId))
                setToolbarBackVisible(true);
            else {
                final boolean setVisible =
                        NavigationItems.isNavigationItem(navigationId) ||
                                containerId != R.id.content;
                setToolbarBackVisible(setVisible);
            }
        // An id of -1 means there is no destination: the highlight is cleared and the tablet left
        // panel is hidden. Only main-container navigations move the drawer highlight and close the
        // drawer, while the bottom bar follows every container.
        if (menuAdapter != null) {
            if (navigationId != -1) {
                if (containerId == R.id.content) {
                    menuAdapter.setSelectedId(navigationId);
                    if (menuClickListener != null)
                        menuClickListener.syncDrawerPosition(navigationId);
                    closeDrawerIfOpen();
                }
                if (bottomNavController != null)
                    bottomNavController.selectItem(navigationId);
                menuAdapter.notifyDataSetChanged();
            } else {
                menuAdapter.setSelectedId(null);
                menuClickListener.setLeftPanelVisible(false, 0);
            }
        }
        // Hides the soft keyboard after each navigation; it does nothing when no view has focus.
        final InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        final View currentFocus = getCurrentFocus();
        if (currentFocus == null || inputManager == null) return;
        inputManager.hideSoftInputFromWindow(
                currentFocus.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS
        );
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.actionbar_back &&
                drawerLayout != null && !DeviceUtils.isTablet()) {
            if (!drawerLayout.isDrawerOpen(findViewById(R.id.drawer))) {
                drawerLayout.setFocusable(false);
                drawerLayout.openDrawer(findViewById(R.id.drawer));
            } else {
                drawerLayout.closeDrawer(findViewById(R.id.drawer));
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyConfiguration(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The factory has to be set before super.onCreate, because fragments restored during
        // super.onCreate are instantiated through it. Each fragment it creates gets a lifecycle
        // observer that feeds dispatchLifecycle.
        getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            // Acts only on fragments whose parent is a NavHostFragment. ON_CREATE binds the nav host
            // listener, ON_START attaches NavHostArgs, and all other events are ignored.
            private void dispatchLifecycle(
                    Fragment fragment, LifecycleOwner lifecycleOwner,
                    Lifecycle.Event eventType) {
                final Fragment navHost = fragment.getParentFragment();

                if (!(navHost instanceof NavHostFragment)) return;

                if (eventType == Lifecycle.Event.ON_CREATE)
                    navHostHelper.bindListener(
                            fragment,
                            navHost.getId()
                    );
                if (eventType == Lifecycle.Event.ON_START)
                    new NavHostArgs().attach(fragment, MainActivity.this);
            }

            @Override
            public Fragment instantiate(ClassLoader cl, String className) {
                final Fragment fragment = super.instantiate(cl, className);
                fragment.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> dispatchLifecycle(fragment, owner, event));

                return fragment;
            }
        });
        super.onCreate(savedInstanceState);
        // The stored theme is applied before setContentView, so the inflated views pick it up.
        ThemeSettingsRenderer.applyStoredTheme();
        appStarter.start();
        registerBackCallback();
        // The hasHandler check keeps accountSelectedListener from being added twice to channel 2.
        // onDestroy removes it.
        if (!Publisher.hasHandler(2, accountSelectedListener))
            Publisher.subscribe(2, accountSelectedListener);
        new StartupTracker().track(this);

        // requestWindowFeature must run before setContentView, otherwise the framework throws.
        if (!DeviceUtils.hasSystemTitleBar()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        }
        Settings.setBoolean("EULA.Pending", false);

        // Tablet layout: the tab bar's listener receives tabSelection to turn tab positions into
        // destinations for the navigator.
        if (DeviceUtils.isTablet()) {
            setContentView(R.layout.activity_main_width);
            toolbar = findViewById(R.id.tool_bar);
            // Attaches NavHostArgs to whatever fragment the nav host holds right now, which may be
            // null at this point.
            new NavHostArgs().attach(findCurrentFragment(), this);
            final TabBar tabBar = findViewById(R.id.bottom_tabbar);
            tabBar.setOnItemSelected(new TabBarSelectionListener(tabBar, navigator, tabSelection));
        } else {
            setContentView(R.layout.activity_main);
            toolbar = findViewById(R.id.tool_bar);
            actionPaddingView = findViewById(R.id.action_padding);
            new NavHostArgs().attach(findCurrentFragment(), this);
            // Phone toolbar tweaks: the divider is hidden, the back icon wraps its content, and
            // the app icon gets a fixed width of 32 dp.
            if (toolbar != null) {
                final View divider = toolbar.findViewById(R.id.actionbar_divider);
                if (divider != null)
                    divider.setVisibility(View.GONE);
                final View backHeader = toolbar.findViewById(R.id.actionbar_back_icon);
                if (backHeader != null)
                    backHeader.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                    ));
                final View appIcon = toolbar.findViewById(R.id.actionbar_app_icon);
                if (appIcon != null) {
                    int width = (int) DeviceUtils.dpToPx(32f);
                    appIcon.setLayoutParams(new LinearLayout.LayoutParams(
                            width,
                            LinearLayout.LayoutParams.MATCH_PARENT
                    ));
                }
            }
            bottomNavController = new BottomBarController((BottomNavigationView) findViewById(R.id.bottom_bar));
            bottomNavController.setItemSelectedListener(bottomNavListener);
        }
        // Runs after setContentView because it looks up R.id.main in the inflated layout.
        setupWindowInsets();

        if (menuAdapter == null)
            menuAdapter = new DrawerMenuAdapter(this, drawerController,
                    new UnreadCounter(accountsDataSource, notifications));
        MetaTrader5.setListener(appRouter);

        // Tablets list the menu in R.id.menu_list with the same adapter. BottomSheetDragger
        // receives the guideline, root, toolbar and header, and is then installed as the header's
        // touch listener.
        if (DeviceUtils.isTablet()) {
            drawerList = findViewById(R.id.menu_list);
            if (drawerList != null) {
                drawerList.setAdapter(menuAdapter);
                menuClickListener = new DrawerItemClickListener();
                drawerList.setOnItemClickListener(this.menuClickListener);
            }
            final View rootView = findViewById(R.id.main);
            final View bottomHeader = findViewById(R.id.bottom_header);
            if (bottomHeader != null) {
                final Guideline guideline = findViewById(R.id.guideline);
                bottomHeaderTouchListener =
                        new BottomSheetDragger(
                                guideline,
                                rootView,
                                toolbar,
                                bottomHeader
                        );
                bottomHeaderTouchListener.restorePercent();
                bottomHeader.setOnTouchListener(bottomHeaderTouchListener);
            }
        } else
            setupDrawerLayout();

        // intentRouter sees the launch intent first, and then its URI goes to appRouter. The retry
        // below is scheduled only when no terminal instance exists yet.
        final Intent requestIntent = getIntent();
        if (requestIntent != null) {
            intentRouter.handleIntent(this, requestIntent);
            appRouter.handleUri(requestIntent.getData());
            // the terminal may not be ready yet: its start (and the first-run check) takes the link's
            // parameters kept pending; retry the link once, after 500 ms, if they are still pending
            if (Terminal.peekInstance() == null) {
                postDelayedOnUi(
                        () -> handleIntentData(requestIntent),
                        500
                );
            }
        }
    }

    @Override
    protected void onNewIntent(final Intent newIntent) {
        super.onNewIntent(newIntent);
        // A search query is handled only when intentRouter did not take the intent. The query is
        // trimmed, and a missing query is passed on as null. The URI goes to appRouter in every
        // case.
        if (newIntent == null) return;

        if (!intentRouter.handleIntent(this, newIntent) &&
                Intent.ACTION_SEARCH.equals(newIntent.getAction())) {
            String query = newIntent.getStringExtra(SearchManager.QUERY);
            if (query != null) query = query.trim();
            searchHandler.onSearchQuery(query);
        }
        appRouter.handleUri(newIntent.getData());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // The home button hides the keyboard and then pops navigation. If there is nothing to pop,
        // the event falls through to super.
        if (menuItem.getItemId() == android.R.id.home) {
            final InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            final View currentFocus = getCurrentFocus();
            if (currentFocus != null && inputManager != null)
                inputManager.hideSoftInputFromWindow(
                        currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            if (navigator.navigateBack(null)) return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each unsubscribe here pairs with a subscribe in onResume on the same channel.
        // tradeEventListener listens on both 11 and 1008. The accountSelectedListener subscribed
        // on channel 2 in onCreate is removed in onDestroy.
        Publisher.unsubscribe(1020, accountsEventListener);
        Publisher.unsubscribe(11, tradeEventListener);
        Publisher.unsubscribe(1008, tradeEventListener);
        Publisher.unsubscribe(2, tabEventListener);
        Publisher.unsubscribe(1, positionsEventListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Publisher.subscribe(1020, accountsEventListener);
        Publisher.subscribe(11, tradeEventListener);
        Publisher.subscribe(1008, tradeEventListener);
        Publisher.subscribe(2, tabEventListener);
        Publisher.subscribe(1, positionsEventListener);
        // Redraws right after subscribing, because events published while the activity was paused
        // never reached these listeners.
        refreshAccountUi();
        if (drawerController != null)
            drawerController.refresh();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The extra state goes into the same bundle after the framework has written its own.
        stateSaver.accept(outState);
    }

    /**
     * The screens that asked for a permission wait for the answer on 1025: the first permission's
     * result (0 granted) and the request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which is what a cancelled request gives, publishes nothing; only
        // the first result is forwarded.
        if (grantResults.length > 0)
            Publisher.publish(1025, grantResults[0], requestCode);
    }

    @Override
    protected void onStart() {
        // Navigation state is restored first, so the screen the terminal's start asks for (the
        // accounts when there is none to connect) has a controller to open in. When the terminal
        // does not start, only super.onStart runs after it; session reset and reporting are
        // skipped.
        navigator.restoreState();
        if (!startTerminal()) {
            super.onStart();
            return;
        }
        super.onStart();
        // Runs only after the terminal has started, so the session is cleared and the current
        // account's server and login, with the login as a string, are reported only in that case.
        accountsDataSource.clearSession();
        AccountRecord account = AccountsBase.getInstance().accountCurrent();
        if (account != null)
            ReferralApi.setServerAndLogin(account.server, String.valueOf(account.login));
        ConnectivityMonitor.updateNetworkState();
        try {
            // If the package info lookup fails, the app start is reported with -1 for both the
            // version code and the update time.
            BuildInfoReporter.onAppStart(
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionCode,
                    getPackageManager().getPackageInfo(getPackageName(), 0).lastUpdateTime);
        } catch (PackageManager.NameNotFoundException | NullPointerException ignored) {
            BuildInfoReporter.onAppStart(-1, -1L);
        }
        Resources resources = getResources();
        Configuration config = resources == null ? null : resources.getConfiguration();
        applyConfiguration(config);
        if (!PreferenceFlags.skipFirstRunCheck())
            showEulaIfPending();
    }

    @Override
    protected void onStop() {
        // Reports the stop and saves the tablet drag percent that the next onCreate restores.
        super.onStop();
        BuildInfoReporter.onAppStop();
        if (bottomHeaderTouchListener != null)
            bottomHeaderTouchListener.savePercent();
    }

    @Override
    public void showBottomBar() {
        // Phones only; the bar is sized against the current resources.
        if (DeviceUtils.isTablet()) return;
        if (bottomNavController != null)
            bottomNavController.showBottomBar(getResources());
    }

    @Override
    public Toolbar getToolbar() {
        // Null when the layout has no tool_bar.
        return toolbar;
    }

    @Override
    public void lockDrawer() {
        // Sets lock mode 1, LOCK_MODE_LOCKED_CLOSED, and puts the toolbar button into back mode,
        // so a tap pops navigation instead of opening the drawer.
        if (DeviceUtils.isTablet()) return;
        setToolbarBackVisible(false);
        if (drawerLayout != null)
            drawerLayout.setDrawerLockMode(1);
        if (bottomNavController != null)
            bottomNavController.hideBottomBar();
    }

    @Override
    public View getActionPaddingView() {
        return actionPaddingView;
    }

    /**
     * Handles menu row taps for both layouts. autoOpen remembers whether the user collapsed the
     * tablet left panel; it starts as true.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        private View leftPanel;
        private View leftHeader;
        private View titleHolder;
        private boolean autoOpen = true;

        public DrawerItemClickListener() {
            // A null toolbar throws here and leaves both header views null. leftPanel is looked up
            // only on tablets. When any of these three views is null, setLeftPanelVisible does
            // nothing, which makes it a no-op on phones.
            try {
                leftHeader = toolbar.findViewById(R.id.left_header);
                titleHolder = toolbar.findViewById(R.id.title_holder);
            } catch (NullPointerException ignored) {
            }
            if (DeviceUtils.isTablet())
                leftPanel = findViewById(R.id.left_panel);
        }

        /**
         * Tablet click path. Tapping the current item flips the left panel: autoOpen becomes true
         * only when the panel exists and is not visible, so taps alternate hide and show. The
         * launcher items return before anything is selected. The chart opens in the right pane,
         * and settings (with ChartDefaults arguments) and about open in the dialog container. The
         * stack is reset before navigating.
         */
        private void handleMenuItemClick(final int position) {
            if (menuAdapter == null) return;
            final DrawerMenuAdapter.MenuItem2 item =
                    (DrawerMenuAdapter.MenuItem2) menuAdapter.getItem(position);

            boolean isCurrentFragment = false;
            // A null current entry throws here, and the item is then treated as not current.
            try {
                final NavDestination current = navigator.getCurrentEntry();
                if (item.menuId == current.getId())
                    isCurrentFragment = true;
            } catch (NullPointerException | ClassCastException ignored) {
            }
            // Hiding the panel clears the selection; setSelectedPosition below marks the chart row
            // again before navigating.
            if (item.menuId == R.id.nav_chart) {
                this.setLeftPanelVisible(false, position);
            } else if (item.menuId == R.id.drawer_item_tradays_app) {
                tradaysLauncher.launch(MainActivity.this);
                return;
            } else if (item.menuId == R.id.drawer_item_traders_community) {
                communityLauncher.open(MainActivity.this);
                return;
            } else if (isCurrentFragment) {
                // tapping the current item toggles the left panel
                autoOpen = leftPanel != null &&
                        leftPanel.getVisibility() != View.VISIBLE;
                this.setLeftPanelVisible(autoOpen, position);
                Publisher.publish(1003);
                return;
            } else
                autoOpen = true;

            menuAdapter.setSelectedPosition(position);
            menuAdapter.notifyDataSetChanged();

            if (navigator != null) {
                int targetId = R.id.content;
                if (item.menuId == R.id.nav_chart && DeviceUtils.isTablet())
                    targetId = R.id.content_right;

                Bundle navArgs = null;
                if (DeviceUtils.isTablet()) {
                    if (item.menuId == R.id.nav_settings) {
                        navArgs = new ChartDefaults().toBundle();
                        targetId = R.id.content_dialog;
                    } else if (item.menuId == R.id.nav_about) {
                        targetId = R.id.content_dialog;
                    }
                }
                navigator.resetStack();
                // The destination id is read back from the adapter after setSelectedPosition, so
                // it is the id of the tapped row.
                navigator.navigate(targetId, menuAdapter.getSelectedId(), navArgs);
            }
        }

        /**
         * Tablets only. The panel is shown when autoOpen is set or the destination is not a
         * navigation item. For example, after the user collapsed the panel (autoOpen false),
         * moving to another navigation item keeps it collapsed, while opening a screen that is not
         * a navigation item shows it.
         */
        private void syncDrawerPosition(final int itemId) {
            if (!DeviceUtils.isTablet() || menuAdapter == null) return;

            boolean expectedState = autoOpen ||
                    !NavigationItems.isNavigationItem(itemId);
            int adapterPosition = menuAdapter.indexOfId(itemId);
            setLeftPanelVisible(expectedState, adapterPosition);
        }

        /**
         * Hiding clears the menu selection, and showing selects the row at itemPosition. Both
         * cases end by publishing 1003.
         */
        private void setLeftPanelVisible(final boolean visible, final int itemPosition) {
            if (leftPanel == null || leftHeader == null ||
                    titleHolder == null) return;
            if (!visible) {
                toolbar.setLeftPartVisible(false);
                leftPanel.setVisibility(View.GONE);
                leftHeader.setVisibility(View.GONE);
                titleHolder.setVisibility(View.GONE);
                menuAdapter.setSelectedId(null);
                menuAdapter.notifyDataSetChanged();
            } else {
                toolbar.setLeftPartVisible(true);
                leftPanel.setVisibility(View.VISIBLE);
                leftHeader.setVisibility(View.VISIBLE);
                titleHolder.setVisibility(View.VISIBLE);
                menuAdapter.setSelectedPosition(itemPosition);
                menuAdapter.notifyDataSetChanged();
            }
            Publisher.publish(1003);
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            final Object itemData = menuAdapter.getItem(position);
            if (!(itemData instanceof DrawerMenuAdapter.MenuItem2)) return;
            final DrawerMenuAdapter.MenuItem2 selectedItem = (DrawerMenuAdapter.MenuItem2) itemData;
            RoutingLog.log(selectedItem.menuId);

            if (DeviceUtils.isTablet()) {
                handleMenuItemClick(position);
                return;
            }

            if (menuAdapter == null) return;

            if (selectedItem.menuId == R.id.drawer_item_tradays_app) {
                tradaysLauncher.launch(MainActivity.this);
            } else if (selectedItem.menuId == R.id.drawer_item_traders_community) {
                communityLauncher.open(MainActivity.this);
            } else {
                menuAdapter.setSelectedPosition(position);
                menuAdapter.notifyDataSetChanged();

                if (drawerLayout != null)
                    drawerLayout.closeDrawers();

                if (!DeviceUtils.isTablet())
                    ReferralApi.logSilentPair("navigate", "Drawer");

                navigator.navigate(R.id.content, menuAdapter.getSelectedId(), null);
            }
        }
    }

    /**
     * true puts the toolbar button into drawer-toggle mode and false into navigate-back mode. The
     * shared listener is installed only when the toolbar has none, so a listener already set is
     * left in place.
     */
    public void setToolbarBackVisible(boolean visible) {
        if (toolbar != null) {
            toolbar.updateBackIcon(visible);
            toolbarBackListener.backToDrawer = visible;
            if (toolbar.getOnBackListener() != null) {
                return;
            }
            toolbar.setOnBackListener(this.toolbarBackListener);
        }
    }

    // toggles the drawer when backToDrawer is set, otherwise navigates back
    private class ToolbarBackListener implements View.OnClickListener {
        /**
         * Written only by setToolbarBackVisible; it decides what each toolbar back tap does.
         */
        boolean backToDrawer = false;

        @Override
        public void onClick(View view) {
            if (backToDrawer)
                toggleDrawer();
            else
                navigator.navigateBack(null);
        }
    }

    /**
     * Order of handling: on phones, a root route only closes the drawer or counts toward the
     * double-back exit and never pops navigation. Otherwise it pops navigation first, then ends an
     * action mode, then closes the drawer or counts toward the exit. Registering with this
     * activity as owner removes the callback when the activity is destroyed.
     */
    private void registerBackCallback() {
        final OnBackPressedCallback backPress = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!DeviceUtils.isTablet()) {
                    NavDestination current = navigator.getCurrentEntry();
                    if (isMainTabRoute(current)) {
                        if (!closeDrawerIfOpen())
                            exitOnDoubleBack();
                        return;
                    }
                }

                if (navigator.navigateBack(null)) {
                    return;
                }

                if (actionMode != null) {
                    actionMode.finish();
                    return;
                }

                if (!closeDrawerIfOpen())
                    exitOnDoubleBack();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backPress);
    }

    /**
     * With the decor no longer fitting system windows, the layout draws under the system bars. The
     * listener receives both system bar and IME insets, and being registered as the insets
     * animation callback as well lets it follow keyboard animations.
     */
    private void setupWindowInsets() {
        final View root = findViewById(R.id.main);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        final WindowInsetsListener listener = new WindowInsetsListener(WindowInsetsCompat.Type.systemBars(), WindowInsetsCompat.Type.ime());

        ViewCompat.setOnApplyWindowInsetsListener(root, listener);
        ViewCompat.setWindowInsetsAnimationCallback(root, listener);
    }
}
