/*
 * Builds editor rows for a TrendLine chart object. Indices 0 and 1 are the right and left ray
 * choices bound to _mRay1 and _mRay2. Indices 2 and 3 are the two point editors bound to _mX1/_mY1
 * and _mX2/_mY2. This is the same order as MultiObjectEditorProvider without its angle row. Other
 * indices, or a missing inflater or context, give null.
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

public class RayPointEditorProvider implements ObjectPropertyFactory
{
	private final NavigationController2 propertyHost;

	/**
	 * This constructor is package-private, so outside code obtains instances through
	 * RayPointEditorProviderFactory.create.
	 */
	RayPointEditorProvider( NavigationController2 controller ) {this.propertyHost = controller;}

	@Override
	public View createView( ChartObject chartObject, LayoutInflater inflater, ViewGroup parent, int i )
	{
		if ( inflater == null ) return null;
		Context context = inflater.getContext();
		if ( context == null ) return null;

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
		// For example, index 4 has no row here and returns null, while MultiObjectEditorProvider
		// uses that index for its angle field.
		default : return null;
		}
	}

	@Override
	public Class<?> getObjectClass()
	{
		return ChartObject.TrendLine.class;
	}
}
