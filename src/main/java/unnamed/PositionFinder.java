/*
 * Looks up an open position by symbol: it copies the terminal's positions into a list and returns
 * the first whose symbol matches.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.TradePosition;

/**
 * The open position on a symbol, which a new order in FIFO mode closes first.
 */
public class PositionFinder {
    /**
     * The first (oldest) open position on the symbol, or null when there is none.
     */
    public static TradePosition findPosition(TerminalTrade trade, String symbol) {
        List<TradePosition> positions = new ArrayList<>();
        // A null terminal, a null symbol or a failed read of the positions gives null, as does a
        // symbol with no position.
        if (trade == null || symbol == null || !trade.tradePositionsGet(positions))
            return null;
        for (TradePosition position : positions)
            if (symbol.equals(position.symbol))
                return position;
        return null;
    }
}
