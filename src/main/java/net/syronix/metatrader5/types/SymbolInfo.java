/*
 * Describes one trading symbol through final fields, together with the code tables used to read
 * them. The private constructor fills every field exactly as passed. The is… predicates test
 * tradeMode, tradeCalcMode, permissionFlags and tradeOrderFlags against the constants. The get…
 * methods turn the same codes into ResourceIds4 ids or, given a Context, into display strings.
 * getVolumeWrapper is a static helper that scales a volume to at least 100000000 and counts the
 * decimal digits that took; getVolumeDigits applies it to volumeStep.
 */
package net.syronix.metatrader5.types;

import android.content.Context;

import net.syronix.tools.Keep;

import unnamed.ResourceIds4;

@Keep
public class SymbolInfo {
    /**
     * Values of tradeMode. getTradeMode gives each one a label, and isClientTradeEnabled treats
     * every value except TRADE_DISABLED as tradable.
     */
    public static final int TRADE_DISABLED      = 0;
    public static final int TRADE_LONGONLY      = 1;
    public static final int TRADE_SHORTONLY     = 2;
    public static final int TRADE_CLOSEONLY     = 3;
    public static final int TRADE_FULL          = 4;

    /**
     * Values of swapMode; no method in this class reads swapMode, so these are only stored.
     */
    public static final int SWAP_DISABLED       = 0;
    public static final int SWAP_BY_POINTS      = 1;
    public static final int SWAP_BY_SYMBOL_CURRENCY = 2;
    public static final int SWAP_BY_MARGIN_CURRENCY = 3;
    public static final int SWAP_BY_GROUP_CURRENCY = 4;
    public static final int SWAP_BY_INTEREST_CURRENT = 5;
    public static final int SWAP_BY_INTEREST_OPEN = 6;
    public static final int SWAP_REOPEN_BY_CLOSE_PRICE = 7;
    public static final int SWAP_REOPEN_BY_BID  = 8;

    /**
     * Values of tradeGtcMode. getGTCMode turns them into text, and any other value gets the
     * unsupported label.
     */
    public static final int ORDERS_GTC          = 0;  // Good Till Cancelled
    public static final int ORDERS_DAILY        = 1;
    public static final int ORDERS_DAILY_NO_STOPS = 2;

    /**
     * Values of tradeOptionMode. getOptionMode and getOptionType switch on the literals 0 to 3,
     * not on these names, so renumbering these would not update those methods.
     */
    public static final int OPTION_MODE_EUROPEAN_CALL = 0;
    public static final int OPTION_MODE_EUROPEAN_PUT  = 1;
    public static final int OPTION_MODE_AMERICAN_CALL = 2;
    public static final int OPTION_MODE_AMERICAN_PUT  = 3;

    /**
     * Values of tradeExecMode, which getExecution turns into text.
     */
    public static final int EXECUTION_REQUEST   = 0;    // Execution by request
    public static final int EXECUTION_INSTANT   = 1;    // Instant execution
    public static final int EXECUTION_MARKET    = 2;    // Market execution
    public static final int EXECUTION_EXCHANGE  = 3;    // Exchange execution

    /**
     * Values of tradeCalcMode. Plain modes use 0 to 5, exchange modes start at 0x20, and the
     * collateral mode is 0x40.
     */
    public static final int TRADE_MODE_FOREX            = 0;                            // forex
    public static final int TRADE_MODE_FUTURES          = 1;                            // futures
    public static final int TRADE_MODE_CFD              = 2;                            // CFD
    public static final int TRADE_MODE_CFDINDEX         = 3;                            // CFD indices
    public static final int TRADE_MODE_CFDLEVERAGE      = 4;                            // CFD with leverage
    public static final int TRADE_MODE_FOREX_NO_LEVERAGE = 5;                            // forex without leverage
    public static final int TRADE_MODE_EXCH_STOCKS      = 0x20;                         // exchange stocks
    public static final int TRADE_MODE_EXCH_FUTURES     = 0x21;                         // exchange futures
    /**
     * Derived as 0x21 + 1 = 0x22, between the exchange futures and exchange options codes. Each
     * code must stay distinct because getCalcMode and isFuture compare against them.
     */
    public static final int TRADE_MODE_EXCH_FUTURES_FORTS = TRADE_MODE_EXCH_FUTURES+1;  // FORTS
    public static final int TRADE_MODE_EXCH_OPTIONS     = 0x23;                         // exchange options
    public static final int TRADE_MODE_EXCH_OPTIONS_MARGIN = 0x24;                      // exchange options with margin
    public static final int TRADE_MODE_EXCH_BONDS       = 0x25;                         // exchange bonds
    public static final int TRADE_MODE_EXCH_STOCKS_MOEX = 0x26;                         // exchange stocks
    public static final int TRADE_MODE_EXCH_BONDS_MOEX  = 0x27;                         // exchange bonds
    public static final int TRADE_MODE_SERV_COLLATERAL  = 0x40;                         // collateral-symbol

    /// Order fill type: Fill or Kill.
    public static final int FILL_FLAGS_FOK      = 0x01;
    /// Order fill type: Immediate or Cancel.
    public static final int FILL_FLAGS_IOC      = 0x02;

    /**
     * Single-bit masks, so tradeOrderFlags can allow several order types at once.
     */
    public static final int ORDER_FLAGS_NONE        = 0x00;
    public static final int ORDER_FLAGS_MARKET      = 0x01;
    public static final int ORDER_FLAGS_LIMIT       = 0x02;
    public static final int ORDER_FLAGS_STOP        = 0x04;
    public static final int ORDER_FLAGS_STOP_LIMIT  = 0x08;
    public static final int ORDER_FLAGS_SL          = 0x10;
    public static final int ORDER_FLAGS_TP          = 0x20;
    public static final int ORDER_FLAGS_CLOSEBY     = 0x40;
    /**
     * 0x01|0x02|0x04|0x08|0x10|0x20|0x40 = 0x7F. getOrders compares against it for exact equality,
     * so a value with any extra bit set is not treated as "all".
     */
    public static final int ORDER_FLAGS_ALL         = ORDER_FLAGS_MARKET|ORDER_FLAGS_LIMIT|
            ORDER_FLAGS_STOP|ORDER_FLAGS_STOP_LIMIT|ORDER_FLAGS_SL|ORDER_FLAGS_TP|ORDER_FLAGS_CLOSEBY;

    /**
     * Single-bit masks for tradeTimeFlags. TIME_FLAGS_ALL is 0x1|0x2|0x4|0x8 = 0xF, which
     * getExpiration checks by exact equality.
     */
    public static final int TIME_FLAGS_NONE         = 0;
    public static final int TIME_FLAGS_GTC          = 0x1;
    public static final int TIME_FLAGS_DAY          = 0x2;
    public static final int TIME_FLAGS_SPECIFIED    = 0x4;
    public static final int TIME_FLAGS_SPECIFIED_DAY= 0x8;
    public static final int TIME_FLAGS_ALL          = TIME_FLAGS_GTC|TIME_FLAGS_DAY|
            TIME_FLAGS_SPECIFIED|TIME_FLAGS_SPECIFIED_DAY;

    /**
     * Bits of marginFlags; no method in this class tests them.
     */
    public static final int MARGIN_FLAGS_NONE           = 0;
    public static final int MARGIN_FLAGS_CHECK_PROCESS  = 0x01;
    public static final int MARGIN_FLAGS_CHECK_SLTP     = 0x02;
    public static final int MARGIN_FLAGS_HEDGE_LARGE_LEG= 0x04;

    /**
     * PERMISSION_BOOK is the only bit isBookEnabled tests in permissionFlags.
     */
    public static final int PERMISSION_NONE             = 0;        // No access
    public static final int PERMISSION_BOOK             = 0x01;     // Access to order book

    public static final short DIGITS_VOLA = 3;
    public static final int MAX_DIGITS = 8;

    public final long      id;            // symbol id
    public final String    symbol;        // symbol name
    private final String   path;
    public final String    isin;            // ISIN code
    public final String    category;
    public final String    exchange;        // exchange name
    public final String    description;    // symbol description
    public final String    basis;
    public final int       sector;
    public final int       industry;
    public final String    country;

    public final int       bookDepth;
    public final String    page;
    public final int       tradeSpread;
    public final int       spreadDiff;

    public final int       digits;
    public final int       tradeOptionMode;    // option mode (OPTION_MODE_...)
    public final int       tradeStopsLevel;
    public final double    tradeContractSize;

    private final String   currencyBase;
    public final String    currencyMargin;
    public final String    currencyProfit;
    public final int       currencyBaseDigits;
    public final int       tradeCalcMode;    // calculation mode (TRADE_MODE_...)

    public final double    tradeTickSize;
    public final double    tradeTickValue;
    public final int       tradeInstantTimeout;
    public final double    marginInitial;        // Initial margin
    public final double    marginMaintenance;    // Maintenance margin
    public final double    marginLiquidity;        // Liquidity margin
    public final double    marginHedged;        // Hedged margin
    public final int       marginFlags;        // Margin flags (MARGIN_FLAGS_...)
    public final int       tradeMode;        // Trade mode (TRADE_...)
    public final int       tradeGtcMode;        // GTC mode (ORDERS_...)

    /**
     * Volumes are held as long integers. volumeStep is the one getVolumeDigits reads to find the
     * display precision.
     */
    public final long      volumeMin;
    public final long      volumeMax;
    public final long      volumeStep;            // Volume change step
    public final long      volumeLimit;

    public final int           swapMode;            // Swap mode (SWAP_...)
    public final double           swapLong;            // Long swap
    public final double           swapShort;            // Short swap
    public final int           swapYearsDays;
    public final int           swapFlags;
    /**
     * final fixes only the reference. The constructor stores the caller's array as is, so its
     * elements can still change through either reference.
     */
    public final double           swapRates[];

    public final long              timeStart;
    public final long              timeExpiration;
    public final double            tradeFaceValue;
    public final double            tradeAccruedInterest;        // Accrued interest
    public final String            swapCurrency;
    public final int               tradeExecMode;            // Execution mode (EXECUTION_...)
    public final int               tradeFillFlags;            // Filling flags (FILL_FLAGS_...)
    public final int               tradeTimeFlags;            // Expiration flags (TIME_FLAGS_...)
    public final long              instantValue;
    public final int               tradeOrderFlags;            // Order modes allowed (ORDER_FLAGS_...)
    public final int               permissionFlags;    // symbol permissions (PERMISSION_...)
    /**
     * Like swapRates, these arrays are kept by reference, not copied.
     */
    public final String            quotesSessions[];        // Quote sessions
    public final String            tradeSessions[];        // Trade sessions
    public final double   marginRatesInitial[];
    public final double   marginRatesMaintenance[];
    public final double   tradePriceStrike;                       // Strike price
    public final int      ticksSubsDelay;
    public final int      subsLevel;

    //+------------------------------------------------------------------+
    //| Get volume wrapper by volume value                               |
    //+------------------------------------------------------------------+    
    public static VolumeWrapper getVolumeWrapper(long volume) {
        // Multiplies value by 10 until it reaches 100000000, counting the steps in digits and
        // building the same power of ten in multiplier. For 1000, the value passes 10^4, 10^5,
        // 10^6 and 10^7 and reaches 10^8 in five steps, giving digits 5, multiplier 100000 and
        // value 100000000.
        VolumeWrapper res = new VolumeWrapper();
        res.value   = volume;
        res.digits  = 0;
        // Zero or a negative volume cannot reach the target by multiplying, so it returns early
        // with 2 digits and multiplier 100, while value keeps the original input.
        if(res.value <= 0) {
            res.multiplier = 100;
            res.digits = 2;
            return res;
        }
        // The input here is between 1 and 99999999, so value stays below 1000000000 and the long
        // cannot overflow. A volume already at or above 100000000 skips the loop with digits 0.
        while(res.value < 100000000) {
            res.digits++;
            res.value *= 10;
            res.multiplier *= 10;
        }
        // Adjust to minimal "0.00"
        if(res.digits < 2)
        {
            // Raises 0 or 1 digits to 2, with multiplier 100, but leaves value as scaled. For
            // example, 10000000 loops once to digits 1 and multiplier 10, then ends as digits 2
            // and multiplier 100 with value still 100000000.
            res.multiplier = 100;
            res.digits = 2;
        }
        return res;
    }

    /**
     * Stores each argument unchanged, with no range or null checks. The parameter order differs
     * from the field order (swapCurrency comes right after swapMode here but is declared after
     * tradeAccruedInterest), so any caller passing arguments by position must follow this list.
     */
    @Keep
    private SymbolInfo(long id, String symbol, String path, String isin, String category, String exchange, String description,
                       String basis, int sector, int industry, String country, int bookDepth, String page,
                       int tradeSpread, int spreadDiff,
                       int digits, int tradeOptionMode, int tradeStopsLevel, double tradeContractSize,
                       String currencyBase, String currencyMargin, String currencyProfit, int currencyBaseDigits,
                       int tradeCalcMode, double tradeTickSize, double tradeTickValue, int tradeInstantTimeout,
                       double marginInitial, double marginMaintenance, double marginLiquidity, double marginHedged,
                       int marginFlags, int tradeMode, int tradeGtcMode,
                       long volumeMin, long volumeMax, long volumeStep, long volumeLimit,
                       int swapMode, String swapCurrency, double swapLong, double swapShort, int swapYearsDays, int swapFlags,
                       double[] swapRates, long timeStart, long timeExpiration, double tradeFaceValue,
                       double tradeAccruedInterest, int tradeExecMode, int tradeFillFlags,
                       int tradeTimeFlags, long instantValue, int tradeOrderFlags, int permissionFlags,
                       String[] quotesSessions, String[] tradeSessions, double[] marginRatesInitial,
                       double[] marginRatesMaintenance, double tradePriceStrike, int ticksSubsDelay, int subsLevel) {
        this.id = id;
        this.symbol = symbol;
        this.path = path;
        this.isin = isin;
        this.category = category;
        this.exchange = exchange;
        this.description = description;
        this.basis = basis;
        this.sector = sector;
        this.industry = industry;
        this.country = country;
        this.bookDepth = bookDepth;
        this.page = page;
        this.tradeSpread = tradeSpread;
        this.spreadDiff = spreadDiff;
        this.digits = digits;
        this.tradeOptionMode = tradeOptionMode;
        this.tradeStopsLevel = tradeStopsLevel;
        this.tradeContractSize = tradeContractSize;
        this.currencyBase = currencyBase;
        this.currencyMargin = currencyMargin;
        this.currencyProfit = currencyProfit;
        this.currencyBaseDigits = currencyBaseDigits;
        this.tradeCalcMode = tradeCalcMode;
        this.tradeTickSize = tradeTickSize;
        this.tradeTickValue = tradeTickValue;
        this.tradeInstantTimeout = tradeInstantTimeout;
        this.marginInitial = marginInitial;
        this.marginMaintenance = marginMaintenance;
        this.marginLiquidity = marginLiquidity;
        this.marginHedged = marginHedged;
        this.marginFlags = marginFlags;
        this.tradeMode = tradeMode;
        this.tradeGtcMode = tradeGtcMode;
        this.volumeMin = volumeMin;
        this.volumeMax = volumeMax;
        this.volumeStep = volumeStep;
        this.volumeLimit = volumeLimit;
        this.swapMode = swapMode;
        this.swapLong = swapLong;
        this.swapShort = swapShort;
        this.swapYearsDays = swapYearsDays;
        this.swapFlags = swapFlags;
        this.swapRates = swapRates;
        this.timeStart = timeStart;
        this.timeExpiration = timeExpiration;
        this.tradeFaceValue = tradeFaceValue;
        this.tradeAccruedInterest = tradeAccruedInterest;
        this.swapCurrency = swapCurrency;
        this.tradeExecMode = tradeExecMode;
        this.tradeFillFlags = tradeFillFlags;
        this.tradeTimeFlags = tradeTimeFlags;
        this.instantValue = instantValue;
        this.tradeOrderFlags = tradeOrderFlags;
        this.permissionFlags = permissionFlags;
        this.quotesSessions = quotesSessions;
        this.tradeSessions = tradeSessions;
        this.marginRatesInitial = marginRatesInitial;
        this.marginRatesMaintenance = marginRatesMaintenance;
        this.tradePriceStrike = tradePriceStrike;
        this.ticksSubsDelay = ticksSubsDelay;
        this.subsLevel = subsLevel;
    }

    /**
     * Mutable result of getVolumeWrapper. After that call, multiplier equals 10 to the power
     * digits, and value is the input times 10 for each loop step taken, or the raw input when it
     * was zero or negative.
     */
    public static class VolumeWrapper {
        public long value;
        public int digits;
        public long multiplier;
        /**
         * multiplier starts at 1 so that the loop's multiplications yield exactly 10 to the number
         * of steps.
         */
        public VolumeWrapper(){
            value       = 0;
            digits      = 0;
            multiplier  = 1;
        }
    }

    public boolean isClientTradeEnabled() {
        // Long-only, short-only and close-only modes all count as enabled. Only a disabled trade
        // mode or the collateral calc mode gives false.
        return tradeMode != TRADE_DISABLED && tradeCalcMode != TRADE_MODE_SERV_COLLATERAL;
    }

    public boolean isBookEnabled() {
        // Tests only the book bit; other bits in permissionFlags are ignored.
        return (permissionFlags & PERMISSION_BOOK) != 0;
    }

    public boolean isCollateral() {
        return tradeCalcMode == TRADE_MODE_SERV_COLLATERAL;
    }

    public boolean isForex() {
        return tradeCalcMode == TRADE_MODE_FOREX || tradeCalcMode == TRADE_MODE_FOREX_NO_LEVERAGE;
    }

    public boolean isFuture() {
        // Both the plain futures mode and the exchange futures modes count, including the FORTS
        // code 0x22.
        return tradeCalcMode == TRADE_MODE_FUTURES || tradeCalcMode == TRADE_MODE_EXCH_FUTURES ||
                tradeCalcMode == TRADE_MODE_EXCH_FUTURES_FORTS;
    }

    public boolean isOption() {
        return tradeCalcMode == TRADE_MODE_EXCH_OPTIONS || tradeCalcMode == TRADE_MODE_EXCH_OPTIONS_MARGIN;
    }

    public boolean isOrderEnabled(int type) {
        // True when any bit of type is allowed, so a combined mask such as LIMIT|STOP passes if
        // either one is allowed. A type of 0 always yields false.
        return (type & tradeOrderFlags) != 0;
    }

    public int getVolumeDigits() {
        // For example, volumeStep 1000000 scales twice to 100000000, giving 2 digits, and a step
        // of 1000 gives 5.
        return getVolumeWrapper(volumeStep).digits;
    }

    public int getCalcMode() {
        // Returns a resource id, not text. Any code without a case here maps to mode_unsupported.
        switch (tradeCalcMode) {
            case TRADE_MODE_FOREX:              return ResourceIds4.calc_mode_forex;
            case TRADE_MODE_FOREX_NO_LEVERAGE:  return ResourceIds4.calc_mode_forex_no_leverage;
            case TRADE_MODE_CFD:                return ResourceIds4.calc_mode_cfd;
            case TRADE_MODE_CFDINDEX:           return ResourceIds4.calc_mode_cfd_index;
            case TRADE_MODE_CFDLEVERAGE:        return ResourceIds4.calc_mode_cfd_leverage;
            case TRADE_MODE_FUTURES:            return ResourceIds4.calc_mode_futures;
            case TRADE_MODE_EXCH_STOCKS:        return ResourceIds4.calc_mode_exch_stocks;
            case TRADE_MODE_EXCH_FUTURES:       return ResourceIds4.calc_mode_exch_futures;
            case TRADE_MODE_EXCH_FUTURES_FORTS: return ResourceIds4.calc_mode_exch_futures_forts;
            case TRADE_MODE_EXCH_OPTIONS:       return ResourceIds4.calc_mode_exch_options;
            case TRADE_MODE_EXCH_OPTIONS_MARGIN:return ResourceIds4.calc_mode_exch_options_margin;
            case TRADE_MODE_EXCH_STOCKS_MOEX:   return ResourceIds4.calc_mode_exch_stocks_moex;
            case TRADE_MODE_EXCH_BONDS_MOEX:    return ResourceIds4.calc_mode_exch_bonds_moex;
            case TRADE_MODE_SERV_COLLATERAL:    return ResourceIds4.calc_mode_collateral;
            default: return ResourceIds4.mode_unsupported;
        }
    }

    public int getTradeMode() {
        // Maps tradeMode in the same style as getCalcMode; unlisted values give mode_unsupported.
        switch (this.tradeMode) {
            case TRADE_DISABLED:    return ResourceIds4.trade_disabled;
            case TRADE_LONGONLY:    return ResourceIds4.trade_long_only;
            case TRADE_SHORTONLY:   return ResourceIds4.trade_short_only;
            case TRADE_CLOSEONLY:   return ResourceIds4.trade_close_only;
            case TRADE_FULL:        return ResourceIds4.trade_full;
            default: return ResourceIds4.mode_unsupported;
        }
    }

    public int getOptionMode() {
        // Call and put of the same style share one label. Values outside 0 to 3 return 0 rather
        // than a ResourceIds4 id.
        switch (tradeOptionMode) {
            case 0 /*OPTION_MODE_EUROPEAN_CALL*/:   return ResourceIds4.option_mode_european;
            case 1 /*OPTION_MODE_EUROPEAN_PUT*/:    return ResourceIds4.option_mode_european;
            case 2 /*OPTION_MODE_AMERICAN_CALL*/:   return ResourceIds4.option_mode_american;
            case 3 /*OPTION_MODE_AMERICAN_PUT*/:    return ResourceIds4.option_mode_american;
        }
        return 0;
    }

    public int getOptionType() {
        // Reads the same field as getOptionMode but splits by call or put instead of by style;
        // unknown values also give 0.
        switch (tradeOptionMode) {
            case 0 /*OPTION_MODE_EUROPEAN_CALL*/:   return ResourceIds4.option_type_call;
            case 1 /*OPTION_MODE_EUROPEAN_PUT*/:    return ResourceIds4.option_type_put;
            case 2 /*OPTION_MODE_AMERICAN_CALL*/:   return ResourceIds4.option_type_call;
            case 3 /*OPTION_MODE_AMERICAN_PUT*/:    return ResourceIds4.option_type_put;
        }
        return 0;
    }

    public String getGTCMode(Context context) {
        // Unlike getCalcMode, this resolves the label through the Context and returns text.
        switch (tradeGtcMode) {
            case ORDERS_GTC:        return context.getString(ResourceIds4.gtc_mode_gtc);
            case ORDERS_DAILY:      return context.getString(ResourceIds4.gtc_mode_daily);
            case ORDERS_DAILY_NO_STOPS:return context.getString(ResourceIds4.gtc_mode_daily_no_stops);
            default: return context.getString(ResourceIds4.mode_unsupported);
        }
    }

    public String getExpiration(Context context) {
        // Pairs of flag bit and label id. The row order fixes the order in which labels appear in
        // the output.
        int flags[][] = {
                {TIME_FLAGS_GTC,            ResourceIds4.expiration_gtc},
                {TIME_FLAGS_DAY,            ResourceIds4.expiration_day},
                {TIME_FLAGS_SPECIFIED,      ResourceIds4.expiration_specified},
                {TIME_FLAGS_SPECIFIED_DAY,  ResourceIds4.expiration_specified_day}
        };
        // Exactly zero, or exactly all four bits, gets a single summary label instead of a list.
        if(tradeTimeFlags == TIME_FLAGS_NONE) {
            return context.getString(ResourceIds4.flags_none);
        }
        if(tradeTimeFlags == TIME_FLAGS_ALL) {
            return context.getString(ResourceIds4.flags_all);
        }

        StringBuilder result = new StringBuilder();
        // Joins the labels of the set bits with ", ", so 0x6 gives the day label then the
        // specified label. Bits outside the table are ignored: 0x10 alone returns an empty string,
        // and 0x1F lists all four labels.
        for(int ii=0; ii<flags.length; ii++) {
            if((tradeTimeFlags & flags[ii][0]) == 0) {
                continue;
            }
            if(result.length() > 0) {
                result.append(", ");
            }
            result.append(context.getString(flags[ii][1]));
        }
        return result.toString();
    }

    public String getOrders(Context context) {
        // The output follows this table's rows, from market first to close-by last.
        int flags[][] = {
                {ORDER_FLAGS_MARKET,        ResourceIds4.order_market},
                {ORDER_FLAGS_LIMIT,         ResourceIds4.order_limit},
                {ORDER_FLAGS_STOP,          ResourceIds4.order_stop},
                {ORDER_FLAGS_STOP_LIMIT,    ResourceIds4.order_stop_limit},
                {ORDER_FLAGS_SL,            ResourceIds4.order_sl},
                {ORDER_FLAGS_TP,            ResourceIds4.order_tp},
                {ORDER_FLAGS_CLOSEBY,       ResourceIds4.order_close_by}
        };

        // Exact matches of none or all return a summary label; only a partial mask is listed.
        if(tradeOrderFlags == ORDER_FLAGS_NONE) {
            return context.getString(ResourceIds4.flags_none);
        }
        if(tradeOrderFlags == ORDER_FLAGS_ALL) {
            return context.getString(ResourceIds4.flags_all);
        }

        StringBuilder result = new StringBuilder();
        // Joins labels as getExpiration does, so 0x03 gives the market label then the limit label.
        // Bits above 0x40 are skipped, so a value holding only such bits returns an empty string.
        for(int ii=0; ii<flags.length; ii++) {
            if((tradeOrderFlags & flags[ii][0]) == 0) {
                continue;
            }
            if(result.length() > 0) {
                result.append(", ");
            }
            result.append(context.getString(flags[ii][1]));
        }
        return result.toString();
    }

    public String getFillMode(Context context) {
        // 0 maps to "none" and each single flag to its own label. Any other value, including both
        // bits 0x03, reaches the final return and gets the FOK label.
        switch (tradeFillFlags) {
            case 0:                                     return context.getString(ResourceIds4.fill_mode_none);
            case FILL_FLAGS_FOK /*FOK*/:                return context.getString(ResourceIds4.fill_mode_fok);
            case FILL_FLAGS_IOC /*IOC*/:                return context.getString(ResourceIds4.fill_mode_ioc);
        }
        return context.getString(ResourceIds4.fill_mode_fok);
    }

    public String getExecution(Context context) {
        // Any code other than the four execution modes gives the unsupported label.
        switch (tradeExecMode) {
            case EXECUTION_REQUEST:     return context.getString(ResourceIds4.execution_request);   // Request
            case EXECUTION_INSTANT:     return context.getString(ResourceIds4.execution_instant);   // Instant
            case EXECUTION_MARKET:      return context.getString(ResourceIds4.execution_market);   // Market
            case EXECUTION_EXCHANGE:    return context.getString(ResourceIds4.execution_exchange);   // Exchange
            default: return context.getString(ResourceIds4.mode_unsupported);
        }
    }

    /**
     * path and currencyBase are private fields, readable only through these two getters.
     */
    public String getCurrencyBase() {
        return currencyBase;
    }
    public String getPath() {
        return path;
    }
}
