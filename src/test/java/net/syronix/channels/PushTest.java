/*
 * Runs pushes through the app's delivery path under Robolectric. A broadcast reaches the push
 * receiver, which schedules a PushJobService job or, before API 24, starts PushMessageService.
 * runJobs then does what the system would and runs each pending job. The job keeps the push and
 * posts a notification in the channel named by the part of the title before the colon. Tests read
 * the posted notifications, tap them, and check the push groups in the chat tab. setUp clears the
 * chat stub and resets PushNotifier's route, so nothing carries over between tests.
 */
package net.syronix.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import net.syronix.metatrader5.AppTest;
import net.syronix.metatrader5np.R;
import net.syronix.stubs.ChatCore;
import net.syronix.stubs.StartApp;

import unnamed.PushNotifier;

/**
 * The push jobs from the start: a push the push service delivers to the app's receiver is
 * scheduled, kept and shown; a tap on its notification opens its chat or its group; the group list
 * marks read and deletes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest extends AppTest {
    private Activity activity;

    @Before
    public void setUp() {
        ChatCore.reset();
        PushNotifier.resetRoute();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void settle() {
        // Twenty rounds of 100 ms move the looper clock 2 s in all, and the short real sleeps give
        // background threads time to finish.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** A push as the push service delivers it: a broadcast with the app's package, to its receiver. */
    private static void push(String title, String text, String... more) {
        // Setting the package limits the broadcast to this app's receivers. Extras beyond title
        // and text come as key, value pairs, so an odd count throws at more[i + 1].
        final Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("title", title).putExtra("text", text);
        for (int i = 0; i < more.length; i += 2)
            intent.putExtra(more[i], more[i + 1]);
        app().sendBroadcast(intent);
        // Idling runs the receiver now, so its job or service start is in place when push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JobScheduler scheduler() {
        return app().getSystemService(JobScheduler.class);
    }

    private static JobParameters params(int id, android.os.PersistableBundle extras) {
        // Only the job id and the extras are given. Every other argument is null, 0 or false.
        return new JobParameters(null, null, id, extras, null, null, 0, false, false, false, null, null, null);
    }

    /** The system starts the pending jobs, each in a new job service; one that is done is gone. */
    private static void runJobs() {
        for (JobInfo job : scheduler().getAllPendingJobs()) {
            // Every pending job must target PushJobService.
            assertEquals(PushJobService.class.getName(), job.getService().getClassName());
            final PushJobService service = Robolectric.setupService(PushJobService.class);
            // A job whose onStartJob returns false, or that has already called jobFinished, is
            // cancelled just as the system would drop it. A job still working stays pending.
            if (!service.onStartJob(params(job.getId(), job.getExtras())) || shadowOf(service).getIsJobFinished())
                scheduler().cancel(job.getId());
        }
        settle();
    }

    private static List<Notification> notifications() {
        // Every notification currently posted to the shadow notification manager.
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** The notification shown in the channel. */
    private static Notification notification(String channel) {
        // Returns the first match, so with several notifications in one channel only that first
        // one is checked.
        for (Notification notification : notifications())
            if (channel.equals(notification.getChannelId()))
                return notification;
        throw new AssertionError("no notification in " + channel);
    }

    /** A tap on a notification: its intent reaches the running single-task main activity. */
    private static void tap(Notification notification) throws Exception {
        // Sending the PendingIntent only records the started activity. StartApp.newIntent then
        // hands that intent to the activity already running.
        notification.contentIntent.send();
        StartApp.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        settle();
    }

    private Fragment screen() {
        final Fragment host = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
        final List<Fragment> shown = host.getChildFragmentManager().getFragments();
        return shown.get(shown.size() - 1);
    }

    private static List<String> texts(View view) {
        return StartApp.texts(view);
    }

    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        throw new AssertionError(text + " not in " + texts(list));
    }

    private void openChats() {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.bottom_bar_chat);
        settle();
    }

    /** A bar button, or else an item of the bar's overflow menu. */
    private void menu(int id) {
        final View button = activity.findViewById(id);
        if (button != null) {
            button.performClick();
        } else {
            final ViewGroup bar = activity.findViewById(R.id.main_menu);
            bar.getChildAt(bar.getChildCount() - 1).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(id, 0);
        }
        settle();
    }

    @Test
    public void aPushIsScheduledKeptAndShownInTheChannelOfItsCategory() {
        activity = StartApp.launch();
        // The part of the title before the colon is the category. This gives two Broker pushes and
        // one Terminal push, each with its own id.
        push("Broker:SyroNix Ltd", "Your deposit of 500 USD is credited.", "id", "7001");
        push("Broker:SyroNix Ltd", "Margin call on 5000123.", "id", "7002");
        push("Terminal:5000123 SyroNix-Demo", "EURUSD buy 0.1 filled.", "id", "7003");
        final List<JobInfo> jobs = scheduler().getAllPendingJobs();
        // Each push becomes its own pending job, with three distinct job ids.
        assertEquals(3, jobs.size());
        assertEquals(3, new HashSet<>(List.of(jobs.get(0).getId(), jobs.get(1).getId(), jobs.get(2).getId())).size());

        runJobs();
        // Every job finished, so none is left pending.
        assertTrue(scheduler().getAllPendingJobs().isEmpty());
        // two pushes of one category may share a notification (the notifier's random id)
        final List<Notification> shown = notifications();
        final List<String> seen = new ArrayList<>();
        for (Notification notification : shown)
            seen.add(notification.getChannelId() + ": " + notification.extras.getString(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getString(Notification.EXTRA_TEXT));
        // Only the later Broker push is required here, since it may have replaced the earlier one.
        assertTrue(seen.toString(), seen.contains("Broker: SyroNix Ltd: Margin call on 5000123."));
        assertTrue(seen.toString(), seen.stream().anyMatch(line -> line.endsWith("Terminal: 5000123 SyroNix-Demo: EURUSD buy 0.1 filled.")));
        // A notification channel was created under the Broker category's name.
        assertNotNull(app().getSystemService(NotificationManager.class).getNotificationChannel("Broker"));

        openChats();
        final RecyclerView list = activity.findViewById(R.id.dialogs_list);
        // In the chat tab, the Broker group's row shows its last text and a count of 2.
        assertTrue(texts(row(list, "SyroNix Ltd")).contains("Margin call on 5000123."));
        assertTrue(texts(row(list, "SyroNix Ltd")).contains("2"));
    }

    @Test
    public void aTappedNotificationOpensItsChatOrItsGroup() throws Exception {
        activity = StartApp.launch();
        // A Chat push carries chat_id and sender. Its notification goes to the Chat channel with
        // the sender as its title.
        push("Chat:Anna Weber", "Are you in the EURUSD trade?", "id", "8001", "chat_id", "1", "sender", "Anna Weber");
        runJobs();
        assertEquals(1, notifications().size());
        assertEquals("Anna Weber", notification("Chat").extras.getString(Notification.EXTRA_TITLE));
        // Tapping it opens the messages of dialog 1.
        tap(notification("Chat"));
        assertTrue(screen() instanceof ChatMessagesFragment);
        assertTrue(texts(activity.findViewById(R.id.messages_list)).contains("It broke 1.0850 a minute ago."));
        // Notifications are cleared first, so the empty check below sees only what the next push
        // posts. With dialog 1 open, a new push for it posts nothing.
        app().getSystemService(NotificationManager.class).cancelAll();
        push("Chat:Anna Weber", "Shall I close it?", "id", "8002", "chat_id", "1", "sender", "Anna Weber");
        runJobs();
        assertTrue(notifications().isEmpty());

        push("Broker:SyroNix Ltd", "Your deposit of 500 USD is credited.", "id", "7001");
        runJobs();
        // A Broker notification opens the push group's message list rather than a chat.
        tap(notification("Broker"));
        assertTrue(screen() instanceof PushMessagesFragment);
        assertTrue(texts(activity.findViewById(R.id.message_list)).contains("Your deposit of 500 USD is credited."));
    }

    @Test
    public void theGroupListShowsItsMessagesMarksThemReadAndDeletesTheSelected() {
        activity = StartApp.launch();
        // The time extras are 60000 ms apart, which gives the three Broker pushes a fixed order.
        push("Broker:SyroNix Ltd", "Your deposit of 500 USD is credited.", "id", "7001", "time", "1735722000000");
        push("Broker:SyroNix Ltd", "Margin call on 5000123.", "id", "7002", "time", "1735722060000");
        push("Broker:SyroNix Ltd", "Swap rates change on Monday.", "id", "7003", "time", "1735722120000");
        push("Terminal:5000123 SyroNix-Demo", "EURUSD buy 0.1 filled.", "id", "7004");
        runJobs();
        openChats();
        RecyclerView groups = activity.findViewById(R.id.dialogs_list);
        // The group row shows 3 unread.
        assertTrue(texts(row(groups, "SyroNix Ltd")).contains("3"));
        row(groups, "SyroNix Ltd").performClick();
        settle();

        assertTrue(screen() instanceof PushMessagesFragment);
        final RecyclerView messages = activity.findViewById(R.id.message_list);
        // The first nine texts of the list are filtered to those ending in a period. This leaves
        // the push texts in time order, oldest first. The Terminal push belongs to its own group.
        assertEquals(List.of("Your deposit of 500 USD is credited.", "Margin call on 5000123.", "Swap rates change on Monday."),
                texts(messages).subList(0, 9).stream().filter(t -> t.endsWith(".")).toList());
        assertFalse(texts(messages).contains("EURUSD buy 0.1 filled."));

        // Select mode comes from the bar. Tapping the row selects it, and Delete removes it,
        // leaving 2 items.
        menu(R.id.menuSelect);
        row(messages, "Margin call on 5000123.").performClick();
        settle();
        menu(R.id.actionDelete);
        assertEquals(2, messages.getAdapter().getItemCount());
        assertFalse(texts(messages).contains("Margin call on 5000123."));

        activity.onBackPressed();
        settle();
        groups = activity.findViewById(R.id.dialogs_list);
        // Opening the group marked its messages read, so its row shows neither 3 nor 2. The
        // Terminal group was never opened and still shows 1.
        assertFalse(texts(row(groups, "SyroNix Ltd")).contains("3"));
        assertFalse(texts(row(groups, "SyroNix Ltd")).contains("2"));
        assertTrue(texts(row(groups, "5000123 SyroNix-Demo")).contains("1"));
    }

    @Test
    public void theShownGroupsCategoryPostsNoNotificationAndItsNewMessagesComeIntoTheList() {
        activity = StartApp.launch();
        push("Broker:SyroNix Ltd", "Your deposit of 500 USD is credited.", "id", "7001");
        runJobs();
        openChats();
        row(activity.findViewById(R.id.dialogs_list), "SyroNix Ltd").performClick();
        settle();
        // Cleared so that the next check sees only new posts.
        app().getSystemService(NotificationManager.class).cancelAll();

        // While its group is shown, a Broker push posts no notification, and its text joins the
        // open list.
        push("Broker:SyroNix Ltd", "Margin call on 5000123.", "id", "7002");
        runJobs();
        assertTrue(notifications().isEmpty());
        assertTrue(texts(activity.findViewById(R.id.message_list)).contains("Margin call on 5000123."));

        // Back on the chat list, the next Broker push is notified again.
        activity.onBackPressed();
        settle();
        push("Broker:SyroNix Ltd", "Swap rates change on Monday.", "id", "7003");
        runJobs();
        assertEquals("Swap rates change on Monday.", notification("Broker").extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aPushTheStoreHoldsOrWithNoTextShowsNothingAndAFailedJobEnds() {
        activity = StartApp.launch();
        push("Broker:SyroNix Ltd", "Your deposit of 500 USD is credited.", "id", "7001");
        // The same push id 7001 sent twice is shown once, and a push with empty text shows
        // nothing, so one notification remains.
        push("Broker:SyroNix Ltd", "Your deposit of 500 USD is credited.", "id", "7001");
        push("Broker:SyroNix Ltd", "", "id", "7002");
        runJobs();
        assertEquals(1, notifications().size());

        final PushJobService service = Robolectric.setupService(PushJobService.class);
        // A job with no extras fails at once: onStartJob returns false.
        assertFalse(service.onStartJob(params(9, null)));
    }

    @Test
    public void beforeApi24APushGoesToTheMessageService() {
        activity = StartApp.launch();
        final int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered to 23 only while the push is delivered. It is restored in finally, so
        // a push that throws cannot leave the rest of the run on API 23.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            push("Broker:SyroNix Ltd", "Your deposit of 500 USD is credited.", "id", "7001");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // No job is scheduled. The receiver starts PushMessageService with the push intent
        // instead.
        assertTrue(scheduler().getAllPendingJobs().isEmpty());
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushMessageService.class.getName(), started.getComponent().getClassName());

        // The test calls onHandleIntent itself with the started intent, which posts the Broker
        // notification.
        Robolectric.setupService(PushMessageService.class).onHandleIntent(started);
        assertEquals("Your deposit of 500 USD is credited.", notification("Broker").extras.getString(Notification.EXTRA_TEXT));
    }
}
