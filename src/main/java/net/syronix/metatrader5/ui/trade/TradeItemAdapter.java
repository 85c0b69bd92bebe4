package net.syronix.metatrader5.ui.trade;

import java.util.List;

import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;

public class TradeItemAdapter implements TradeItemSource {

    private final List<TradePosition> positions;
    private final List<TradePosition> assets;
    private final List<TradeOrder> orders;

    public TradeItemAdapter(List<TradePosition> positions, List<TradePosition> assets, List<TradeOrder> orders) {
        this.positions = positions;
        this.assets = assets;
        this.orders = orders;
    }

    /**
     * Positions are returned first, with no header slot. The positions separator row follows them
     * and holds no item, so the remainder past them is shifted down by one before assets are
     * checked. Past the assets, it is reduced by the asset count plus one before orders are
     * checked. Anything beyond gives null.
     */
    @Override
    public Object getItem(int position) {
        if (!positions.isEmpty()) {
            if (position < positions.size()) {
                return positions.get(position);
            }
        }
        position -= positions.size();
        position--;
        if (!assets.isEmpty()) {
            if (position >= 0 && position < assets.size()) {
                return assets.get(position);
            }
            if (!assets.isEmpty()) {
                position -= assets.size() + 1;
            }
        }
        if (!orders.isEmpty()) {
            if (position >= 0 && position < orders.size()) {
                return orders.get(position);
            }
        }
        return null;
    }
}
