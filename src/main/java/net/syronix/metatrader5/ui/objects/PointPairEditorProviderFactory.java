/*
 * Offers a public static way to build the package-private PointPairAltEditorProvider, passing the
 * controller through unchanged.
 */
package net.syronix.metatrader5.ui.objects;

import unnamed.Listener;
import unnamed.NavigationController2;

public final class PointPairEditorProviderFactory implements Listener
{
	public static PointPairAltEditorProvider create( NavigationController2 controller )
	{

		return new PointPairAltEditorProvider( controller );
	}
}
