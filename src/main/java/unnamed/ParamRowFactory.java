/*
 * Builds title/value rows for a parameter panel and links editable rows to a field of a chart
 * object through reflection. createTextRow inflates the row, gives it the constructor's id and
 * fills both texts, returning null if either view is missing or not a TextView. createEditRow
 * seeds the row with the named field's current value, then writes each edit back to that field
 * when the text parses as the field's type.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import net.syronix.metatrader5.ui.objects.ChartObject;
import net.syronix.metatrader5np.R;

public class ParamRowFactory {
    private final int viewId;

    public ParamRowFactory(int viewId) {
        this.viewId = viewId;
    }

    public View createTextRow(LayoutInflater inflater, ViewGroup root, String title, String value) {
        View view = inflater.inflate(R.layout.param_text, root, false);
        view.setId(viewId);

        View t = view.findViewById(R.id.param_title);
        if (!(t instanceof TextView)) { return null; }
        TextView titleView = (TextView) t;
        titleView.setText(title);

        View v = view.findViewById(R.id.param_value);
        if (!(v instanceof TextView)) { return null; }
        TextView valueView = (TextView) v;
        valueView.setText(value);

        return view;
    }

    public View createEditRow(ChartObject chartObject, LayoutInflater inflater, ViewGroup container, String title, String fieldName, int inputType) {
        Field f;
        Object o;
        try {
            // Only fields declared on the object's own class are found, and accessibility is not
            // changed, so an inaccessible field ends in IllegalAccessException and a null result.
            f = chartObject.getClass().getDeclaredField(fieldName);
            o = f.get(chartObject);
        } catch (NoSuchFieldException|IllegalAccessException e) {
            return null;
        }

        // The field's value must be non-null here, since its toString seeds the text.
        View v = createTextRow(inflater, container, title, o.toString());
        if (v == null) { return null; }

        EditText editText = v.findViewById(R.id.param_value);
        if (editText == null) { return null; }

        editText.setInputType(inputType);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // The type is chosen from the value read at creation. An Integer field with
                    // text 12 stores 12, while empty text or 1.5 fails to parse and leaves the
                    // field unchanged. Types other than Integer, Double and Long are never written
                    // back.
                    if (o instanceof Integer) {
                        f.setInt(chartObject, Integer.parseInt(editable.toString()));
                    } else if (o instanceof Double) {
                        f.setDouble(chartObject, Double.parseDouble(editable.toString()));
                    } else if (o instanceof Long) {
                        f.setLong(chartObject, Long.parseLong(editable.toString()));
                    }
                } catch (NumberFormatException|IllegalAccessException e) {}
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        return v;
    }

}
