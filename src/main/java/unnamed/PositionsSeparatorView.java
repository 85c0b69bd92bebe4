/*
 * A table row that fills itself with the account's figures lazily, during measure. The first
 * measure with a terminal available reads the trade info into a new record and binds it; later
 * measures reuse it until release clears the flag.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.TradeInfoRecord;
import net.syronix.metatrader5.ui.trade.TradeInfoViewWide;

/**
 * The wide trade table's row after the positions: the account's figures (balance, equity,
 * margin ...), read from the terminal when the row is laid out. release() drops them, so the
 * next layout reads them again.
 */
public class PositionsSeparatorView extends TradeInfoViewWide {
    private boolean bound;

    public PositionsSeparatorView(Context context) {
        super(context, null);
        clearItems();
    }

    public void release() {
        bound = false;
        // requestLayout ensures a measure pass follows, and that pass rereads the figures.
        requestLayout();
    }

    protected void bind(TradeInfoRecord record) {
        setInfo(record);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (!bound) {
            final TerminalTrade trade = Terminal.peekInstance();
            final TradeInfoRecord record = new TradeInfoRecord();
            // If no terminal exists yet or the read fails, bound stays false and the next measure
            // tries again.
            if (trade != null && trade.tradeGetInfo(record)) {
                bind(record);
                bound = true;
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
