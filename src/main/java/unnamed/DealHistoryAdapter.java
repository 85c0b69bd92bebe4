/*
 * Specialises HistoryRecordsAdapter for deals: rows come from the trade object's deal history by
 * index, drawn with DealRecordView.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import net.syronix.metatrader5.types.TradeDeal;
import net.syronix.metatrader5.ui.history.widgets.DealRecordView;

/**
 * The deals tab's rows.
 */
public class DealHistoryAdapter extends HistoryRecordsAdapter<TradeDeal> {

    public DealHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public long getRecordId(int i) {
        TradeDeal deal = getRecord(i);
        // -1 marks an index with no deal, including when trade is null.
        return deal != null ? deal.deal : -1;
    }

    @Override
    protected View createItemView() {
        return new DealRecordView(context);
    }

    @Override
    protected View createPlaceholderView() {
        return new HistoryOrderView(context);
    }

    @Override
    protected TradeDeal getRecord(int i) {
        // A null trade makes every index empty rather than failing.
        return trade != null ? trade.tradeHistoryDealAt(i) : null;
    }
}
