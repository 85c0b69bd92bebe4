/*
 * Stores the given registry in the fragment's paramFactory field, replacing any earlier value.
 */
package net.syronix.metatrader5.ui.objects;

import unnamed.ViewFactoryRegistry;

public final class FragmentProviderBinder
{
	public static void bindProvider( ObjectInfoFragment f, ViewFactoryRegistry fr )
	{
		f.paramFactory = fr;
	}
}
