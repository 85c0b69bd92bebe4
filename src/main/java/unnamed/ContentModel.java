/*
 * Observable view model for one quote row: setRecord stores the record, asks the terminal for that
 * symbol's combined profit and reduces it to one of four states, then notifies all bound
 * properties at once. The SelectedInfo buffer is reused and overwritten by each query.
 */
package unnamed;

import androidx.databinding.BaseObservable;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.SelectedInfo;
import net.syronix.metatrader5.types.SelectedRecord;

/**
 * What the extended quote row (record_symbol_ext) shows of one symbol: its record and the
 * profit of its positions. Each change is announced to the row's binding, which redraws.
 */
public class ContentModel extends BaseObservable {
    /** profitState: no positions or orders, profit, loss, neither. */
    public static final int PROFIT_NONE = 0;
    public static final int PROFIT_UP = 1;
    public static final int PROFIT_DOWN = 2;
    public static final int PROFIT_ZERO = 3;

    private final SelectedInfo info = new SelectedInfo();
    private SelectedRecord record;
    private int profitState = PROFIT_NONE;

    public SelectedRecord getRecord() {
        return record;
    }

    public int getProfitState() {
        return profitState;
    }

    /**
     * Takes the record's current prices and the symbol's profit from the terminal.
     */
    public void setRecord(SelectedRecord record) {
        this.record = record;
        final Terminal terminal = Terminal.peekInstance();
        // Reset first, so a missing terminal, a null record, a failed query or stale data (actual
        // false) leaves PROFIT_NONE rather than the previous symbol's state.
        profitState = PROFIT_NONE;
        if (record != null && terminal != null && terminal.tradeGetProfit(info, record.symbol)
                && info.actual && (info.positions > 0 || info.pending > 0))
            profitState = info.profit > 0 ? PROFIT_UP : info.profit < 0 ? PROFIT_DOWN : PROFIT_ZERO;
        notifyChange();
    }
}
