/*
 * Declares the single injection point for IndicatorParamsFragment.
 */
package unnamed;

import net.syronix.metatrader5.ui.indicators.IndicatorParamsFragment;

/**
 * The component's injector of the indicator parameters screen.
 */
public interface FragmentInjectorComponent {
    void inject(IndicatorParamsFragment fragment);
}
