/*
 * Describes a four-row editor for an indicator's graph: a line-width spinner in row 0, a type-0
 * row in row 1, and two colour rows labelled up and down. Every read or write works on the first
 * GraphInfo in indicatorInfo.graph and returns a default or does nothing when that list is null or
 * empty.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5.types.IndicatorInfo;
import net.syronix.metatrader5np.R;

public class GraphSettings extends GraphSettingsBase {
    private final IndicatorInfo.GraphInfo graphInfo = new IndicatorInfo.GraphInfo();

    public GraphSettings(Context context) {
        super(context);
    }

    /**
     * The spinner position is width minus one, so width 1 selects position 0. Any row but 0 gives
     * 0.
     */
    public int getSelection(int i, IndicatorInfo indicatorInfo) {
        List<IndicatorInfo.GraphInfo> list;
        if (i != 0 || (list = indicatorInfo.graph) == null || list.isEmpty()) {
            return 0;
        }
        return indicatorInfo.graph.get(0).width - 1;
    }

    public int getTitleId(int i) {
        return R.string.line_width;
    }

    public void setGraph(int i, IndicatorInfo indicatorInfo, IndicatorInfo.GraphInfo colorSource) {
        List<IndicatorInfo.GraphInfo> list = indicatorInfo.graph;
        if (list != null && list.size() != 0) {
            indicatorInfo.graph.get(0).colors[i - 3] = colorSource.colors[0];
        }
    }

    /**
     * Reverses getSelection: spinner position 2 stores width 3. Rows other than 0 go to the base
     * class.
     */
    public void setValue(int i, Object obj, IndicatorInfo indicatorInfo) {
        List<IndicatorInfo.GraphInfo> list;
        if (i != 0) {
            super.setValue(i, obj, indicatorInfo);
        } else if (!((list = indicatorInfo.graph) == null || list.size() == 0)) {
            indicatorInfo.graph.get(0).width = ((Integer) obj).intValue() + 1;
        }
    }

    /**
     * Copies the first graph into the single reused graphInfo field, so each call overwrites the
     * object returned by the last one. The row's colour is then moved into slot 0 for the editor.
     */
    public IndicatorInfo.GraphInfo getGraph(int i, IndicatorInfo indicatorInfo) {
        List<IndicatorInfo.GraphInfo> list = indicatorInfo.graph;
        if (list == null || list.size() == 0) {
            return null;
        }
        this.graphInfo.copy(indicatorInfo.graph.get(0));
        IndicatorInfo.GraphInfo result = this.graphInfo;
        result.colors[0] = result.colors[i - 3];
        return result;
    }

    public int getCount() {
        return 4;
    }

    /**
     * Row 0 gives 5, row 1 gives 0, and rows 2 and 3 give 8.
     */
    public int getType(int i) {
        if (i == 0) {
            return 5;
        }
        if (i != 1) {
            return 8;
        }
        return 0;
    }

    public MetaTraderSpinner.ItemAdapter<?> getSpinnerAdapter(int i) {
        if (i == 0) {
            return getLineWidthAdapter();
        }
        return null;
    }

    public String getLabel(Context context, int i) {
        if (i == 2) {
            return context.getString(R.string.value_up);
        }
        if (i != 3) {
            return null;
        }
        return context.getString(R.string.value_down);
    }

    public int getGraphCount(IndicatorInfo indicatorInfo) {
        return -1;
    }
}
