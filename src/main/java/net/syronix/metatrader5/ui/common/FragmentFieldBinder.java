/*
 * Static setters inject collaborators into package-private and protected fields of
 * ActionBarDialogFragment and BaseFragment from outside those classes. setNavigationController
 * writes the same instance into both navigationController and navigator.
 */
package net.syronix.metatrader5.ui.common;

import unnamed.NavigationController2;
import unnamed.PopupController;

public final class FragmentFieldBinder
{
	public static void setMenuHelper(ActionBarDialogFragment fragment, PopupController helper)
	{
		fragment.menuHelper = helper;
	}
	public static void setBackHandler(ActionBarDialogFragment fragment, NavigationController2 handler)
	{
		fragment.backHandler = handler;
	}

	public static void setNavigationController(BaseFragment fragment, NavigationController2 navigation)
	{
		fragment.navigationController = navigation;
		fragment.navigator = navigation;
	}
}
