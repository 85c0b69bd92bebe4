/*
 * Supplies the history base adapter with position rows: records are read by index from the trade
 * object, and each is shown in a position view.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import net.syronix.metatrader5.types.HistoryPosition;
import net.syronix.metatrader5.ui.history.widgets.PositionRecordView;

/**
 * The positions tab's rows.
 */
public class PositionHistoryAdapter extends HistoryRecordsAdapter<HistoryPosition> {

    public PositionHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public long getRecordId(int i) {
        HistoryPosition position = getRecord(i);
        // Gives -1 when no record exists at the index, for example when the trade object is null.
        return position != null ? position.id : -1;
    }

    @Override
    protected View createItemView() {
        return new PositionRecordView(context);
    }

    @Override
    protected View createPlaceholderView() {
        // The placeholder row uses the order view, not the position view.
        return new HistoryOrderView(context);
    }

    @Override
    protected HistoryPosition getRecord(int i) {
        return trade != null ? trade.tradeHistoryPositionAt(i) : null;
    }
}
