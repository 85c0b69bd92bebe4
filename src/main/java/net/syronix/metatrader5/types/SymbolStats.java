/*
 * Plain holder whose public fields native code writes directly, so one instance can be refilled
 * again and again; isForex is its only logic and reads just the calculation mode.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

/**
 * A symbol's market statistics; the native core fills it in place (symbolsStats). directionUp
 * and directionDown are bit masks of the values that last went up or down.
 */
@Keep
public class SymbolStats {
    /**
     * Compared in isForex with SymbolInfo.TRADE_MODE_FOREX and TRADE_MODE_FOREX_NO_LEVERAGE.
     */
    public int tradeCalcMode;
    public double tickSize;
    public double tickValue;
    public double faceValue;
    public double accruedInterest;
    public double marginInitial;
    public double marginMaintenance;
    public double priceMin;
    public double priceMax;
    public double priceSettle;
    public double bidLast;
    public double bidHigh;
    public double bidLow;
    public double askLast;
    public double askHigh;
    public double askLow;
    public double lastLast;
    public double lastHigh;
    public double lastLow;
    public double priceChange;
    public long volume;
    public long volumeHigh;
    public long volumeLow;
    public long deals;
    public long dealsVolume;
    public double turnOver;
    public long interest;
    public long buyOrders;
    public long buyVolume;
    public long sellOrders;
    public long sellVolume;
    public double priceOpen;
    public double priceClose;
    public double priceAverage;
    public double priceVolatility;
    public double priceTheo;
    public double priceGreeksDelta;
    public double priceGreeksTheta;
    public double priceGreeksGamma;
    public double priceGreeksVega;
    public double priceGreeksRho;
    public double priceGreeksOmega;
    public double priceSensitivity;
    public long directionUp;
    public long directionDown;

    public boolean isForex() {
        // True for both forex modes, with or without leverage, and false for every other mode. An
        // instance never filled keeps 0, which counts as forex only if one of those constants is
        // 0.
        return tradeCalcMode == SymbolInfo.TRADE_MODE_FOREX || tradeCalcMode == SymbolInfo.TRADE_MODE_FOREX_NO_LEVERAGE;
    }
}
