/*
 * Static setters that write the session, network-state and permission dependencies straight into
 * the package-visible fields of a BaseChatFragment, one call per field; each call overwrites
 * whatever value the field held before.
 */
package net.syronix.channels;

import unnamed.ChatRepository;
import unnamed.NetworkState;
import unnamed.PermissionHelper;

public final class ChatFragmentInjector {
    public static void injectSessionManager(BaseChatFragment instance, ChatRepository sessionManager) {
        instance.sessionManager = sessionManager;
    }

    public static void injectNetworkState(BaseChatFragment instance, NetworkState networkState) {
        instance.networkState = networkState;
    }

    public static void injectPermissionChecker(BaseChatFragment instance,
                                               PermissionHelper permissionChecker) {
        instance.permissionChecker = permissionChecker;
    }
}
