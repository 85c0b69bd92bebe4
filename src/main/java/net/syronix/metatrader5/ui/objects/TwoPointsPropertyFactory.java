/*
 * Builds the two point editor rows for a Triangle chart object: index 0 is the first point and
 * index 1 the second, each bound to its X and Y keys. Its rows match TwoPointsCopyPropertyFactory
 * exactly; only getObjectClass differs.
 */
package net.syronix.metatrader5.ui.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syronix.metatrader5np.R;

import unnamed.NavigationController2;
import unnamed.ObjectPropertyFactory;
import unnamed.ParamViewFactory;

public class TwoPointsPropertyFactory implements ObjectPropertyFactory {
  /**
   * Navigation host passed to both point editors.
   */
  private final NavigationController2 host;

  public TwoPointsPropertyFactory(NavigationController2 host) {
    this.host = host;
  }

  /**
   * Returns null when the inflater or its context is missing and for any index other than 0 or 1;
   * index 2, for example, gives null.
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
        return new ParamViewFactory(R.id.editor_property_point_1, host).createParamView(
          object, inflater, container,
          ctx.getString(R.string.objects_point),
          "_mX1",
          "_mY1");
      case 1:
        return new ParamViewFactory(R.id.editor_property_point_2, host).createParamView(
          object, inflater, container,
          ctx.getString(R.string.objects_point),
          "_mX2",
          "_mY2");
    }
    return null;
  }

  @Override
  public Class<?> getObjectClass() {
    return ChartObject.Triangle.class;
  }
}
