/*
 * Builds the property editor rows for an EllipseScaled chart object, indexed 0 to 3: scale first,
 * then the two points, then the ellipse choice. createView picks the editor by index, labels it
 * from the inflater's context, and passes the navigation host only to the point editors.
 */
package net.syronix.metatrader5.ui.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syronix.metatrader5np.R;

import unnamed.ChoicePropertyEditor;
import unnamed.NavigationController2;
import unnamed.NumberPropertyEditor;
import unnamed.ObjectPropertyFactory;
import unnamed.ParamViewFactory;

public class PointsEllipseScalePropertyFactory implements ObjectPropertyFactory {
  /**
   * Navigation host passed to the two point editors only.
   */
  private final NavigationController2 host;

  public PointsEllipseScalePropertyFactory(NavigationController2 host) {
    this.host = host;
  }

  /**
   * Returns null when the inflater or its context is missing and for any index outside 0..3; for
   * example, index 0 gives the scale number row, not a point.
   */
  @Override
  public View createView(ChartObject object, LayoutInflater inflater, ViewGroup container, int propertyIndex) {
    if (inflater == null) {
      return null;
    }
    final Context ctx = inflater.getContext();
    if (ctx == null) {
      return null;
    }
    switch (propertyIndex) {
      case 0:
        return new NumberPropertyEditor(
          R.id.editor_property_scale
        ).createView(
          object, inflater, container,
          ctx.getString(R.string.objects_scale),
          "_mScale",
          true);
      case 1:
        return new ParamViewFactory(R.id.editor_property_point_1, host).createParamView(
          object, inflater, container,
          ctx.getString(R.string.objects_point),
          "_mX1",
          "_mY1");
      case 2:
        return new ParamViewFactory(R.id.editor_property_point_2, host).createParamView(
          object, inflater, container,
          ctx.getString(R.string.objects_point),
          "_mX2",
          "_mY2");
      case 3:
        // The ellipse choice is bound to the _mEllipse key and is the last row.
        return new ChoicePropertyEditor(
          R.id.editor_property_ellipse
        ).createView(
          object, inflater, container,
          ctx.getString(R.string.objects_ellipse),
          "_mEllipse");
    }
    return null;
  }

  @Override
  public Class<?> getObjectClass() {
    return ChartObject.EllipseScaled.class;
  }
}
