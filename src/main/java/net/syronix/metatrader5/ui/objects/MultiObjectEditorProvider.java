/*
 * Builds one property-editor view for a TrendLineByAngle chart object, picked by index. There are
 * two ray choice rows, two point rows and a signed decimal angle row. Each call makes a new helper
 * with a view id, and only the point helpers get the shared navigation controller. It then asks
 * the helper for a view bound to named fields of the chart object and labelled with a localized
 * string. Indices outside 0 to 4 give null, as does a missing inflater or context.
 */
package net.syronix.metatrader5.ui.objects;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syronix.metatrader5np.R;

import unnamed.ChoicePropertyEditor;
import unnamed.NavigationController2;
import unnamed.ObjectPropertyFactory;
import unnamed.ParamRowFactory;
import unnamed.ParamViewFactory;

public class MultiObjectEditorProvider implements ObjectPropertyFactory
{
	private final NavigationController2 propertyHost;

	public MultiObjectEditorProvider( NavigationController2 controller )
	{
		this.propertyHost = controller;
	}

	@Override
	public View createView( ChartObject chartObject, LayoutInflater inflater, ViewGroup parent, int i )
	{
		// Labels come from the inflater's context, so with no inflater or no context no view can
		// be built and null is returned.
		if ( inflater == null ) return null;
		Context context = inflater.getContext();
		if ( context == null ) return null;

		// The index maps to rows as follows: 0 is the right ray, 1 the left ray, 2 the first
		// point, 3 the second point and 4 the angle.
		switch ( i )
		{
		case 0 :
			return new ChoicePropertyEditor(
					R.id.editor_property_ray_1
			).createView(
					chartObject, inflater, parent,
					context.getString( R.string.objects_ray_right ),
					"_mRay1"
			);
		case 1 :
			return new ChoicePropertyEditor(
					R.id.editor_property_ray_2
			).createView(
					chartObject, inflater, parent,
					context.getString( R.string.objects_ray_left ),
					"_mRay2"
			);
		case 2 :
			return new ParamViewFactory(
					R.id.editor_property_point_1,
					propertyHost
			).createParamView(
					chartObject, inflater, parent,
					context.getString( R.string.objects_point ),
					"_mX1", "_mY1"
			);
		case 3 :
			return new ParamViewFactory(
					R.id.editor_property_point_2,
					propertyHost
			).createParamView(
					chartObject, inflater, parent,
					context.getString( R.string.objects_point ),
					"_mX2", "_mY2"
			);
		// These flags accept a sign and a decimal point, so a value such as -12.5 can be typed
		// into the angle row.
		case 4 :
			return new ParamRowFactory(
					R.id.editor_property_angel
			).createEditRow(
					chartObject, inflater, parent,
					context.getString( R.string.objects_angle ),
					"_mAngle", InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_SIGNED
							| InputType.TYPE_NUMBER_FLAG_DECIMAL
			);
		default : return null;
		}
	}

	@Override
	public Class<?> getObjectClass()
	{
		return ChartObject.TrendLineByAngle.class;
	}

}
