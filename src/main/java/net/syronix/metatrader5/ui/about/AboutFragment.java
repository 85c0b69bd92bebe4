/*
 * Shows the about screen, either as a dialog or embedded in the activity. It fills in a build
 * label and wires a rate button, which opens a market details page for the app's package, and a
 * guide button, which opens a localized help page through the injected browser. Holding the logo
 * for three seconds runs a timer task that vibrates and requests a fresh white-label load. onTouch
 * and VibrateTask share the vibrateTask field, which is non-null only while a hold is pending. The
 * bottom area is hidden in multi-window mode, checked on resume and again on each mode change.
 */
package net.syronix.metatrader5.ui.about;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.syronix.metatrader5np.R;
import net.syronix.tools.ExceptionHandler;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;

import unnamed.DeviceUtils;
import unnamed.LocaleFormatter;
import unnamed.ReferralApi;
import unnamed.UrlLauncher;

public class AboutFragment extends AboutFragmentBase
        implements
            View.OnClickListener,
            View.OnTouchListener {
    /**
     * Assigned by AboutFragmentBinder.setBrowser and used only by the guide button in onClick.
     */
    UrlLauncher browser;
    /**
     * One timer thread serves every logo hold; tasks are cancelled and purged, but the timer
     * itself is reused.
     */
    private final Timer timer = new Timer();
    /**
     * Non-null only between a logo press and either its release or the task firing; while it is
     * set, a second press cannot schedule another task.
     */
    private VibrateTask vibrateTask = null;

    /**
     * Does nothing when the fragment has no view yet or the layout has no bottom area, so
     * lifecycle callbacks can call it at any time.
     */
    private void setBottomHidden(boolean hidden) {
        final View view = getView();
        if (view == null) {
            return;
        }

        final View bottom = view.findViewById(R.id.bottom);
        if (bottom == null) {
            return;
        }

        if (hidden) {
            bottom.setVisibility(View.GONE);
        } else {
            bottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A non-null dialog means the fragment is shown as a dialog, and its rate button is wired
        // again here; otherwise, if the fragment is attached, it is embedded and sets its own
        // title and home state.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            View rateButton = dialog.findViewById(R.id.rate_button);
            if (rateButton != null) {
                rateButton.setOnClickListener(this);
            }
        } else if (getActivity() != null) {
            setTitleRes(R.string.menu_about);
            openHome();
        }

        final Activity activity = getActivity();
        if (activity != null) {
            // Phones are locked to portrait, while tablets keep any orientation.
            if (!DeviceUtils.isTablet()) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // isInMultiWindowMode exists only from API 24 (N). Only hiding happens here; showing
            // the area again is left to onMultiWindowModeChanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && activity.isInMultiWindowMode()) {
                setBottomHidden(true);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String versionName = ExceptionHandler.getVersionName();
        TextView build = view.findViewById(R.id.build);
        if (!TextUtils.isEmpty(versionName) && build != null) {
            // The label shows the version name without its first four characters.
            build.setText("Build: " + versionName.substring(4));
        }

        View rateButton = view.findViewById(R.id.rate_button);
        if (rateButton != null) {
            rateButton.setOnClickListener(this);
        }

        View installGuide = view.findViewById(R.id.guide_button);
        if (installGuide != null) {
            installGuide.setOnClickListener(this);
        }

        final View logo = view.findViewById(R.id.logo);
        if (logo != null) {
            logo.setOnTouchListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tablets get the wide layout, decided by the same test onResume uses for the orientation
        // lock.
        int resLayout = DeviceUtils.isTablet() ? R.layout.fragment_about_wide : R.layout.fragment_about;
        return inflater.inflate(resLayout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels a pending hold so the vibration and reload cannot fire after the view is gone;
        // purge then drops cancelled tasks from the timer queue.
        if (vibrateTask != null) {
            vibrateTask.cancel();
        }
        timer.purge();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rate_button:
                String appPackageName = getActivity().getPackageName();
                // Without a package name no market URI can be built, so the click is ignored, and
                // the timeout below is not reset.
                if (appPackageName == null || appPackageName.length() == 0) {
                    break;
                }
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    Journal.add("Android", "Unable to open market application");
                }
                // The reset runs whether or not a market app was found.
                Settings.setLong("RateDialog.Timeout", 0L);
                break;
            case R.id.guide_button:
                Resources resources = getResources();
                // Either step may yield null, and a null locale is then passed to LocaleFormatter,
                // whose result fills the language part of the help path.
                Configuration config = resources == null ? null : resources.getConfiguration();
                String titleString = "https://www.metatrader5.com/"
                        + LocaleFormatter.getLanguageCode(config == null
                        ? null
                        : config.locale) + "/mobile-trading/android/help";
                browser.open(getContext(), titleString);
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Masking strips the pointer index, so the pointer-specific variants of an action compare
        // equal to the plain action constants.
        int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on DOWN claims the gesture so the later UP reaches this listener;
                // a DOWN that arrives while a task is already pending falls through and returns
                // false.
                if (vibrateTask == null) {
                    vibrateTask = new VibrateTask();
                    timer.schedule(vibrateTask, 3000);
                    return true; // swallow event
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within three seconds cancels the task. If the task has already fired,
                // the field is already null and the event is not consumed.
                if (vibrateTask != null) {
                    vibrateTask.cancel();
                    vibrateTask = null;
                    return true; // swallow event
                }
                break;
        }
        return false;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        setBottomHidden(isInMultiWindowMode);
    }

    // Fires after the logo has been held down long enough
    private class VibrateTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread, not the main thread. With no activity left, it only
            // clears the pending marker so that a new press can schedule again.
            final Context context = getActivity();
            if (context == null) {
                vibrateTask = null;
                return;
            }
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Android vibration pattern: alternating off and on durations in milliseconds,
            // starting with a 0 ms delay; -1 plays it once without repeating.
            long[] pattern = {0, 100, 100, 100, 100, 200};
            vibrator.vibrate(pattern, -1);

            Settings.setLong("WhiteLabels.LastUpdate", 0L);
            ReferralApi.loadWhiteLabels(true, true);

            // Cleared last, so a new press made after the task fires schedules a fresh task.
            vibrateTask = null;
        }
    }
}
