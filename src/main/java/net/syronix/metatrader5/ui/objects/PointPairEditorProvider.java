/*
 * Builds point editor rows for a RegressionChannel chart object, matching
 * PointPairAltEditorProvider row for row but with a public constructor. Index 0 binds _mX1 and
 * _mY1, and index 1 binds _mX2 and _mY2. Each row uses a new ParamViewFactory with a distinct view
 * id and the shared controller.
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

public class PointPairEditorProvider implements ObjectPropertyFactory
{
	private final NavigationController2 propertyHost;

	public PointPairEditorProvider( NavigationController2 controller ) {
		this.propertyHost = controller;
	}

	@Override
	public View createView( ChartObject chartObject, LayoutInflater inflater, ViewGroup parent, int i )
	{
		if ( inflater == null ) return null;
		Context context = inflater.getContext();
		if ( context == null ) return null;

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
		}

		// This is reached for any index other than 0 or 1, because the switch has no default
		// branch.
		return null;
	}

	@Override
	public Class<?> getObjectClass()
	{
		return ChartObject.RegressionChannel.class;
	}
}
