package net.syronix.metatrader5.ui.objects;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.syronix.metatrader5np.R;

import unnamed.ObjectPropertyFactory;
import unnamed.PriceFieldBinder;

/**
 * <p/>
 * Factory class for the Y property of horizontal line objects.
 */
public class YPropertyEditorProvider implements ObjectPropertyFactory
{
	/**
	 * Method, which creates views for currently supported objects
	 **/
	@Override
	public View createView( ChartObject chartObject, LayoutInflater inflater, ViewGroup parent, int i)
	{
		if ( inflater == null ) return null;
		Context context = inflater.getContext();

		if( context == null ) return null;

		// Only index 0 exists, a single price row for "_mY". Every other index returns null.
		switch ( i )
		{
		case 0 :
			// Any NullPointerException thrown while building the row becomes null, so callers see
			// the same result as for an unsupported index.
			try
			{
				return new PriceFieldBinder(
						R.id.editor_property_y
				).createView(
					chartObject, inflater, parent,
					context.getString( R.string.objects_point ),
					"_mY"
				);
			}
			catch ( NullPointerException ex )
			{
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns type of objects, supported by this factory
	 *
	 * @return class of objects
	 */
	@Override
	public Class<?> getObjectClass()
	{
		return ChartObject.HorizontalLine.class;
	}
}
