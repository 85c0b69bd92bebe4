/*
 * Builds editor rows for ChartObject.TextLabel objects. Indexes 0 and 1 give point editors bound
 * to the X1/Y1 and X2/Y2 field pairs, index 2 gives a choice editor for the _mFilling field, and
 * other indexes return null. A new editor is built on each call, and the pointResolver from the
 * constructor goes to both point editors.
 */
package net.syronix.metatrader5.ui.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syronix.metatrader5np.R;

import unnamed.ChoicePropertyEditor;
import unnamed.NavigationController2;
import unnamed.ObjectPropertyFactory;
import unnamed.ParamViewFactory;

/**
 * Edit view for two-point objects with a filling flag
 */
public class FillEditorFactory implements ObjectPropertyFactory {
    /**
     * Passed to both ParamViewFactory rows; the fill row does not use it.
     */
    private final NavigationController2 pointResolver;

    public FillEditorFactory(NavigationController2 pointResolver) {
        this.pointResolver = pointResolver;
    }

    @Override
    public Class<?> getObjectClass() {
        return ChartObject.TextLabel.class;
    }

    @Override
    public View createView(ChartObject obj, LayoutInflater inflater, ViewGroup content, int index) {
        // A null inflater, or one without a Context, leaves no way to inflate rows or resolve
        // titles, so null is returned.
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
            // This row edits _mFilling, not the _mFill name used by the channel factory, while
            // reusing the same editor_property_fill view id.
            case 2: { // fill
                String title = context.getString(R.string.objects_fill);
                return new ChoicePropertyEditor(R.id.editor_property_fill)
                        .createView(obj, inflater, content, title, "_mFilling");
            }
        }
        // Any index outside 0 to 2 lands here; null means there is no such row.
        return null;
    }
}
