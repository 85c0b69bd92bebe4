/*
 * Dialog for picking a UTC date and, optionally, an hour and minute, bounded by optional min and
 * max dates. newInstance packs the start time, time-row visibility and title into the arguments,
 * and onViewCreated reads them back after wiring the pickers. Every day, hour or minute change
 * re-runs validateSelection, which shows an error and disables submit while the choice lies
 * outside the bounds. Submit and cancel store a result in selectedTime, 0 for cancel, and report
 * it through the listener both from onDismiss and from a runnable posted to the main thread.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import net.syronix.metatrader5np.R;

public class DateTimePickerDialog extends DialogFragment {
    private DatePicker datePicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;
    /**
     * Result passed to the listener in epoch milliseconds; 0 signals that no date was chosen.
     */
    private long selectedTime = 0;
    private Date maxDate = null;
    private Date minDate = null;
    private OnDateSelectedListener listener = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable notifyRunnable = () -> {
        notifyListener();
    };
    private TextView errorHint = null;
    private Button submitButton = null;

    /**
     * i is a string resource id for the title, or -1 for no title; z controls whether the hour and
     * minute row is shown.
     */
    public static DateTimePickerDialog newInstance(int i, Date date, boolean z) {
        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("time", date);
        bundle.putBoolean("show_time", z);
        bundle.putInt("title", i);
        dateTimePickerDialog.setArguments(bundle);
        return dateTimePickerDialog;
    }

    /**
     * Combines the picker values into a UTC moment with seconds and milliseconds (14) zeroed, so
     * hour 9 and minute 30 give a time ending in 09:30:00.000 UTC.
     */
    private Date getSelectedDate() {
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int value = this.hourPicker.getValue();
        int value2 = this.minutePicker.getValue();
        instance.set(this.datePicker.getYear(), this.datePicker.getMonth(), this.datePicker.getDayOfMonth(), value, value2, 0);
        instance.set(14, 0);
        return instance.getTime();
    }

    /**
     * Loads a UTC time into the pickers; for example, a value at 14:05 UTC sets hour 14 and minute
     * 5.
     */
    private void applyDate(Date date) {
        Calendar instance = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        instance.setTimeInMillis(date.getTime());
        this.hourPicker.setValue(instance.get(11));
        this.minutePicker.setValue(instance.get(12));
        Date date2 = this.minDate;
        if (date2 != null) {
            this.datePicker.setMinDate(date2.getTime());
        }
        Date date3 = this.maxDate;
        if (date3 != null) {
            this.datePicker.setMaxDate(date3.getTime());
        }
        // Changing the day revalidates, as hour and minute changes do.
        this.datePicker.init(instance.get(1), instance.get(2), instance.get(5), (picker, year, month, day) -> validateSelection());
    }

    /**
     * Reports selectedTime and then drops the listener, so any later dismiss or post reaches no
     * one.
     */
    private void notifyListener() {
        OnDateSelectedListener currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onDateSelected(this.selectedTime);
        }
        this.listener = null;
    }

    private void onHourChanged(NumberPicker numberPicker, int i, int i2) {
        validateSelection();
    }

    private void onMinuteChanged(NumberPicker numberPicker, int i, int i2) {
        validateSelection();
    }

    private void onSubmitClicked(View view) {
        confirmSelection();
    }

    private void onCancelClicked(View view) {
        cancelSelection();
    }

    /**
     * Clears the result so the listener receives 0, then dismisses.
     */
    private void cancelSelection() {
        this.selectedTime = 0L;
        this.handler.post(this.notifyRunnable);
        dismiss();
    }

    /**
     * Focus is cleared first so that a value still being typed into a picker is committed before
     * the pickers are read.
     */
    private void confirmSelection() {
        this.datePicker.clearFocus();
        this.hourPicker.clearFocus();
        this.minutePicker.clearFocus();
        this.selectedTime = getSelectedDate().getTime();
        this.handler.post(this.notifyRunnable);
        dismiss();
    }

    /**
     * Builds an error that names the violated bound, with its date and time on a new line; when
     * both bounds are violated, the max message replaces the min one. With no error, the hint is
     * hidden (8, GONE) and submit is enabled; otherwise, the hint is shown (0) and submit is
     * disabled.
     */
    private void validateSelection() {
        Date selectedDate = getSelectedDate();
        String str = null;
        if (this.minDate != null && selectedDate.getTime() < this.minDate.getTime()) {
            str = String.format(getContext().getString(R.string.selected_value_cannot_be_less_than), String.format("\n%s %s", PeriodFormatter.formatDate(this.minDate, getContext()), PeriodFormatter.formatTime(this.minDate.getTime(), true)));
        }
        if (this.maxDate != null && selectedDate.getTime() > this.maxDate.getTime()) {
            str = String.format(getContext().getString(R.string.selected_value_cannot_be_greater_than), String.format("\n%s %s", PeriodFormatter.formatDate(this.maxDate, getContext()), PeriodFormatter.formatTime(this.maxDate.getTime(), true)));
        }
        this.errorHint.setText(str);
        this.errorHint.setVisibility(str == null ? 8 : 0);
        this.submitButton.setEnabled(str == null);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.datePicker = (DatePicker) view.findViewById(R.id.datepicker);
        this.hourPicker = (NumberPicker) view.findViewById(R.id.hour_picker);
        this.minutePicker = (NumberPicker) view.findViewById(R.id.minute_picker);
        this.errorHint = (TextView) view.findViewById(R.id.error_hint);
        // Hour 0-23 and minute 0-59, matching the fields getSelectedDate writes.
        this.hourPicker.setMinValue(0);
        this.hourPicker.setMaxValue(23);
        this.hourPicker.setOnValueChangedListener((picker, oldValue, newValue) -> onHourChanged(picker, oldValue, newValue));
        this.minutePicker.setMinValue(0);
        this.minutePicker.setMaxValue(59);
        this.minutePicker.setOnValueChangedListener((picker, oldValue, newValue) -> onMinuteChanged(picker, oldValue, newValue));
        this.submitButton = (Button) view.findViewById(R.id.submit_button);
        this.submitButton.setOnClickListener(view2 -> onSubmitClicked(view2));
        ((Button) view.findViewById(R.id.cancel_button)).setOnClickListener(view2 -> onCancelClicked(view2));
        Bundle a0 = getArguments();
        if (a0 != null) {
            // The time row is shown unless the argument says otherwise; without a Date argument,
            // the pickers keep their defaults.
            boolean z = a0.getBoolean("show_time", true);
            View findViewById = view.findViewById(R.id.time_layout);
            if (findViewById != null) {
                findViewById.setVisibility(z ? 0 : 8);
            }
            Serializable serializable = a0.getSerializable("time");
            if (serializable instanceof Date) {
                applyDate((Date) serializable);
            }
            // -1 marks no title, which hides the title view.
            int i = a0.getInt("title", -1);
            TextView textView = (TextView) view.findViewById(R.id.title);
            textView.setVisibility(i == -1 ? 8 : 0);
            if (i != -1) {
                textView.setText(i);
            }
        }
        // Runs even without arguments, so the hint and submit state match the bounds before any
        // change.
        validateSelection();
    }

    /**
     * Read when the view is built and on each day, hour or minute change. Set it before showing,
     * or the DatePicker limit is not applied.
     */
    public void setMaxDate(Date date) {
        this.maxDate = date;
    }

    /**
     * Same timing rule as setMaxDate.
     */
    public void setMinDate(Date date) {
        this.minDate = date;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_datetime, viewGroup, false);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener onDateSelectedListener) {
        this.listener = onDateSelectedListener;
    }

    /**
     * Reports the current selectedTime to any listener still set, then resets it to 0 before the
     * normal dismiss handling.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        OnDateSelectedListener currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onDateSelected(this.selectedTime);
        }
        this.selectedTime = 0L;
        super.onDismiss(dialogInterface);
    }

    public interface OnDateSelectedListener {
        void onDateSelected(long time);
    }
}
