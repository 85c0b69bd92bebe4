/*
 * Value object holding two leg strings, a margin type code and a margin string, all stored
 * unchanged by the constructor.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

@Keep
public class SpreadsInfo {
    /**
     * Codes meant for margin_type; the constructor does not check that a value is one of these
     * four.
     */
    public static final int MARGIN_TYPE_VALUE       = 0;
    public static final int MARGIN_TYPE_MAXIMAL     = 1;
    public static final int MARGIN_TYPE_CME_INTER   = 2;
    public static final int MARGIN_TYPE_CME_INTRA   = 3;

    public final String legs_a;
    public final String legs_b;
    public final int margin_type;
    public final String margin;

    @Keep
    public SpreadsInfo(String legs_a, String legs_b, int margin_type, String margin) {
        this.legs_a = legs_a;
        this.legs_b = legs_b;
        this.margin_type = margin_type;
        this.margin = margin;
    }
}
