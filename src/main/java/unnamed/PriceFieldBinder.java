/*
 * Builds an editable row for one double field of a chart object, found by name through reflection.
 * The row starts with the field's current value and accepts signed decimals, and a watcher writes
 * each edit back into the field.
 */
package unnamed;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;

import net.syronix.metatrader5.ui.objects.ChartObject;
import net.syronix.metatrader5np.R;

/**
 * An edit row for a price field of a chart object.
 */
public class PriceFieldBinder {
    private final int viewId;

    public PriceFieldBinder(int viewId) {
        this.viewId = viewId;
    }

    /** Null when the object's class has no such double field. */
    public View createView(ChartObject object, LayoutInflater inflater, ViewGroup parent, String title, String fieldName) {
        final Field field;
        final double price;
        try {
            // getDeclaredField sees only fields declared on the object's own class, not inherited
            // ones, and getDouble throws for an inaccessible field; both cases give null.
            field = object.getClass().getDeclaredField(fieldName);
            price = field.getDouble(object);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
        final View view = new ParamRowFactory(viewId).createTextRow(inflater, parent, title, String.valueOf(price));
        final EditText value = view == null ? null : view.findViewById(R.id.param_value);
        // A row without the value editor cannot be edited, so it is not returned.
        if (value == null)
            return null;
        value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        value.addTextChangedListener(new PriceFieldWatcher(object, field, value));
        return view;
    }
}
