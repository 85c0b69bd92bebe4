/*
 * Wraps a native store of push notifications kept in a file named messages.dat under the given
 * storage path. The constructor opens the store right away through baseInitialize. The native
 * methods then read, count, search, filter, mark and delete messages organised by group name. A
 * format number in the preference store decides the killOld flag of the open and is written only
 * after a successful open.
 */
package net.syronix.channels;

import java.util.List;

import unnamed.PreferenceStore;
import unnamed.StoragePath;

public class NotificationsBase {

    private final PreferenceStore store;

    public NotificationsBase(final PreferenceStore store,
                             final StoragePath storagePath) {
        this.store = store;

        // A missing native library is caught inside initializeStorage, so construction still
        // completes. Calls to the other native methods would then throw UnsatisfiedLinkError.
        initializeStorage(buildMessagesPath(storagePath));
    }

    private String buildMessagesPath(StoragePath storagePath) {
        final String path = storagePath.getPath();
        if (path == null) {
            throw new NullPointerException("Notification base path can't be null.");
        }
        // Plain concatenation, so the path must end with a separator: "/data/files/" gives
        // "/data/files/messages.dat".
        return path + "messages.dat";
    }

    private boolean initializeStorage(String messagesPath) {
        try {
            final int version = store.getInt("Notifications.Version", 0);
            final int build = store.getInt("Build.Version", 0);

            // Example: a build of 600 with version 0 gives killOld true. A build of 0, meaning
            // none recorded, gives false whatever the version. A version of 503 or more also gives
            // false.
            boolean killOld = build != 0 && version < 503;
            final boolean success = baseInitialize(
                    messagesPath,
                    killOld);
            // 503 is recorded only on success, so a failed open is retried with the same killOld
            // decision next time.
            if (success) {
                store.putInt(
                        "Notifications.Version",
                        503);
            }

            return success;
        } catch (UnsatisfiedLinkError ignored) {
            return false;
        }
    }

    public void shutdown() {
        // Pairs with the open done in the constructor.
        baseShutdown();
    }

    // JNI.
    // region JNI

    public final native int total();
    public final native int filteredCount();

    public final native PushMessage getByPosition(int position, final String group);
    public final native PushMessage getById(long id);
    public final native PushMessage getFiltered(int position);

    public final native void deleteAllInGroup(final String group);


    public final native int getCountInGroup(final String group);
    public final native int getUnreadCount(final String group);
    public final native void markCategoryAsRead(final String group);
    public native void markMessageAsRead(long id);
    public native PushDialogItem getGroup(final String group);
    public native PushDialogItem[] getAllGroups();
    public native boolean addEnrichment(long id,
                                        final String group,
                                        final String enrichmentMetadata,
                                        final String additionalData,
                                        final String enrichmentCustomImage,
                                        byte[] enrichmentIcon,
                                        int maxSquareLength,
                                        int intendedLongSize);
    public native boolean searchGroups(String query, List<PushDialogItem> results);
    public native boolean searchMessages(String query, List<PushDialogItem> results);

    public final native boolean add(long id,
                                    long absInsertionDate,
                                    int type,
                                    final String title,
                                    final String payload);

    public final native boolean delete(long id);
    public final native void deleteAll();
    private native boolean baseInitialize(String path,
                                          boolean killOld);
    private native void baseShutdown();

    public final native void filter(String messagePart);

    // endregion
}
