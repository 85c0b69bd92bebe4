/*
 * Delegates building a numeric edit row to ParamRowFactory and chooses only the keyboard input
 * type.
 */
package unnamed;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syronix.metatrader5.ui.objects.ChartObject;

/**
 * An edit row for a number field of a chart object; signed lets it take a minus sign.
 */
public class NumberPropertyEditor {
    private final int viewId;

    public NumberPropertyEditor(int viewId) {
        this.viewId = viewId;
    }

    public View createView(ChartObject object, LayoutInflater inflater, ViewGroup parent, String title, String fieldName,
                           boolean signed) {
        // Builds a new factory on each call with the stored view id. Decimals are always allowed:
        // signed false gives TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_DECIMAL, and true adds
        // TYPE_NUMBER_FLAG_SIGNED.
        return new ParamRowFactory(viewId).createEditRow(object, inflater, parent, title, fieldName,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | (signed ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0));
    }
}
