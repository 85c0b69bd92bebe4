/*
 * Configures a ten-column trade table row: a column order, a weight per column, a title string per
 * column, two measure values and an alignment.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5.ui.trade.widgets.TradeTableRowView;
import net.syronix.metatrader5np.R;

public class TradeRowAdapter extends TradeTableRowView.TradeRowConfig {
    /**
     * COLUMN_WEIGHTS, columnTitleIds and this array all have ten entries. getColumnCount reads the
     * weights, so they must stay the same length.
     */
    private static final int[] COLUMN_ORDER = {2, 1, 5, 3, 4, 6, 7, 8, 16, 13};
    private static final float[] COLUMN_WEIGHTS = {1.5f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.5f, 1.0f};
    private final int[] columnTitleIds = {R.string.time,
            R.string.order,
            R.string.symbol,
            R.string.type,
            R.string.volume_trade,
            R.string.price_trade,
            R.string.sl_trade,
            R.string.tp_trade,
            R.string.time,
            R.string.state_trade,
    };
    private final Context context;

    public TradeRowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int[] getColumnOrder() {
        return COLUMN_ORDER;
    }

    @Override
    public int getColumnCount() {
        return COLUMN_WEIGHTS.length;
    }

    @Override
    public void measureColumn(int index, int[] result) {
        // result must hold at least two slots. Column 0 gets 20 and 16, columns 1 and 2 get 16 and
        // 0, and every other column gets 0 and 16.
        if (index == 0) {
            result[0] = 20;
            result[1] = 16;
        } else if (index == 1 || index == 2) {
            result[0] = 16;
            result[1] = 0;
        } else {
            result[0] = 0;
            result[1] = 16;
        }
    }

    @Override
    public String getColumnTitle(int index) {
        return this.context.getResources().getString(this.columnTitleIds[index]);
    }

    @Override
    public int getColumnAlignment(int index) {
        // Columns 1 and 2 return 3, and every other column returns 5.
        return index == 1 || index == 2 ? 3 : 5;
    }

    @Override
    public float getColumnWeight(int index) {
        return COLUMN_WEIGHTS[index];
    }
}
