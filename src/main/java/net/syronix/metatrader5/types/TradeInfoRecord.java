/*
 * A mutable holder whose public fields native code overwrites on each fill; with no logic of its
 * own, readers see whatever the last fill wrote.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

/**
 * The account's trade state; the native core fills it in place (tradeGetInfo). Money is in the
 * deposit currency with digits decimals; marginLevel is in percent.
 */
@Keep
public class TradeInfoRecord {
    public double balance;
    public double credit;
    public double commission;
    public double blocked;
    public double profit;
    public double equity;
    public double margin;
    public double marginFree;
    public double marginLevel;
    public double marginInitial;
    public double marginMaintenance;
    public double assets;
    public double liabilities;
    public double collateral;
    public int digits;
    public boolean hasMarginCall;
}
