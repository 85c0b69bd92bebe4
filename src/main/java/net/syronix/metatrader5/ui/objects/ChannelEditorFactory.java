/*
 * Builds the property-editor rows for ChartObject.Pitchfork objects, one row per index. Indexes 0
 * to 2 give point editors that each bind an X/Y field pair, and 3 to 5 give choice editors for the
 * fill and the two ray fields; any other index yields null. Each call builds a fresh editor with a
 * fixed view id and passes it the object, inflater, container, a localized title and the field
 * names. The pointResolver given to the constructor is shared by all three point editors.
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
 * Edit view for pitchfork-derived objects
 */
public class ChannelEditorFactory implements ObjectPropertyFactory {
    /**
     * Used only to hand to each ParamViewFactory built for the point rows.
     */
    private final NavigationController2 pointResolver;

    public ChannelEditorFactory(NavigationController2 pointResolver) {
        this.pointResolver = pointResolver;
    }

    @Override
    public Class<?> getObjectClass() {
        // Tells callers which object type the rows built by createView belong to.
        return ChartObject.Pitchfork.class;
    }

    @Override
    public View createView(ChartObject obj, LayoutInflater inflater, ViewGroup content, int index) {
        // Without an inflater there is nothing to inflate rows with and no Context to load titles
        // from, so no row is returned.
        if (inflater == null)
            return null;

        final Context context = inflater.getContext();
        if (context == null)
            return null;

        // Each index maps to exactly one row, and each row has its own view id.
        switch (index) {
            case 0: { // point 1
                String title = context.getString(R.string.objects_point);
                // The view id and the field pair stay matched per point: point 1 uses
                // editor_property_point_1 with _mX1/_mY1, point 2 uses _2 with _mX2/_mY2, and so
                // on.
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

            case 3: { // fill
                String title = context.getString(R.string.objects_fill);
                return new ChoicePropertyEditor(R.id.editor_property_fill)
                        .createView(obj, inflater, content, title, "_mFill");
            }
            // The left-ray row edits _mRay2 under the ray_2 id, while the right-ray row below
            // edits _mRay1 under ray_1; keep these pairings if rows are reordered.
            case 4: { // left ray
                String title = context.getString(R.string.objects_ray_left);
                return new ChoicePropertyEditor(R.id.editor_property_ray_2)
                        .createView(obj, inflater, content, title, "_mRay2");
            }
            case 5: { // right ray
                String title = context.getString(R.string.objects_ray_right);
                return new ChoicePropertyEditor(R.id.editor_property_ray_1)
                        .createView(obj, inflater, content, title, "_mRay1");
            }
        }
        // A negative index or one of 6 or more falls through to here, and null means there is no
        // such row.
        return null;
    }
}
