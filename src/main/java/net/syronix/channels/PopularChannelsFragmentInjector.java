/*
 * Copies the navigator, chat repository, notifications and render options into
 * PopularChannelsFragment's fields. It must run before the fragment uses them.
 */
package net.syronix.channels;

import unnamed.ChatRepository;
import unnamed.Navigator;
import unnamed.RenderOptions;

/**
 * Sets the injected fields of PopularChannelsFragment.
 */
public final class PopularChannelsFragmentInjector {
    public static void inject(PopularChannelsFragment fragment, Navigator navigator, ChatRepository repository,
                              NotificationsBase notifications, RenderOptions permissions) {
        fragment.navigator = navigator;
        fragment.chatRepository = repository;
        fragment.notifications = notifications;
        fragment.permissions = permissions;
    }
}
