package net.syronix.metatrader5.ui.selected;

import net.syronix.metatrader5.ui.NewOrderUseCase;

/**
 * The quotes screen (nav_quotes), the phone's first tab. Its list, menu and actions come with the
 * quotes area; until then it shows nothing.
 */
public class SelectedFragment extends HiltBaseFragment {
    NewOrderUseCase newOrderUseCase;

    /**
     * The host opens the chart of the symbol picked in the list.
     */
    public interface OnChartRequestListener {
        void onChartRequested(long symbolId);
    }
}
