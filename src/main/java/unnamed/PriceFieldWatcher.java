/*
 * Keeps a chart object's double field in step with an edit box: after every change, the whole text
 * is parsed and set through reflection.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.reflect.Field;

import net.syronix.metatrader5.ui.objects.ChartObject;

/**
 * Writes a price typed into a row back to the chart object's double field; text that is no number
 * leaves the field as it was.
 */
public class PriceFieldWatcher implements TextWatcher {
    private final ChartObject object;
    private final Field field;

    public PriceFieldWatcher(ChartObject object, Field field, EditText view) {
        this.object = object;
        this.field = field;
    }

    @Override
    public void afterTextChanged(Editable text) {
        try {
            // Runs on every change. An empty box or a lone minus sign fails to parse and keeps the
            // last value, while typing 1, then 1.0, then 1.08 updates the field at each step.
            field.setDouble(object, Double.parseDouble(text.toString()));
        } catch (NumberFormatException | IllegalAccessException ignored) {
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
