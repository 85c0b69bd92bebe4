/*
 * Lists the indicator names that the terminal's history reports and starts adding the one tapped.
 * onViewCreated fills names from historyIndicatorsGet and binds them to a ListView. A tap calls
 * historyIndicatorCreate with the chart and window from the arguments. On a non-negative result it
 * navigates to the parameters screen with the name, window and chart. Without a terminal the list
 * stays empty.
 */
package net.syronix.metatrader5.ui.indicators;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalHistory;
import net.syronix.metatrader5.types.IndicatorDescription;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;

import unnamed.IndicatorArguments;

/**
 * The indicators that can be added to a window of a chart (arguments "chart" and "window"). A tap
 * makes the terminal's pending indicator of that name and opens its parameters, where Done adds
 * it.
 */
public class IndicatorAddFragment extends BaseToolbarFragment {
    private final List<String> names = new ArrayList<>();

    public IndicatorAddFragment() {
        super(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_indicator_add, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Cleared because onViewCreated runs again whenever the view is recreated, and the new
        // adapter is built over this same list.
        names.clear();
        final TerminalHistory history = Terminal.peekInstance();
        final List<IndicatorDescription> indicators = new ArrayList<>();
        // Names are added only when a terminal exists and historyIndicatorsGet reports success.
        // Otherwise the list stays empty.
        if (history != null && history.historyIndicatorsGet(indicators))
            for (IndicatorDescription indicator : indicators)
                names.add(indicator.name);
        final ListView list = view.findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(view.getContext(), R.layout.record_text, R.id.content, names));
        // The position indexes names directly, because the adapter shows exactly that list in the
        // same order.
        list.setOnItemClickListener((parent, row, position, id) -> addIndicator(names.get(position)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so returning from the parameters screen shows this title again.
        setTitleRes(R.string.indicator_add_title);
        resetMainActivity();
    }

    private void addIndicator(String name) {
        final TerminalHistory history = Terminal.peekInstance();
        final Bundle args = getArguments();
        if (history == null || args == null)
            return;
        // A missing key gives -1, which is passed to the terminal as it is.
        final int chart = args.getInt("chart", -1);
        final int window = args.getInt("window", -1);
        // A negative result means the indicator was not created, so there is no navigation and the
        // list stays on screen.
        if (history.historyIndicatorCreate(chart, window, name) < 0)
            return;
        NavHostFragment.findNavController(this)
                .navigate(R.id.nav_indicator_params, new IndicatorArguments(name, window, chart).toBundle());
    }
}
