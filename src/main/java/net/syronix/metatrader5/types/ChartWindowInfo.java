/*
 * Wraps the indicator name array of one chart window. The private constructor stores the array
 * without copying it.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

@Keep
public class ChartWindowInfo {
    public final String[] indicators;

    @Keep
    private ChartWindowInfo(String[] indicators) {
        this.indicators = indicators;
    }
}
