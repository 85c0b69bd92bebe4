/*
 * One implementation per chart object class: getObjectClass names that class, and createView
 * builds one row per index.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syronix.metatrader5.ui.objects.ChartObject;

/**
 * Builds the editor rows of one kind of chart object: row index runs from 0 to the object's
 * getType() - 1.
 */
public interface ObjectPropertyFactory {
    View createView(ChartObject object, LayoutInflater inflater, ViewGroup parent, int index);

    Class<?> getObjectClass();
}
