/*
 * Builds an editor row for one point of a chart object: a title, a time field and a price field.
 * The time and price are read and written by reflection on fields whose names the caller passes
 * in. Clicking the time opens a date-time picker through the navigation controller, and the chosen
 * value is written back to the object and shown again. Price edits go back to the object through a
 * PriceFieldWatcher.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Date;

import net.syronix.metatrader5.ui.objects.ChartObject;
import net.syronix.metatrader5np.R;

public class ParamViewFactory {

    private final int viewId;
    private final NavigationController2 listener;

    public ParamViewFactory(int id, NavigationController2 l) {
        viewId = id;
        listener = l;
    }

    public View createParamView(ChartObject object, LayoutInflater inflater, ViewGroup parent, String pointId, String timeName, String priceName) {
        View view = inflater.inflate(R.layout.param_point, parent, false);
        // Every row built by one factory gets the same view id.
        view.setId(viewId);

        View child = view.findViewById(R.id.param_title);
        if (!(child instanceof TextView)) {
            // A null result means no row was built, here because the layout had no usable title.
            return null;
        }

        final TextView title = (TextView) child;
        title.setText(pointId);

        // Add time views
        final Field date_field;
        long date_value;
        try {
            // getDeclaredField searches only the object's own class and not its superclasses, so
            // an inherited time field causes the whole row to be dropped.
            date_field = object.getClass().getDeclaredField(timeName);
            date_value = date_field.getLong(object);
        }
        catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
        final TextView timeView = (TextView) view.findViewById(R.id.param_time);
        timeView.setFocusable(false);
        timeView.setText(PeriodFormatter.formatTime(date_value));
        // The Field itself is captured, so a click reads the current value and not the one shown
        // when the row was built.
        timeView.setOnClickListener((View v) -> onTimeClick(date_field, object, timeView, v));

        // Add price edit handle
        final EditText priceView = (EditText) view.findViewById(R.id.param_price);
        if (priceView == null)
            return null;

        priceView.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL | EditorInfo.TYPE_NUMBER_FLAG_SIGNED);
        // A missing or unreadable price field leaves the price box empty but still returns the
        // row, unlike a failure on the time field.
        try {
            Field price_field = object.getClass().getDeclaredField(priceName);
            // The watcher is attached before setText, so the initial value also passes through it.
            priceView.addTextChangedListener(new PriceFieldWatcher(object, price_field, priceView));
            double value = price_field.getDouble(object);
            priceView.setText(String.valueOf(value));
        }
        catch (NoSuchFieldException | IllegalAccessException e) {
        }

        return view;
    }

//--- private section ---

    private void onTimeClick(Field timeField, ChartObject object, TextView timeView, View view) {
        try {
            long value = timeField.getLong(object);
            showDatePicker(new Date(value), timeField, object, timeView);
        }
        catch (IllegalAccessException e) {
        }
    }

    private static void applyTimeValue(Field timeField, ChartObject object, TextView timeView, long value) {
        // A zero value from the picker is ignored, leaving both the object and the text unchanged.
        if (value != 0) {
            try {
                timeField.setLong(object, value);
                timeView.setText(PeriodFormatter.formatTime(value));
            }
            catch (IllegalAccessException e) {
            }
        }
    }

    private void showDatePicker(Date date, final Field timeField, final ChartObject object,
                                final TextView timeView) {
        DateTimePickerDialog dialog = DateTimePickerDialog.newInstance(R.string.expiration, date, true);
        dialog.setOnDateSelectedListener(value -> applyTimeValue(timeField, object, timeView, value));
        // Showing the dialog is left to the controller supplied at construction.
        listener.showDialog(dialog);
    }
}
