/*
 * Runs the main one-time-password screen. While the fragment is started, a timer fires every 30 ms
 * and feeds the counter widget the part of the current 30-second window that is left, based on the
 * local clock corrected by the stored "OTP.TimeDelta". The sync button runs a TimeSyncTask, and
 * when it finishes the "last synced" label is refreshed from "OTP.SyncTime". The other two buttons
 * navigate to the account bind screen and to the password screen.
 */
package net.syronix.metatrader5.ui.otp;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.fragment.NavHostFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5.ui.widgets.OTPCounter;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Settings;

import unnamed.OtpAccountCheck;
import unnamed.TimeSyncTask;

public class OTPFragment extends BaseToolbarFragment {
    private OTPCounter counterWidget;
    private TextView lastSyncView;
    SyncTask syncTask;
    private Timer timer;

    private long getServerTimeMillis() {
        // The stored delta is in seconds, so a delta of 2 makes the server time 2000 ms earlier
        // than the local clock.
        long timeDelta = Settings.getLong("OTP.TimeDelta", 0L) * 1000L;

        return System.currentTimeMillis() - timeDelta;
    }

    private void onSyncTimeClick(View v) {
        startSync();
    }

    private void onBindAccountClick(View v) {
        openBindScreen();
    }

    private void onChangePasswordClick(View v) {
        openPasswordScreen();
    }

    private void openBindScreen() {
        NavHostFragment.findNavController(this).navigate(R.id.nav_otp_bind);
    }

    private void openPasswordScreen() {
        Bundle data = new OtpAccountCheck(true).toBundle();
        NavHostFragment.findNavController(this).navigate(R.id.nav_otp_password, data);
    }

    /**
     * A new task is created only if there is none or the old one has finished. Only a task that is
     * still pending is executed, so a running sync is never started twice.
     */
    private void startSync() {
        if (syncTask == null || syncTask.getStatus() == AsyncTask.Status.FINISHED) {
            syncTask = new SyncTask();
        }
        if (syncTask.getStatus() == AsyncTask.Status.PENDING)
            syncTask.execute();
    }

    private void updateLastSyncLabel() {
        if (lastSyncView == null)
            return;

        // -1 means no sync has been recorded, so the label is hidden.
        long syncTime = Settings.getLong("OTP.SyncTime", -1L);
        if (syncTime == -1) {
            lastSyncView.setVisibility(View.GONE);
            return;
        }
        Date last = new Date(syncTime);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.clear(Calendar.MINUTE);
        today.clear(Calendar.MILLISECOND);
        // The label is shown only when the last sync happened at or after the start-of-today time
        // computed above. It is formatted as hours and minutes.
        if (last.before(today.getTime())) {
            lastSyncView.setVisibility(View.GONE);
        } else {
            String time = new SimpleDateFormat("HH:mm").format(last);
            lastSyncView.setText("Last in " + time);
            lastSyncView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        resetMainActivity();

        setTitleRes(R.string.otp_title);
        updateLastSyncLabel();
        if (counterWidget != null)
            counterWidget.reset();

        // A fresh timer is made on each start because onStop cancels the previous one, and a
        // cancelled Timer cannot be reused.
        timer = new Timer();
        timer.scheduleAtFixedRate(new CounterTask(), 0, 30);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (timer != null)
            timer.cancel();
        timer = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        counterWidget = view.findViewById(R.id.otp_widget);
        lastSyncView = view.findViewById(R.id.otp_sync_last);

        view.findViewById(R.id.otp_sync_time).setOnClickListener(this::onSyncTimeClick);
        view.findViewById(R.id.otp_bind_account).setOnClickListener(this::onBindAccountClick);
        view.findViewById(R.id.otp_change_password).setOnClickListener(this::onChangePasswordClick);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp, container, false);
    }

    class CounterTask extends TimerTask {
        @Override
        public void run() {
            final Activity activity = getActivity();
            // The task runs on the timer thread and can fire after the fragment has been detached.
            // In that case there is no activity to post to.
            if (activity == null) {
                return;
            }
            // Uses integer arithmetic: time % 30000 gives the milliseconds into the window, and
            // dividing by 30 scales that to 0..999. At 15000 ms into the window, this gives 1000 -
            // 500 = 500. The value runs from 1000 at the window's start down to 1.
            final float remaining = 1000 - getServerTimeMillis() % 30000 / 30;

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (counterWidget != null) {
                        counterWidget.setProgress(remaining);
                    }
                }
            });
        }
    }

    /**
     * Builds the base sync task with the fragment's resources. After the base result handling, it
     * refreshes the last sync label.
     */
    class SyncTask extends TimeSyncTask {
        public SyncTask() {
            super(getResources());
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);

            updateLastSyncLabel();
        }
    }
}
