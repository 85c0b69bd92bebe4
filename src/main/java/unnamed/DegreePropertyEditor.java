/*
 * Builds a spinner row bound by reflection to an int field of a chart object: createView reads the
 * field, fills the spinner with the Elliott degree names, selects the current one, and writes each
 * selected position back into the field. The stored value is simply an index into the
 * elliott_degrees array, so the field's meaning follows that array's order.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.lang.reflect.Field;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5.ui.objects.ChartObject;
import net.syronix.metatrader5np.R;

/**
 * A spinner row for the degree of an Elliott wave, an int field of the object that indexes the
 * degree names.
 */
public class DegreePropertyEditor {
    private final int viewId;

    public DegreePropertyEditor(int viewId) {
        this.viewId = viewId;
    }

    /** Null when the object's class has no such int field. */
    public View createView(ChartObject object, LayoutInflater inflater, ViewGroup parent, String fieldName) {
        final Field field;
        final int degree;
        try {
            // Only fields declared on the runtime class itself are found; an inherited or missing
            // field, or one reflection can't access, gives null and no row.
            field = object.getClass().getDeclaredField(fieldName);
            degree = field.getInt(object);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
        final View view = inflater.inflate(R.layout.param_spinner, parent, false);
        view.setId(viewId);
        final MetaTraderSpinner spinner = view.findViewById(R.id.param_value);
        final MetaTraderSpinner.ItemAdapter<String> adapter = new MetaTraderSpinner.ItemAdapter<>(inflater.getContext(),
                R.layout.record_param_spinner, R.id.param_title);
        adapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        adapter.addAll(inflater.getContext().getResources().getStringArray(R.array.elliott_degrees));
        adapter.setTitle(R.string.objects_degree);
        spinner.setAdapter(adapter);
        // An out-of-range value such as -1, or one past the last name, keeps the spinner's default
        // selection instead of throwing.
        if (degree >= 0 && degree < adapter.getCount())
            spinner.setSelection(degree);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                try {
                    // The position written is the index among the degree names: picking the third
                    // name stores 2.
                    field.setInt(object, position);
                } catch (IllegalAccessException ignored) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return view;
    }
}
