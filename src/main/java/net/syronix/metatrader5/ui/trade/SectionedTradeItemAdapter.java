/*
 * Maps a flat row index onto three sections: positions, assets and orders. Each non-empty section
 * takes one header row, whose text comes from the StringProvider, followed by its items. Empty
 * sections take no rows.
 */
package net.syronix.metatrader5.ui.trade;

import java.util.List;

import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5np.R;

class SectionedTradeItemAdapter implements TradeItemSource {

    private final StringProvider resources;
    private final List<TradePosition> positions;
    private final List<TradePosition> assets;
    private final List<TradeOrder> orders;

    public SectionedTradeItemAdapter(StringProvider context, List<TradePosition> positions, List<TradePosition> assets, List<TradeOrder> orders) {
        this.resources = context;
        this.positions = positions;
        this.assets = assets;
        this.orders = orders;
    }

    @Override
    public Object getItem(int position) {
        // Worked example with 2 positions, no assets and 3 orders. Index 0 is the positions header
        // and 1 to 2 are positions. Index 3 becomes 2, then 0 after subtracting the 2 positions,
        // and with the asset section skipped it is the orders header. Index 4 is orders[0], index
        // 6 is orders[2], and index 7 ends as null.
        if (position < 0) {
            return null;
        }
        if (!positions.isEmpty()) {
            if (position == 0) {
                return resources.getString(R.string.positions);
            }
            position--;
            if (position < positions.size()) {
                return positions.get(position);
            }
            position -= positions.size();
        }
        if (!assets.isEmpty()) {
            if (position == 0) {
                return resources.getString(R.string.assets);
            }
            position--;
            if (position < assets.size()) {
                return assets.get(position);
            }
            position -= assets.size();
        }
        if (!orders.isEmpty()) {
            if (position == 0) {
                return resources.getString(R.string.orders);
            }
            position--;
            if (position < orders.size()) {
                return orders.get(position);
            }
        }
        return null;
    }
}
