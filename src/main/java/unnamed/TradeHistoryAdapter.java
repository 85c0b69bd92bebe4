/*
 * Feeds trade-history orders from the terminal trade object into the base records adapter. Records
 * are fetched by index on demand, and refreshOrders pushes the current order count so the base
 * class knows how many rows exist. With no trade object, every lookup yields null and refresh does
 * nothing.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.ui.history.widgets.OrderRecordView;

public class TradeHistoryAdapter extends HistoryRecordsAdapter<TradeOrder> {

    public TradeHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public long getRecordId(int i) {
        TradeOrder order = getRecord(i);
        // A missing record, for example before a trade object is attached, gets the id -1.
        return order != null ? order.order : -1;
    }

    @Override
    protected View createItemView() {
        return new OrderRecordView(context);
    }

    @Override
    protected View createPlaceholderView() {
        return new HistoryOrderView(context);
    }

    @Override
    protected TradeOrder getRecord(int i) {
        // The field is read once into a local, so the null check and the call use the same
        // reference.
        TerminalTrade trade = this.trade;
        return trade != null ? trade.tradeHistoryOrderAt(i) : null;
    }

    public void refreshOrders() {
        TerminalTrade trade = this.trade;
        if (trade == null)
            return;
        updateCount(trade.tradeHistoryOrdersCount());
    }
}
