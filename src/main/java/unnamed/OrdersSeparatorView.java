/*
 * Specialises PositionsSeparatorView's bind so the row shows the account's assets.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5.types.TradeInfoRecord;

/**
 * The wide trade table's row after the assets, before the orders: the account's assets and
 * liabilities.
 */
public class OrdersSeparatorView extends PositionsSeparatorView {
    public OrdersSeparatorView(Context context) {
        super(context);
    }

    /**
     * Only setAssets is applied to the record; the base class's bind is not called.
     */
    @Override
    protected void bind(TradeInfoRecord record) {
        setAssets(record);
    }
}
