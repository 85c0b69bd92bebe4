/*
 * Copies the given navigation controller, notification settings, chat repository and render
 * options into ChatGroupConstructor's fields. It must run before the fragment uses them, and a
 * later call overwrites what an earlier call set.
 */
package net.syronix.channels;

import unnamed.ChatRepository;
import unnamed.NavigationController2;
import unnamed.NotificationSettings;
import unnamed.RenderOptions;

/**
 * Sets the injected fields of ChatGroupConstructor.
 */
public final class ChatGroupConstructorInjector {
    public static void inject(ChatGroupConstructor fragment, NavigationController2 navController,
                              NotificationSettings dataProvider, ChatRepository chatManager, RenderOptions screenInfo) {
        fragment.navController = navController;
        fragment.dataProvider = dataProvider;
        fragment.chatManager = chatManager;
        fragment.screenInfo = screenInfo;
    }
}
