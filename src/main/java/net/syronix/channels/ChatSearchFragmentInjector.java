/*
 * Two static setters copy services into ChatSearchFragment and into the fields it inherits from
 * SearchBaseFragment. Both must run before the fragment uses those fields.
 */
package net.syronix.channels;

import unnamed.AccessChecker;
import unnamed.AvatarLoader;
import unnamed.ChatRepository;
import unnamed.ChatScroller;
import unnamed.MediaPlayerHelper;
import unnamed.Navigator;
import unnamed.PermissionHelper;
import unnamed.RenderOptions;
import unnamed.UserProvider;
import unnamed.VideoLoader;

/**
 * Sets the injected fields of ChatSearchFragment and of its SearchBaseFragment.
 */
public final class ChatSearchFragmentInjector {
    /**
     * Sets only the fields declared for ChatSearchFragment, and injectSearchBase fills the rest.
     */
    public static void inject(ChatSearchFragment fragment, PermissionHelper searchCache, NotificationsBase notifications,
                              ChatRepository dialogs, Navigator navigator, RenderOptions layoutMode,
                              ChannelsEventBus fragmentResults) {
        fragment.searchCache = searchCache;
        fragment.notifications = notifications;
        fragment.dialogs = dialogs;
        fragment.navigator = navigator;
        fragment.layoutMode = layoutMode;
        fragment.fragmentResults = fragmentResults;
    }

    /**
     * Takes any SearchBaseFragment, so it works on any instance of that type and not only on
     * ChatSearchFragment.
     */
    public static void injectSearchBase(SearchBaseFragment fragment, VideoLoader messageFormatter, UserProvider userCache,
                                        AvatarLoader imageLoader, ChatScroller fileManager, AccessChecker linkHandler,
                                        MediaPlayerHelper settings) {
        fragment.messageFormatter = messageFormatter;
        fragment.userCache = userCache;
        fragment.imageLoader = imageLoader;
        fragment.fileManager = fileManager;
        fragment.linkHandler = linkHandler;
        fragment.settings = settings;
    }
}
