/*
 * Static setters that let code outside ChartsFragment assign that fragment's new-order use case
 * and popup controller fields.
 */
package net.syronix.metatrader5.ui.charts;

import net.syronix.metatrader5.ui.NewOrderUseCase;

import unnamed.PopupController;

/**
 * Accessors for field visibility over package.
 */
public final class ChartsFragmentAccessors {

	public static void setNewOrderUseCase(ChartsFragment fragment, NewOrderUseCase useCase) {
		fragment.newOrderUseCase = useCase;
	}

	public static void setPopupController(ChartsFragment fragment, PopupController controller) {
		fragment.popupPresenter = controller;
	}

}
