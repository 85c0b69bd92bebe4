/*
 * Builds a check-box row bound to an int field of a chart object by reflection: createView reads
 * the field once to set the initial tick, then each toggle writes 1 or 0 straight back into the
 * object. Every row gets the id passed to the constructor.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.lang.reflect.Field;

import net.syronix.metatrader5.ui.objects.ChartObject;
import net.syronix.metatrader5np.R;

/**
 * A check box row for an int flag of a chart object (a ray, a fill, a direction ...), read and
 * written by the field's name; checked is 1.
 */
public class ChoicePropertyEditor {
    private final int viewId;

    public ChoicePropertyEditor(int viewId) {
        this.viewId = viewId;
    }

    /** Null when the object's class has no such int field. */
    public View createView(ChartObject object, LayoutInflater inflater, ViewGroup parent, String title, String fieldName) {
        final Field field;
        final int value;
        try {
            // getDeclaredField sees only fields declared on the object's runtime class, not
            // inherited ones; those, and fields reflection may not access, give null.
            field = object.getClass().getDeclaredField(fieldName);
            value = field.getInt(object);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
        final View view = inflater.inflate(R.layout.param_check, parent, false);
        view.setId(viewId);
        ((TextView) view.findViewById(R.id.param_title)).setText(title);
        final CheckBox check = view.findViewById(R.id.check);
        // Any non-zero value counts as checked, so a stored 2 ticks the box, and unchecking then
        // writes 0.
        check.setChecked(value != 0);
        check.setOnCheckedChangeListener((button, checked) -> {
            try {
                field.setInt(object, checked ? 1 : 0);
            } catch (IllegalAccessException ignored) {
            }
        });
        // Tapping anywhere on the row toggles the box, which fires the listener above and writes
        // the field.
        view.setOnClickListener(v -> check.toggle());
        return view;
    }
}
