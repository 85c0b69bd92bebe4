package net.syronix.stubs;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.channels.NotificationsBase;
import net.syronix.channels.PushDialogItem;

/**
 * Stand-in for the natives of the notification store (see NativeCore): the store opens at the
 * path given and holds no push notifications, so it has no groups, nothing unread and no matches.
 */
@Implements(value = NotificationsBase.class, isInAndroidSdk = false)
public class ShadowNotificationsBase {
    @Implementation
    protected boolean baseInitialize(String path, boolean killOld) {
        return NativeCore.loadBase("notifications", path);
    }

    @Implementation
    protected void baseShutdown() {
        NativeCore.shutdownBase("notifications");
    }

    @Implementation
    protected PushDialogItem[] getAllGroups() {
        return new PushDialogItem[0];
    }

    @Implementation
    protected boolean searchGroups(String query, List<PushDialogItem> results) {
        return true;
    }

    @Implementation
    protected boolean searchMessages(String query, List<PushDialogItem> results) {
        return true;
    }
}
