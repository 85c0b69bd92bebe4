/*
 * Builds point editor rows for a HiddenChannel chart object. Index 0 edits the first anchor
 * through _mX1 and _mY1, and index 1 edits the second through _mX2 and _mY2. Each row comes from a
 * new ParamViewFactory given its own view id and the shared controller. Any other index, or a
 * missing inflater or context, gives null.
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

public class PointPairAltEditorProvider implements ObjectPropertyFactory
{
	private final NavigationController2 propertyHost;

	/**
	 * This constructor is package-private; PointPairEditorProviderFactory.create calls it from a
	 * public static method.
	 */
	PointPairAltEditorProvider( NavigationController2 controller ) {
		this.propertyHost = controller;
	}

	@Override
	public View createView(
			ChartObject chartObject, LayoutInflater inflater, ViewGroup parent, int i
	) {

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

		return null;
	}

	@Override
	public Class<?> getObjectClass()
	{
		return ChartObject.HiddenChannel.class;
	}
}
