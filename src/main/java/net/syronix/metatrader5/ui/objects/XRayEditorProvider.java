/*
 * Builds editor rows for a VerticalLine chart object. Index 0 is a single ray choice, and index 1
 * is the point row. Only the point row uses the shared controller. Any other index, or a missing
 * inflater or context, gives null.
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
 * <p/>
 * Factory class for objects with x + ray
 */
public class XRayEditorProvider implements ObjectPropertyFactory
{
	private final NavigationController2 propertyHost;

	public XRayEditorProvider( NavigationController2 controller )
	{
		this.propertyHost = controller;
	}

	// Method, which creates views for currently supported objects
	@Override
	public View createView( ChartObject chartObject, LayoutInflater inflater, ViewGroup parent, int i )
	{
		if ( inflater == null ) return null;
		Context context = inflater.getContext();
		if ( context == null ) return null;

		switch ( i )
		{
		case 0 :
			// There is a single ray here, so it binds the unnumbered _mRay field under the plain
			// ray label. It reuses the first ray's view id.
			return new ChoicePropertyEditor(
					R.id.editor_property_ray_1
			).createView(
					chartObject, inflater, parent,
					context.getString( R.string.objects_ray ),
					"_mRay"
			);
		case 1 :
			// Only the X field is bound, through DateFieldBinder rather than ParamViewFactory. The
			// row has no Y input.
			return new DateFieldBinder(
					R.id.editor_property_x,
					propertyHost
			).createView(
					chartObject, inflater, parent,
					context.getString( R.string.objects_point ),
					"_mX"
			);
		default : return null;
		}
	}

	@Override
	public Class<?> getObjectClass()
	{
		return ChartObject.VerticalLine.class;
	}
}
