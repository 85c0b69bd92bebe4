/*
 * Builds editor rows for ChartObject.ElliottTriangle objects from an index. Indexes 0 to 2 are
 * point editors over the X/Y pairs 1 to 3, index 3 is a degree editor on _mDegree, index 4 is a
 * choice editor on _mLines, and anything else is null. Each row gets its own fixed view id and a
 * freshly built editor, plus a localized title where the editor takes one. All three point editors
 * share the pointResolver given at construction.
 */
package net.syronix.metatrader5.ui.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syronix.metatrader5np.R;

import unnamed.ChoicePropertyEditor;
import unnamed.DegreePropertyEditor;
import unnamed.NavigationController2;
import unnamed.ObjectPropertyFactory;
import unnamed.ParamViewFactory;

/**
* Edit view for lines-derived objects
*/
public class LinesEditorFactory implements ObjectPropertyFactory {
    /**
     * Passed to every ParamViewFactory built for the point rows; the degree and lines rows do not
     * use it.
     */
    private final NavigationController2 pointResolver;

    public LinesEditorFactory(NavigationController2 pointResolver) {
        this.pointResolver = pointResolver;
    }

    @Override
    public Class<?> getObjectClass() {
        return ChartObject.ElliottTriangle.class;
    }

    @Override
    public View createView(ChartObject obj, LayoutInflater inflater, ViewGroup content, int index) {
        // Both checks guard the same need: without an inflater and its Context, no row can be
        // inflated or titled.
        if (inflater == null)
            return null;

        final Context context = inflater.getContext();
        if (context == null)
            return null;

        switch (index) {
            case 0: { // point 1
                String title = context.getString(R.string.objects_point);
                return new ParamViewFactory(R.id.editor_property_point_1, pointResolver)
                        .createParamView(obj, inflater, content, title, "_mX1", "_mY1");
            }
            case 1: { // point 2
                String title = context.getString(R.string.objects_point);
                return new ParamViewFactory(R.id.editor_property_point_2, pointResolver)
                        .createParamView(obj, inflater, content, title, "_mX2", "_mY2");
            }
            case 2: { // point 3
                String title = context.getString(R.string.objects_point);
                return new ParamViewFactory(R.id.editor_property_point_3, pointResolver)
                        .createParamView(obj, inflater, content, title, "_mX3", "_mY3");
            }
            // Unlike the other rows, the degree editor is called without a title, so no string
            // resource is loaded for it.
            case 3: { // degree
                return new DegreePropertyEditor(R.id.editor_property_degree)
                        .createView(obj, inflater, content, "_mDegree");
            }
            // The _mLines choice is the last row, at index 4.
            case 4: { // connect lines
                String title = context.getString(R.string.objects_lines);
                return new ChoicePropertyEditor(R.id.editor_property_lines)
                        .createView(obj, inflater, content, title, "_mLines");
            }
        }
        // Reached for indexes below 0 or above 4.
        return null;
    }
}
