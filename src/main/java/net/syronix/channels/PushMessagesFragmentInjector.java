/*
 * Static setters that fill the dependency fields of a PushMessagesFragment. Each method assigns
 * its one argument to one field of the given instance, with no null checks and no required order,
 * so the fields are only complete once every setter has run. Setter names and field names do not
 * always line up: setImageLoader stores the PermissionHelper in permissionHelper, setLogger stores
 * the PushNotifier in pushNotifier, setSettings stores the Navigator in navigator, and
 * setPreferences stores the AccessChecker in accessChecker. To find where a dependency lands, go
 * by the field each setter writes.
 */
package net.syronix.channels;

import unnamed.AccessChecker;
import com.google.android.datatransport.runtime.time.Clock;
import unnamed.EventBus;
import unnamed.Formatter;
import unnamed.ChannelStore;
import unnamed.ChatRepository;
import unnamed.Navigator;
import unnamed.PermissionHelper;
import unnamed.PushNotifier;
import unnamed.RequestHandler;

public final class PushMessagesFragmentInjector {
    public static void setDownloadDispatcher(PushMessagesFragment instance,
                                             DownloadDispatcher downloadDispatcher) {
        instance.downloadDispatcher = downloadDispatcher;
    }

    public static void setRequestHandler(PushMessagesFragment instance, RequestHandler requestHandler) {
        instance.requestHandler = requestHandler;
    }

    public static void setPushSender(PushMessagesFragment instance, ChannelsEventBus pushSender) {
        // The ChannelsEventBus argument lands in channelsEventBus; the unrelated EventBus is set
        // separately by setEventBus.
        instance.channelsEventBus = pushSender;
    }

    public static void setRepository(PushMessagesFragment instance, ChatRepository chatRepository) {
        instance.chatRepository = chatRepository;
    }

    public static void setSettings(PushMessagesFragment instance, Navigator settingsSource) {
        instance.navigator = settingsSource;
    }

    public static void setNotifications(PushMessagesFragment instance,
                                        NotificationsBase notificationsBase) {
        instance.notificationsBase = notificationsBase;
    }

    public static void setChannelStore(PushMessagesFragment instance, ChannelStore channelStore) {
        instance.channelStore = channelStore;
    }

    public static void setEventBus(PushMessagesFragment instance, EventBus eventBus) {
        instance.eventBus = eventBus;
    }

    public static void setImageLoader(PushMessagesFragment instance,
                                      PermissionHelper permissionHelper) {
        instance.permissionHelper = permissionHelper;
    }

    public static void setLogger(PushMessagesFragment instance, PushNotifier pushNotifierMQ5) {
        instance.pushNotifier = pushNotifierMQ5;
    }

    public static void setFormatter(PushMessagesFragment instance, Formatter formatter) {
        instance.formatter = formatter;
    }

    public static void setClock(PushMessagesFragment instance, Clock clock) {
        // Stores the datatransport Clock imported above.
        instance.clock = clock;
    }

    public static void setPreferences(PushMessagesFragment instance,
                                      AccessChecker accessChecker) {
        instance.accessChecker = accessChecker;
    }
}
