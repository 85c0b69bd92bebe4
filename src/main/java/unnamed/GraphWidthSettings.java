/*
 * Describes a four-property settings form for an indicator's first graph, with property 0 as a
 * line-width spinner and up/down labels for properties 2 and 3. getSelection and setValue
 * translate between the graph's 1-based width and the spinner's 0-based index. getGraph and
 * setGraph move one entry of the first graph's colors array through slot 0 of a shared scratch
 * GraphInfo. Methods that touch the graph return defaults or do nothing when the indicator has no
 * graph.
 */
package unnamed;

import android.content.Context;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5.types.IndicatorInfo;
import net.syronix.metatrader5np.R;

public class GraphWidthSettings extends GraphSettingsBase {
    /**
     * One scratch instance is reused by every getGraph call, so a returned GraphInfo is
     * overwritten by the next call and should not be held.
     */
    private final IndicatorInfo.GraphInfo graphInfo = new IndicatorInfo.GraphInfo();

    public GraphWidthSettings(Context context) {
        super(context);
    }

    @Override
    public int getGraphCount(IndicatorInfo indicatorInfo) {
        return -1;
    }

    @Override
    public int getSelection(int property, IndicatorInfo indicatorInfo) {
        if (property == 0 && indicatorInfo.graph != null && !indicatorInfo.graph.isEmpty()) {
            // Width 1 maps to spinner index 0, and width 3 maps to index 2; with no graph, index 0
            // is returned.
            return indicatorInfo.graph.get(0).width - 1;
        }
        return 0;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public int getType(int property) {
        // Property 0 has type 5, property 1 has type 0, and any other property has type 8.
        return property != 0 ? (property != 1 ? 8 : 0) : 5;
    }

    @Override
    public MetaTraderSpinner.ItemAdapter<?> getSpinnerAdapter(int property) {
        if (property == 0) {
            return getLineWidthAdapter();
        }
        return null;
    }

    @Override
    public int getTitleId(int property) {
        return R.string.line_width;
    }

    @Override
    public String getLabel(Context context, int property) {
        if (property == 2) {
            return context.getString(R.string.value_up);
        }
        if (property == 3) {
            return context.getString(R.string.value_down);
        }
        return null;
    }

    @Override
    public IndicatorInfo.GraphInfo getGraph(int property, IndicatorInfo indicatorInfo) {
        if (indicatorInfo.graph == null || indicatorInfo.graph.size() == 0) {
            return null;
        }

        // copy refills the scratch object from the first graph before slot 0 is overwritten; for
        // property 3 this reads colors[0], so the slot keeps its own value.
        graphInfo.copy(indicatorInfo.graph.get(0));
        graphInfo.colors[0] = graphInfo.colors[property - 3];
        return graphInfo;
    }

    @Override
    public void setGraph(int property, IndicatorInfo indicatorInfo, IndicatorInfo.GraphInfo graphInfo) {
        if (indicatorInfo.graph == null || indicatorInfo.graph.size() == 0) {
            return;
        }

        // Only the colour is written back, into the slot getGraph read; the other fields of the
        // passed GraphInfo are ignored.
        indicatorInfo.graph.get(0).colors[property - 3] = graphInfo.colors[0];
    }

    @Override
    public void setValue(int property, Object value, IndicatorInfo indicatorInfo) {
        if (property == 0) {
            if (indicatorInfo.graph == null || indicatorInfo.graph.size() == 0) {
                return;
            }

            // The value must be an Integer. Adding 1 restores the 1-based width that
            // getSelection shifted.
            indicatorInfo.graph.get(0).width = (Integer) value + 1;

            return;
        }

        // Properties other than width fall through to the base class handling.
        super.setValue(property, value, indicatorInfo);
    }
}
