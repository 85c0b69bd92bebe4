/*
 * Provides static setters, each writing one package-visible field of the given MainActivity; the
 * class itself holds no state. Each setter overwrites its field with whatever is passed, null
 * included, so a later call replaces an earlier value. Several parameter names differ from their
 * types, such as a ChatRepository passed as accountsDataSource.
 */
package net.syronix.metatrader5.ui;

import net.syronix.channels.NotificationsBase;
import net.syronix.channels.ChannelsEventBus;

import unnamed.AppStarter;
import unnamed.BundleCallback;
import unnamed.ChatRepository;
import unnamed.CommunityOpener;
import unnamed.FragmentListenerBinder;
import unnamed.PushNotificationRouter;
import unnamed.TradaysLauncher;
import unnamed.UrlSchemeHandler;

/**
 * Declared final and has only static members, so it is used without creating instances.
 */
public final class MainActivityFields {

    /**
     * Each setter dereferences activity, so passing a null activity throws NullPointerException.
     */
    public static void setStateSaver(MainActivity activity, BundleCallback stateSaver) {
        activity.stateSaver = stateSaver;
    }
    public static void setNavHostHelper(MainActivity activity, FragmentListenerBinder navHostHelper) {
        activity.navHostHelper = navHostHelper;
    }
    public static void setSearchHandler(MainActivity activity, ChannelsEventBus searchHandler) {
        activity.searchHandler = searchHandler;
    }
    public static void setAppStarter(MainActivity activity, AppStarter appStarter) {
        activity.appStarter = appStarter;
    }
    public static void setAccountsDataSource(MainActivity activity, ChatRepository accountsDataSource) {
        activity.accountsDataSource = accountsDataSource;
    }
    public static void setNotifications(MainActivity activity, NotificationsBase notifications) {
        activity.notifications = notifications;
    }
    public static void setTradaysLauncher(MainActivity activity, TradaysLauncher tradaysLauncher) {
        activity.tradaysLauncher = tradaysLauncher;
    }
    public static void setCommunityLauncher(MainActivity activity, CommunityOpener communityLauncher) {
        activity.communityLauncher = communityLauncher;
    }
    public static void setIntentRouter(MainActivity activity, PushNotificationRouter intentRouter) {
        activity.intentRouter = intentRouter;
    }
    public static void setAppRouter(MainActivity activity, UrlSchemeHandler appRouter) {
        activity.appRouter = appRouter;
    }
}
