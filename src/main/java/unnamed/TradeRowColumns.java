/*
 * Column setup for a 14-column trade table row. For each column it looks up by position a header
 * string, a weight, a source index, a type and two padding values. Columns 8 and 9 are hidden
 * unless DeviceUtils.isLandscape is true.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5.ui.trade.widgets.TradeTableRowView;
import net.syronix.metatrader5np.R;

public class TradeRowColumns extends TradeTableRowView.TradeRowConfig {
    public final static int[] columnIndices = new int[]{2, 1, 3, 4, 5, 6, 0, 0, 16, 9, 10, 11, 12, 13};
    private final static float[] columnWeights = new float[]{1.5f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1.5f, 1f, 1f, 1f, 1f, 1f};
    private final Context context;
    private final int[] headerLabels = new int[]{R.string.time, R.string.ticket, R.string.type, R.string.volume_trade, R.string.symbol, R.string.price_trade, R.string.sl_trade, R.string.tp_trade, R.string.time, R.string.price_trade, R.string.commission_trade, R.string.commission_fee_tab, R.string.swap_trade, R.string.profit_trade};

    public TradeRowColumns(Context appContext) {
        this.context = appContext;
    }

    @Override
    public int[] getColumnIndices() {
        return columnIndices;
    }

    @Override
    public int getColumnCount() {
        return columnWeights.length;
    }

    /**
     * Writes two padding values for each column: column 0 gets 20 and 16, columns 1 to 3 get 16
     * and 0, and all others get 0 and 16.
     */
    @Override
    public void fillColumnPadding(int columnIndex, int[] paddingValues) {
        if (columnIndex == 0) {
            paddingValues[0] = 20;
            paddingValues[1] = 16;
        } else if (columnIndex == 1 || columnIndex == 2 || columnIndex == 3) {
            paddingValues[0] = 16;
            paddingValues[1] = 0;
        } else {
            paddingValues[0] = 0;
            paddingValues[1] = 16;
        }
    }

    @Override
    public String getHeaderText(int columnIndex) {
        return this.context.getResources().getString(this.headerLabels[columnIndex]);
    }

    @Override
    public int getColumnType(int columnIndex) {
        // Columns 1 to 3 share type 3 and every other column is type 5; the type column at index 2
        // returns 3.
        return (columnIndex == 1 || columnIndex == 2 || columnIndex == 3 ? 3 : 5);
    }

    @Override
    public boolean isColumnVisible(int columnIndex) {
        // Outside landscape, columns 8 and 9, which carry the second time and price headers, are
        // hidden; in landscape every column is shown.
        return DeviceUtils.isLandscape(this.context) || (columnIndex != 8 && columnIndex != 9);
    }

    @Override
    public float getColumnWeight(int columnIndex) {
        return columnWeights[columnIndex];
    }
}
