/*
 * Builds editor rows for a ParallelChannel chart object. It has three point rows followed by right
 * and left ray choices. Point rows use a new ParamViewFactory with the shared controller and a
 * per-point view id. Ray rows use ChoicePropertyEditor, which gets no controller. Indices outside
 * 0 to 4, or a missing inflater or context, give null.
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

public class PointRayEditorProvider implements ObjectPropertyFactory
{
	private final NavigationController2 propertyHost;

	public PointRayEditorProvider( NavigationController2 controller )
	{
		this.propertyHost = controller;
	}

	@Override
	public View createView(
			ChartObject chartObject, LayoutInflater inflater, ViewGroup parent, int i
	) {
		if ( inflater == null ) return null;
		Context context = inflater.getContext();
		if ( context == null ) return null;

		// The index maps to rows as follows: 0 to 2 are the points in order, 3 is the right ray
		// and 4 is the left ray. Points come before rays here, unlike RayPointEditorProvider,
		// which lists rays first.
		switch ( i )
		{
		case 0 :
			return new ParamViewFactory(
					R.id.editor_property_point_1,
					propertyHost
			).createParamView(
					chartObject, inflater, parent,
					context.getString( R.string.objects_point ),
					"_mX1", "_mY1"
			);
		case 1 :
			return new ParamViewFactory(
					R.id.editor_property_point_2,
					propertyHost
			).createParamView(
					chartObject, inflater, parent,
					context.getString( R.string.objects_point ),
					"_mX2", "_mY2"
			);
		// The third point has its own view id and fields _mX3 and _mY3, but shares the same label
		// as the other two points.
		case 2 :
			return new ParamViewFactory(
					R.id.editor_property_point_3,
					propertyHost
			).createParamView(
					chartObject, inflater, parent,
					context.getString( R.string.objects_point ),
					"_mX3", "_mY3"
			);
		case 3 :
			return new ChoicePropertyEditor(
					R.id.editor_property_ray_1
			).createView(
					chartObject, inflater, parent,
					context.getString( R.string.objects_ray_right ),
					"_mRay1"
			);
		case 4 :
			return new ChoicePropertyEditor(
					R.id.editor_property_ray_2
			).createView(
					chartObject, inflater, parent,
					context.getString( R.string.objects_ray_left ),
					"_mRay2"
			);
		// Any index of 5 or more, or a negative index, falls through to null.
		default : return null;
		}
	}

	@Override
	public Class<?> getObjectClass()
	{
		return ChartObject.ParallelChannel.class;
	}
}
