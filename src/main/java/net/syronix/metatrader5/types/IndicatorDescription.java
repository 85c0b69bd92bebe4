/*
 * One indicator name, created by the native core through the kept constructor and never changed
 * afterwards.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

/**
 * An indicator the chart can add, as the native core lists it (historyIndicatorsGet).
 */
@Keep
public class IndicatorDescription {
    public final String name;

    @Keep
    public IndicatorDescription(String name) {
        this.name = name;
    }
}
