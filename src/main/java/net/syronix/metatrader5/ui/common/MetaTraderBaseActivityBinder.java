/*
 * Fills every dependency field of a MetaTraderBaseActivity in one call. Each call overwrites all
 * the fields it sets, so calling it again replaces the earlier values, including the
 * RequoteHandler.
 */
package net.syronix.metatrader5.ui.common;

import java.util.Collections;
import java.util.Set;

import net.syronix.metatrader5.ui.trade.RequoteHandler;

import unnamed.ActivityHandler;
import unnamed.ChatRepository;
import unnamed.NavigationController2;
import unnamed.RiskWarningNavigator;
import unnamed.StartupTask;
import unnamed.UrlLauncher;

/**
 * Writes MetaTraderBaseActivity's package-private fields from outside the package.
 */
public final class MetaTraderBaseActivityBinder {
    /**
     * Most values are stored as given. The lifecycle observers are always a new singleton set
     * holding a fresh RequoteHandler, and the result listeners are an empty set. Both are
     * unmodifiable, so adding to them later throws UnsupportedOperationException.
     */
    public static void inject(MetaTraderBaseActivity activity, NavigationController2 navigator, Set<ActivityHandler> activityHandlers,
                              StartupTask startupTask, ChatRepository shutdownHelper, UrlLauncher urlOpener, RiskWarningNavigator refresher) {
        activity.navigator = navigator;
        activity.activityHandlers = activityHandlers;
        activity.lifecycleObservers = Collections.singleton(new RequoteHandler());
        activity.activityResultListeners = Collections.emptySet();
        activity.startupTask = startupTask;
        activity.shutdownHelper = shutdownHelper;
        activity.urlOpener = urlOpener;
        activity.refresher = refresher;
    }
}
