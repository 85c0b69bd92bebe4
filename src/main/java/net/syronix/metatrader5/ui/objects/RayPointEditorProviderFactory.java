/*
 * Exposes a public static builder for the package-private RayPointEditorProvider, passing the
 * given controller straight through.
 */
package net.syronix.metatrader5.ui.objects;

import unnamed.Listener;
import unnamed.NavigationController2;

public final class RayPointEditorProviderFactory implements Listener
{
	public static RayPointEditorProvider create( NavigationController2 controller )
	{
		return new RayPointEditorProvider( controller );
	}
}
