/*
 * Builds and posts Android notifications for push messages, filtering them through a process-wide
 * route state and user preferences. showNotification first checks shouldNotify. It then prepares a
 * launch Intent carrying the category, group and chat or category id, and derives sound and
 * defaults from preferences. It calls buildNotification and posts the result under a tag for the
 * chat or category, retrying once without the custom sound if posting throws. A message counter in
 * the preference store is incremented on each successful post and reset by onAppOpened. The static
 * route fields are set by routeToCategory, routeToChat and resetRoute and shared by all instances.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;

import java.util.Random;

import net.syronix.metatrader5np.R;
import net.syronix.channels.ChatDialog;
import net.syronix.channels.PushMessage;

public class PushNotifier {
    private final ChatRepository chatRepository;
    private final PreferenceStore preferences;
    private final LauncherProvider launcherProvider;
    private final NotificationSettings settings;
    /**
     * Route mode: 1 notifies normally, 0 suppresses everything, 2 suppresses routeCategory and 3
     * suppresses routeChatId. It is static, so one route applies to every instance.
     */
    private static int routeMode = 1;
    /**
     * Read only while routeMode is 2.
     */
    private static NotificationCategory routeCategory;
    /**
     * Read only while routeMode is 3; a value of 0 suppresses nothing.
     */
    private static long routeChatId;

    public PushNotifier(ChatRepository chatRepository, PreferenceStore preferenceStore, LauncherProvider launcherProvider,
            NotificationSettings settings) {
        this.chatRepository = chatRepository;
        this.preferences = preferenceStore;
        this.launcherProvider = launcherProvider;
        this.settings = settings;
    }

    /**
     * The count of messages posted since the app was last opened, stored under "GCM.Messages";
     * getMessageCount reads it with a default of 0.
     */
    private void incrementMessageCount() {
        this.preferences.putInt("GCM.Messages", this.getMessageCount() + 1);
    }

    /**
     * Builds the notify tag for non-chat pushes; for example, TERMINAL gives "internal:Terminal".
     * STORAGE is handled after the switch, and every other category, CHAT included, gives
     * "internal:Other".
     */
    public static String categoryTag(NotificationCategory notificationCategory) {
        switch (notificationCategory) {
            case BROKER:
                return "internal:Broker";
            case HOSTING:
                return "internal:Hosting";
            case MQL5:
                return "internal:Mql5";
            case TERMINAL:
                return "internal:Terminal";
        }
        if (notificationCategory == NotificationCategory.STORAGE) {
            return "internal:Storage";
        }
        return "internal:Other";
    }

    public static void dismissNotifications(Activity activity) {
        if (activity != null) {
            NotificationManagerCompat.from(activity).cancelAll();
        }
    }

    // Returns true if a notification should be shown for the given chat and category,
    // depending on the current route.
    private boolean shouldNotify(long chatId, NotificationCategory notificationCategory) {
        // Chat pushes ignore the global notifications switch; every other category is dropped when
        // notifications are disabled, before the route is considered.
        if (notificationCategory != NotificationCategory.CHAT && !this.settings.isNotificationsEnabled()) {
            return false;
        }
        switch (routeMode) {
            case 0:
                return false;
            // Route: category - suppress if the category matches
            case 2:
                return routeCategory != notificationCategory;
            // Route: specific chat - suppress if it is this chat
            case 3:
                // For example, routeChatId 42 suppresses chat 42 but not chat 7, and a routeChatId
                // of 0 suppresses nothing.
                return routeChatId != chatId || routeChatId == 0L;
            default:
                return true;
        }
    }

    public static void routeToCategory(NotificationCategory notificationCategory) {
        routeMode = 2;
        routeCategory = notificationCategory;
    }

    public static void routeToChat(long l) {
        routeMode = 3;
        routeChatId = l;
    }

    /**
     * Returns 0 below API 23, where getActiveNotifications is unavailable, or when the lookup
     * throws.
     */
    public static int getActiveNotificationCount(Context context) {
        int n = 0;
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            if (Build.VERSION.SDK_INT >= 23) {
                n = notificationManager.getActiveNotifications().length;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        return n;
    }

    /**
     * Used as both channel id and channel name on API 26+. Categories not listed, such as HOSTING
     * and STORAGE, share "Other".
     */
    private static String channelIdFor(NotificationCategory notificationCategory) {
        switch (notificationCategory) {
            case BROKER:
                return "Broker";
            case MQL5:
                return "MQL5.com";
            case TERMINAL:
                return "MetaTrader Terminal";
            case CHAT:
                return "Chat";
        }
        return "Other";
    }

    private int getMessageCount() {
        return this.preferences.getInt("GCM.Messages", 0);
    }

    // Builds the notification. For API 24+ inflates custom small/big content views.
    // For API <26 sets a sub-text with the message count.
    private Notification buildNotification(long chatId, PushMessage pushMessage, Context context, Intent intent, int defaults, Uri uri,
            int messageCount, boolean bl, Bitmap bitmap) {
        int requestCode;
        if (context == null || intent == null) {
            return null;
        }
        // Request codes keep PendingIntents apart, because an equal code and intent would reuse
        // one PendingIntent and update its extras. For example, message id 2147483650 gives 3. A
        // non-chat category with ordinal 2 gives -2, so all pushes of one category share a code.
        if (pushMessage.getCategory() == NotificationCategory.CHAT) {
            // Use message id as unique request code for chat notifications
            requestCode = (int) (pushMessage.getId() % Integer.MAX_VALUE);
        } else {
            requestCode = -pushMessage.getCategory().ordinal();
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, this.pendingIntentFlags(false));
        String author = pushMessage.getAuthor();
        String payload = pushMessage.getPayload();
        // Payloads longer than 110 characters are cut to 110 plus an ellipsis, so a 150-character
        // payload gives 111 characters; null or shorter payloads pass unchanged.
        String ticker = payload != null && payload.length() > 110 ? payload.substring(0, 110) + "\u2026" : payload;
        Notification.Builder builder = new Notification.Builder(context);
        Bitmap icon;
        // Icon order: the caller's bitmap, then the chat's circular avatar, then a circular
        // default resource icon.
        if (bitmap != null) {
            icon = bitmap;
        } else {
            icon = this.loadChatAvatar(chatId, pushMessage.getCategory());
        }
        if (icon == null) {
            icon = this.loadDefaultIcon(context, pushMessage.getCategory());
        }
        builder.setContentTitle(author).setContentText(payload).setTicker(ticker).setSmallIcon(this.settings.usesLightIcon() ? R.drawable.lightIcon : R.drawable.darkIcon).setAutoCancel(true).setDefaults(defaults).setContentIntent(pendingIntent);

        // Custom content views only supported on API 24+
        if (Build.VERSION.SDK_INT >= 24) {
            // The small custom view gets the chosen icon, but the big view gets only the caller's
            // bitmap, so without one its image stays as the layout defines it.
            PushNotifier.applyCustomViews(context, builder, author, payload, icon, bitmap);
        }

        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(PushNotifier.channelIdFor(pushMessage.getCategory()));
        }
        builder.setPriority(Notification.PRIORITY_HIGH);
        if (uri != null) {
            builder.setSound(uri);
        }
        // messageCount is already one above the stored count, so the sub-text appears from the
        // second message on; a stored count of 1 shows "2".
        if (Build.VERSION.SDK_INT < 26 && messageCount > 1) {
            builder.setSubText(String.valueOf(messageCount));
        }
        return builder.build();
    }

    private Bitmap loadChatAvatar(long chatId, NotificationCategory notificationCategory) {
        if (notificationCategory == NotificationCategory.CHAT) {
            ChatDialog dialog = this.chatRepository.getDialogById(chatId);
            Bitmap bitmap = this.chatRepository.getDialogAvatar(dialog, false);
            if (bitmap != null) {
                return PushNotifier.toCircleBitmap(bitmap);
            }
        }
        return null;
    }

    private Bitmap loadDefaultIcon(Context context, NotificationCategory notificationCategory) {
        // With the light-icon setting, one shared default drawable is used; otherwise
        // ServiceTypeIcons picks one per category.
        int n = this.settings.usesLightIcon() ? R.drawable.defaultIcon : ServiceTypeIcons.getIconRes(notificationCategory);
        return PushNotifier.toCircleBitmap(BitmapFactory.decodeResource(context.getResources(), n));
    }

    /**
     * Ids fall in 0..99 and are paired with a tag when posting, so a new post replaces an existing
     * notification only if both tag and id match.
     */
    private static int randomNotificationId() {
        return new Random().nextInt(100);
    }

    /**
     * bl selects a mutable PendingIntent on API 31+. The only caller in this class passes false,
     * which gives an immutable PendingIntent on API 23+.
     */
    private int pendingIntentFlags(boolean bl) {
        if (bl && Build.VERSION.SDK_INT >= 31) {
            // FLAG_MUTABLE | FLAG_UPDATE_CURRENT
            return 167772160;
        }
        if (!bl && Build.VERSION.SDK_INT >= 23) {
            // FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT
            return 201326592;
        }
        // FLAG_UPDATE_CURRENT
        return 134217728;
    }

    private Uri getCustomSoundUri() {
        // Defaults to the system default notification sound URI. An empty stored string means no
        // explicit sound and returns null.
        String string = this.preferences.getString("GCM.Sound", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        if (string != null && !string.isEmpty()) {
            return Uri.parse(string);
        }
        return null;
    }

    private static Bitmap toCircleBitmap(Bitmap bitmap) {
        // Draws the source through a clamped shader into a transparent ARGB_8888 bitmap of the
        // same size. The shader is masked by a centred circle whose radius is half the shorter
        // side, so 120x80 gives centre (60,40) and radius 40, and the corners stay transparent.
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        int n = bitmap2.getWidth() / 2;
        int n2 = bitmap2.getHeight() / 2;
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Canvas canvas = new Canvas(bitmap2);
        Paint paint = new Paint(1);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setShader(bitmapShader);
        canvas.drawCircle(n, n2, Math.min(n, n2), paint);
        return bitmap2;
    }

    private static void applyCustomViews(Context context, Notification.Builder builder, String string, String string2, Bitmap bitmap,
            Bitmap bitmap2) {
        // Uses API 24 classes, so it is only called behind the SDK check in buildNotification.
        builder.setStyle(new Notification.DecoratedCustomViewStyle());
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.smallLayout);
        if (bitmap != null) {
            remoteViews.setImageViewBitmap(R.id.imageId, bitmap);
        }
        remoteViews.setTextViewText(R.id.titleId, string);
        remoteViews.setTextViewText(R.id.textId, string2);
        builder.setCustomContentView(remoteViews);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.bigLayout);
        if (bitmap2 != null) {
            remoteViews.setImageViewBitmap(R.id.imageId, bitmap2);
        }
        remoteViews.setTextViewText(R.id.titleId, string);
        remoteViews.setTextViewText(R.id.textId, string2);
        builder.setCustomBigContentView(remoteViews);
    }

    /**
     * Restores normal routing; routeCategory and routeChatId keep their old values but are ignored
     * in mode 1.
     */
    public static void resetRoute() {
        routeMode = 1;
    }

    /**
     * Resets the message counter and cancels every notification this app has posted.
     */
    public void onAppOpened(Activity activity) {
        this.preferences.putInt("GCM.Messages", 0);
        PushNotifier.dismissNotifications(activity);
    }

    public void showNotification(Context context, long chatId, PushMessage pushMessage, boolean bl, Bitmap bitmap) {
        // A null context or message posts nothing. A message filtered out by shouldNotify is
        // dropped without touching the counter.
        if (context == null || pushMessage == null) {
            return;
        }
        if (!this.shouldNotify(chatId, pushMessage.getCategory())) {
            return;
        }
        Intent intent = new Intent(context, launcherProvider.getActivityClass());
        intent.putExtra("PUSH_CATEGORY", pushMessage.getCategory().ordinal());
        intent.putExtra("PUSH_GROUP", pushMessage.getGroup());
        // The same extra key holds a long chat id for chat pushes but an int ordinal otherwise, so
        // the reader must handle both types.
        if (chatId != 0L) {
            // Chat push: pass the chat id
            intent.putExtra("MainActivityPushBy", chatId);
        } else {
            // Non-chat push: pass the category ordinal
            intent.putExtra("MainActivityPushBy", pushMessage.getCategory().ordinal());
        }
        intent.setFlags(268451840);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
        if (notificationManager == null) {
            return;
        }
        Uri uri = this.getCustomSoundUri();
        int messageCount = this.getMessageCount();
        AudioManager audioManager = (AudioManager)context.getSystemService("audio");
        // The vibration preference defaults to 2. A value of 2 always adds vibration, 1 adds it
        // only when the ringer mode is 1, and any other value leaves lights only.
        int vibration = this.preferences.getInt("GCM.Vibration", 2);
        // Notification defaults: lights, plus vibration when enabled
        int n;
        if (vibration == 2 || (vibration == 1 && audioManager.getRingerMode() == 1)) {
            n = 6;
        } else {
            n = 4;
        }
        // When the chosen sound is exactly the system default URI, bit 1 is added to the defaults
        // and the uri is dropped, so setSound is not called for it.
        if (uri != null && uri.equals(Settings.System.DEFAULT_NOTIFICATION_URI)) {
            n |= 1;
            uri = null;
        }
        // At most two attempts: the first uses the stored sound, and the second runs after a
        // failure with that sound cleared. A second failure is swallowed and the counter is not
        // incremented.
        for (int i = 0; i < 2; i++) {
            Notification notification = this.buildNotification(chatId, pushMessage, context, intent, n, uri, messageCount + 1, bl, bitmap);
            if (notification == null) {
                return;
            }
            // Chat notifications are tagged by chat id, for example chat 42 gives "42"; others are
            // tagged by categoryTag.
            String string = pushMessage.getCategory() == NotificationCategory.CHAT ? String.valueOf(chatId) : PushNotifier.categoryTag(pushMessage.getCategory());
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    String channelId = PushNotifier.channelIdFor(pushMessage.getCategory());
                    // The channel is created before every post; creating an existing channel id
                    // again does not reset the user's settings for that channel.
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, 4);
                    notificationChannel.enableLights(true);
                    notificationChannel.enableVibration(true);
                    notificationManager.createNotificationChannel(notificationChannel);
                    notificationManager.notify(string, PushNotifier.randomNotificationId(), notification);
                } else {
                    notificationManager.notify(string, PushNotifier.randomNotificationId(), notification);
                }
                // The counter increases only after notify returns without throwing.
                this.incrementMessageCount();
                return;
            }
            catch (RuntimeException runtimeException) {
                // notify failed: forget the custom sound and retry with the default sound
                runtimeException.printStackTrace();
                this.preferences.putString("GCM.Sound", null);
                n |= 1;
                uri = null;
            }
        }
    }
}
