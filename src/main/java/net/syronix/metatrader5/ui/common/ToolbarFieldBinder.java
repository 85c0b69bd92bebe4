/*
 * Static setters inject the state callback, popup controller and back handler into
 * BaseToolbarFragment fields from outside the class. stateHelper and popupHelper must be set
 * before onSaveInstanceState, showPopupAt or a context menu uses them.
 */
package net.syronix.metatrader5.ui.common;

import unnamed.BundleCallback;
import unnamed.NavigationController2;
import unnamed.PopupController;

public final class ToolbarFieldBinder
{
	public static void setStateHelper(BaseToolbarFragment fragment, BundleCallback helper)
	{
		fragment.stateHelper = helper;
	}

	public static void setPopupHelper(BaseToolbarFragment fragment, PopupController helper)
	{
		fragment.popupHelper = helper;
	}

	public static void setBackHandler(BaseToolbarFragment fragment, NavigationController2 handler)
	{
		fragment.backHandler = handler;
	}
}
