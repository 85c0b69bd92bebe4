/*
 * One tier of a commission rule. It holds the range bounds, the charge value, minimal and maximal
 * amounts and a currency, plus a price unit and a volume type decoded from int codes through
 * EnumParser. All values are fixed at construction and the getters only return them.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

import unnamed.EnumParser;
import unnamed.PriceUnit;
import unnamed.VolumeType;

@Keep
public class ConGroupCommissionTier {
    private final double rangeFrom;
    private final double rangeTo;
    private final double value;
    private final VolumeType volumeType;
    private final PriceUnit commissionMode;
    private final double minimal;
    private final double maximal;
    private final String currency;

    /**
     * Callers must follow the signature order rather than the field order. The value comes before
     * the from and to bounds, mode becomes commissionMode as a PriceUnit, and type becomes
     * volumeType.
     */
    @Keep
    public ConGroupCommissionTier(int mode, int type, double value, double from, double to, double minimal, double maximal, String currency) {
        this.rangeFrom = from;
        this.rangeTo = to;
        this.value = value;
        this.commissionMode = EnumParser.parse(PriceUnit.class, mode);
        this.volumeType = EnumParser.parse(VolumeType.class, type);
        this.minimal = minimal;
        this.maximal = maximal;
        this.currency = currency;
    }

    public PriceUnit getCommissionMode() {
        return commissionMode;
    }

    public String getCurrency() {
        return currency;
    }

    public double getMaximal() {
        return maximal;
    }

    public double getMinimal() {
        return minimal;
    }

    public double getRangeFrom() {
        return rangeFrom;
    }

    public double getRangeTo() {
        return rangeTo;
    }

    public double getValue() {
        return value;
    }

    public VolumeType getVolumeType() {
        return volumeType;
    }
}
