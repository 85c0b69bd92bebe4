/*
 * Holds static helpers that store a ChatRepository or PopupController directly into a
 * BaseActivity's fields.
 */
package net.syronix.common.ui;

import unnamed.ChatRepository;
import unnamed.PopupController;

public final class BaseActivityBinder
{
	public static void setPrimary(BaseActivity activity,
								  ChatRepository chatRepo)
	{
		activity.chatRepository = chatRepo;
	}

	public static void setSecondary(BaseActivity activity,
									PopupController popup)
	{
		activity.popupController = popup;
	}
}
