/*
 * Holds one symbol search result: id, names, path, a rank, a start and length pair, and the reason
 * it matched. The constructor converts an integer reason code through MatchReason.fromIndex, so
 * out-of-range codes become NONE.
 */
package net.syronix.metatrader5.types;

import net.syronix.tools.Keep;

@Keep
public class SymbolRecord {
    public final long id;
    public final String symbol;
    public final String description;
    public final String path;
    public final int rank;
    public final int start;
    public final int length;
    public final MatchReason reason;

    public enum MatchReason {
        NONE,
        BY_NAME,
        BY_DESCRIPTION,
        BY_CATEGORY,
        BY_EXCHANGE;

        static MatchReason fromIndex(int index) {
            // Accepts only 1 to 4, since values().length is 5. For example, 2 gives
            // BY_DESCRIPTION, while 0, negatives and 5 or more all give NONE.
            if(index > 0 && index < values().length)
                return values()[index];
            return NONE;
        }
    }

    @Keep
    private SymbolRecord(long id, String symbol, String description, String path, int rank, int start, int length, int reason) {
        this.id = id;
        this.symbol = symbol;
        this.description = description;
        this.path = path;
        this.rank = rank;
        this.start = start;
        this.length = length;
        // Stored already converted, so reason is never null.
        this.reason = MatchReason.fromIndex(reason);
    }

    @Override
    public String toString() {
        return symbol;
    }
}
