package unnamed;

/**
 * Eight units named for deposit money, symbol money, pips and percent.
 */
public enum PriceUnit {
    MONEY_DEPOSIT,
    MONEY_SYMBOL_BASE,
    MONEY_SYMBOL_PROFIT,
    MONEY_SYMBOL_MARGIN,
    PIPS,
    PERCENT,
    MONEY_SPECIFIED,
    PERCENT_PROFIT
}
