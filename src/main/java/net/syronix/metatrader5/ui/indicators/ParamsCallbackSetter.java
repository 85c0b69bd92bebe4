/*
 * Assigns the NavigationController that IndicatorParamsFragment later uses to pop itself off the
 * back stack.
 */
package net.syronix.metatrader5.ui.indicators;

import unnamed.NavigationController;

/**
 * Sets the injected paramsCallback of IndicatorParamsFragment.
 */
public final class ParamsCallbackSetter {
    public static void setParamsCallback(IndicatorParamsFragment indicatorParamsFragment, NavigationController controller) {
        indicatorParamsFragment.paramsCallback = controller;
    }
}
