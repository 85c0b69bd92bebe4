package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Date;

import net.syronix.metatrader5.ui.objects.ChartObject;
import net.syronix.metatrader5np.R;

/**
 * Builds a row showing a long time field of a chart object, read and written by reflection through
 * the field name.
 */
public class DateFieldBinder {
    private final NavigationController2 dialogHost;
    private final int viewType;

    public DateFieldBinder(int viewType, NavigationController2 dialogHost) {
        this.viewType = viewType;
        this.dialogHost = dialogHost;
    }

    /**
     * An access failure is swallowed, so the picker simply does not open.
     */
    private void onValueClicked(Field field, ChartObject target, TextView textView, View view) {
        try {
            long timeMs = field.getLong(target);
            showDatePicker(new Date(timeMs), field, target, textView);
        } catch (IllegalAccessException ignored) {
        }
    }

    /**
     * A picked value of 0 is ignored, leaving both the field and the text unchanged.
     */
    private static void applyDateValue(Field field, ChartObject target, TextView textView, long timeMs) {
        if (timeMs != 0) {
            try {
                field.setLong(target, timeMs);
                textView.setText(PeriodFormatter.formatTime(timeMs));
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    private void showDatePicker(Date initialDate, Field field, ChartObject target, TextView textView) {
        DateTimePickerDialog picker = DateTimePickerDialog.newInstance(R.string.expiration, initialDate, true);
        picker.setOnDateSelectedListener(timeMs -> applyDateValue(field, target, textView, timeMs));
        dialogHost.showDialog(picker);
    }

    /**
     * Returns null when the field is not declared on the object's own class or cannot be read;
     * getDeclaredField does not search superclasses.
     */
    public View createView(ChartObject target, LayoutInflater inflater, ViewGroup parent, String label, String fieldName) {
        Field field;
        long timeMs;
        try {
            field = target.getClass().getDeclaredField(fieldName);
            timeMs = field.getLong(target);
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
            return null;
        }

        ParamRowFactory factory = new ParamRowFactory(viewType);
        View row = factory.createTextRow(inflater, parent, label, PeriodFormatter.formatTime(timeMs));
        if (row == null) {
            return null;
        }

        TextView textView = row.findViewById(R.id.param_value);
        // Not focusable, so a tap goes straight to the click listener and opens the picker.
        textView.setFocusable(false);
        textView.setOnClickListener(view -> onValueClicked(field, target, textView, view));
        return row;
    }
}
