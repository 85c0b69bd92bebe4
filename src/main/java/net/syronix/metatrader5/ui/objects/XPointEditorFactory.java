/*
 * Builds editor rows for ChartObject.FilledRectangle objects from an index. Indexes 0 and 1 each
 * bind a single X field (_mX1, _mX2) through DateFieldBinder, indexes 2 to 4 are choice editors
 * for fill and the two ray fields, and other indexes return null. Unlike the point rows in
 * ChannelEditorFactory, these rows cover no Y field. The pointResolver given at construction goes
 * to both binders.
 */
package net.syronix.metatrader5.ui.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syronix.metatrader5np.R;

import unnamed.ChoicePropertyEditor;
import unnamed.DateFieldBinder;
import unnamed.NavigationController2;
import unnamed.ObjectPropertyFactory;

/**
 * Edit view for filled rectangle-derived objects
 */
public class XPointEditorFactory implements ObjectPropertyFactory {
    /**
     * Shared by both DateFieldBinder rows; the choice rows do not use it.
     */
    private final NavigationController2 pointResolver;

    public XPointEditorFactory(NavigationController2 pointResolver) {
        this.pointResolver = pointResolver;
    }

    @Override
    public Class<?> getObjectClass() {
        return ChartObject.FilledRectangle.class;
    }

    @Override
    public View createView(ChartObject obj, LayoutInflater inflater, ViewGroup content, int index) {
        // A null inflater or Context means nothing can be inflated or titled, so null is returned
        // instead of a row.
        if (inflater == null)
            return null;

        final Context context = inflater.getContext();
        if (context == null)
            return null;

        switch (index) {
            case 0: { // point 1
                String title = context.getString(R.string.objects_point);
                // Binds only _mX1 under its own editor_property_x_1 id, and no Y field is edited
                // for this type.
                return new DateFieldBinder(R.id.editor_property_x_1, pointResolver).createView(obj, inflater, content, title, "_mX1");
            }
            case 1: { // point 2
                String title = context.getString(R.string.objects_point);
                return new DateFieldBinder(R.id.editor_property_x_2, pointResolver).createView(obj, inflater, content, title, "_mX2");
            }

            // Uses the same _mFill field and editor_property_fill id as the fill row in
            // ChannelEditorFactory.
            case 2: { // fill
                String title = context.getString(R.string.objects_fill);
                return new ChoicePropertyEditor(R.id.editor_property_fill)
                        .createView(obj, inflater, content, title, "_mFill");
            }
            // The left ray edits _mRay2 through the ray_2 id and the right ray edits _mRay1
            // through ray_1, the same pairing ChannelEditorFactory uses.
            case 3: { // left ray
                String title = context.getString(R.string.objects_ray_left);
                return new ChoicePropertyEditor(R.id.editor_property_ray_2)
                        .createView(obj, inflater, content, title, "_mRay2");
            }
            case 4: { // right ray
                String title = context.getString(R.string.objects_ray_right);
                return new ChoicePropertyEditor(R.id.editor_property_ray_1)
                        .createView(obj, inflater, content, title, "_mRay1");
            }
        }
        // Indexes outside 0 to 4 end here, with no row.
        return null;
    }
}
