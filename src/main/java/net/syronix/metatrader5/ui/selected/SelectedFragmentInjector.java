/*
 * Writes a supplied NewOrderUseCase into the newOrderUseCase field of a SelectedFragment in this
 * package.
 */
package net.syronix.metatrader5.ui.selected;

import net.syronix.metatrader5.ui.NewOrderUseCase;

public final class SelectedFragmentInjector {
  public static void injectNewOrderUseCase(SelectedFragment selectedFragment,
      NewOrderUseCase newOrderUseCase) {
    selectedFragment.newOrderUseCase = newOrderUseCase;
  }
}
