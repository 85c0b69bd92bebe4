package net.syronix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): runs the app under Robolectric as Android would start it. The
 * launcher activity is the one the manifest's MAIN/LAUNCHER filter names, found through the
 * package manager; an activity it starts in its place (the load error screen) is followed. It saves
 * a picture of the window to target/start.png and prints the texts on screen. Not a test: its name
 * is outside surefire's default includes, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    /**
     * Starts the launcher activity with the launcher's intent, lets the main looper run, and
     * follows the activities each one starts in its own place.
     */
    public static Activity launch() {
        return open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Opens a link as Android would: a VIEW intent, to the activity whose filter takes it.
     */
    public static Activity open(Uri link) {
        return open(new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE));
    }

    private static Activity open(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(context, found.get(0).activityInfo.name);
        Activity activity = start(intent);
        while (activity.isFinishing()) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null)
                break;
            activity = start(next);
        }
        return activity;
    }

    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            started.add(controller);
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands an intent to the running activity, as Android does for the single-task main activity
     * when another app or the system search sends it one (onNewIntent).
     */
    public static void newIntent(Intent intent) {
        started.get(started.size() - 1).newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stops and destroys the activities launch() started, as leaving the app would.
     */
    public static void close() {
        for (ActivityController<? extends Activity> controller : started)
            if (!controller.get().isDestroyed())
                controller.pause().stop().destroy();
        started.clear();
        shadowOf(Looper.getMainLooper()).idle();
        // Each test is a new process of the app with new folders, but FileProvider keeps the folders
        // of the first one cached in a static map.
        try {
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run for steps of 50 ms, its main looper with it. */
    private static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The first visible text view under view with this text. */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * The texts of the visible text views under view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /**
     * A push as the push service delivers it (a broadcast with the app's package, to its receiver),
     * the jobs it schedules run as the system runs them, and a tap on the notification it shows.
     */
    private static void push(String title, String text) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .putExtra("title", title).putExtra("text", text).putExtra("id", String.valueOf(System.currentTimeMillis())));
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            JobService service = (JobService) Robolectric.buildService(Class.forName(job.getService().getClassName())
                    .asSubclass(JobService.class)).create().get();
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false,
                    null, null, null));
            scheduler.cancel(job.getId());
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Notification notification : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("Notification (" + notification.getChannelId() + "): "
                    + notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getString(Notification.EXTRA_TEXT));
            notification.contentIntent.send();
            newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    /**
     * The labels host's stand-in (LabelsServer) serves while the app runs, as the labels host
     * always answers the real app. The app runs 3 s before the picture. -Dlink=syronix://... opens
     * the app with that link, as a browser would. -Dtap=<text> then taps the button with that text
     * (on the dialog shown, else on the window) and lets the app run 3 s more.
     * -Dpush="<title>|<text>" then delivers a push (see JobHandler) and taps its notification.
     */
    @Test
    public void start() throws Exception {
        String link = System.getProperty("link");
        LabelsServer.start();
        Activity activity = link == null ? launch() : open(Uri.parse(link));
        run(60);
        String tap = System.getProperty("tap");
        if (tap != null) {
            View shown = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    ? ShadowDialog.getLatestDialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
            find(shown, tap).performClick();
            run(60);
        }
        LabelsServer.stop();
        String pushed = System.getProperty("push");
        if (pushed != null) {
            push(pushed.split("\\|", 2)[0], pushed.split("\\|", 2)[1]);
            run(20);
        }
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Activity: " + activity.getClass().getName());
        System.out.println("Window: " + file.getAbsolutePath() + " (" + picture.getWidth() + "x" + picture.getHeight() + ")");
        for (String text : texts(window))
            System.out.println("  " + text);
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("Dialog:");
            for (String text : texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()))
                System.out.println("  " + text);
        }
    }
}
