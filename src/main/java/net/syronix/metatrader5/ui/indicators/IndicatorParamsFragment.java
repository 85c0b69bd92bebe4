/*
 * Screen that edits the parameters of one chart indicator and writes them back to the terminal
 * history. onViewCreated reads the target chart and indices from the arguments, loads the current
 * settings into the shared indicatorInfo once per arguments bundle, and builds list rows from an
 * IndicatorParamsAdapter chosen by indicator name. The Done menu item saves through saveIndicator
 * and returns to the indicators screen, while the reset button reloads the terminal defaults into
 * the same indicatorInfo. onResume and onPause pair the event subscription and the toolbar menu
 * provider so each is registered exactly once while the screen is visible.
 */
package net.syronix.metatrader5.ui.indicators;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalHistory;
import net.syronix.metatrader5.types.IndicatorInfo;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.AlligatorParams;
import unnamed.AlligatorSettings;
import unnamed.AccumulationDistributionParams;
import unnamed.AverageTrueRangeParams;
import unnamed.BearsPowerParams;
import unnamed.BollingerBandsParams;
import unnamed.BullsPowerParams;
import unnamed.ChartPeriods;
import unnamed.CommodityChannelIndexParams;
import unnamed.DeMarkerParams;
import unnamed.DirectionalMovementParams;
import unnamed.EnvelopesParams;
import unnamed.EventListener;
import unnamed.ForceIndexParams;
import unnamed.FractalsParams;
import unnamed.GraphIndicatorSettings;
import unnamed.GraphSettings;
import unnamed.GraphWidthSettings;
import unnamed.IchimokuParams;
import unnamed.IndicatorArgs;
import unnamed.IndicatorArguments;
import unnamed.IndicatorParamsAdapter;
import unnamed.IndicatorPropertyAdapter;
import unnamed.MacdParams;
import unnamed.MacdSettings;
import unnamed.MomentumParams;
import unnamed.MoneyFlowIndexParams;
import unnamed.MovingAverageParams;
import unnamed.NavigationController;
import unnamed.OnBalanceVolumeParams;
import unnamed.ParabolicSarParams;
import unnamed.RelativeStrengthIndexParams;
import unnamed.RelativeVigorIndexParams;
import unnamed.ReferralApi;
import unnamed.StochasticOscillatorParams;
import unnamed.ToolbarHelper;
import unnamed.VolumesParams;
import unnamed.WilliamsPercentRangeParams;

public class IndicatorParamsFragment extends HiltInjectedFragment {
    /**
     * Chart id from the arguments; together with groupIndex and itemIndex it selects which
     * terminal history call is made.
     */
    private int indicatorWindow = -1;
    /**
     * Both this and itemIndex must differ from -1 for the indicator to be treated as an existing
     * one addressed in place; otherwise the window-level calls are used.
     */
    private int groupIndex = -1;
    private int itemIndex = -1;
    /**
     * Single object filled by the terminal, edited by the adapter and written back on save;
     * because it lives in the fragment, edits survive the view being rebuilt.
     */
    private final IndicatorInfo indicatorInfo = new IndicatorInfo();
    /**
     * Null until the adapter reports periods through setPeriods; saveIndicator falls back to a
     * copy of the chart defaults.
     */
    private int[] periods;
    private IndicatorParamsAdapter paramsAdapter;
    /**
     * Set from outside through ParamsCallbackSetter; used to leave this screen when loading fails
     * or an update event arrives.
     */
    protected NavigationController paramsCallback;
    private Toolbar toolbar;

    /**
     * Only subscribed to topic 1022 between onResume and onPause. Any event on it hands this
     * fragment to paramsCallback.popBackStack, which leaves it.
     */
    private final EventListener updateListener = new EventListener() {
        @Override
        public void onEvent(int i, int i1, Object o) {
            paramsCallback.popBackStack(IndicatorParamsFragment.this);
        }
    };

    /**
     * Forwards toolbar menu callbacks to the fragment's own addMenuItems and
     * onOptionsItemSelected.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            return IndicatorParamsFragment.this.onOptionsItemSelected(menuItem);
        }

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            addMenuItems(menu, menuInflater);
        }
    };

    public IndicatorParamsFragment() {
        super(2);
    }

    /**
     * Does nothing when no terminal history instance exists.
     */
    private void saveIndicator() {
        final TerminalHistory history = Terminal.peekInstance();
        if (history == null)
            return;
        // The adapter saves its values before periods are attached and the info is sent to the
        // terminal.
        paramsAdapter.saveValues();
        if (periods == null) {
            // A copy is made so the shared defaults array is never stored in indicatorInfo.
            periods = new int[ChartPeriods.defaults.length];
            System.arraycopy(ChartPeriods.defaults, 0, periods, 0, periods.length);
        }
        indicatorInfo.periods = periods;
        // An indicator addressed by group and item is only updated in place
        if (groupIndex != -1 && itemIndex != -1) {
            history.historyIndicatorUpdate(indicatorWindow, groupIndex, itemIndex, indicatorInfo);
            return;
        }
        // For a new indicator a failed update removes the pending entry; on success the indicator
        // name is reported and the indicator is added to the chart window.
        if (!history.historyIndicatorUpdate(indicatorWindow, indicatorInfo)) {
            history.historyIndicatorDelete();
        } else {
            IndicatorArguments arguments = new IndicatorArguments(getArguments());
            ReferralApi.reportIndicator(arguments.getIndicatorName());
            history.historyIndicatorAdd(indicatorWindow, false);
        }
    }

    /**
     * Maps the exact, case-sensitive indicator name to its parameter source; an empty or
     * unrecognised name yields null, which makes onViewCreated leave the screen on a first load.
     */
    private IndicatorParamsAdapter.IndicatorParamsSource createParamsItem(String indicatorName) {
        if (TextUtils.isEmpty(indicatorName)) {
            return null;
        }
        FragmentActivity context = getActivity();
        if ("Moving Average".equals(indicatorName)) {
            return new MovingAverageParams(context);
        } else if ("Bollinger Bands".equals(indicatorName)) {
            return new BollingerBandsParams(context);
        } else if ("Average Directional Movement Index".equals(indicatorName)) {
            return new DirectionalMovementParams(context);
        } else if ("Envelopes".equals(indicatorName)) {
            return new EnvelopesParams(context);
        } else if ("Standard Deviation".equals(indicatorName)) {
            return new IndicatorPropertyAdapter(context);
        } else if ("Ichimoku Kinko Hyo".equals(indicatorName)) {
            return new IchimokuParams(context);
        } else if ("Average True Range".equals(indicatorName)) {
            return new AverageTrueRangeParams(context);
        } else if ("Bears Power".equals(indicatorName)) {
            return new BearsPowerParams(context);
        } else if ("Bulls Power".equals(indicatorName)) {
            return new BullsPowerParams(context);
        } else if ("Commodity Channel Index".equals(indicatorName)) {
            return new CommodityChannelIndexParams(context);
        } else if ("DeMarker".equals(indicatorName)) {
            return new DeMarkerParams(context);
        } else if ("Force Index".equals(indicatorName)) {
            return new ForceIndexParams(context);
        } else if ("Momentum".equals(indicatorName)) {
            return new MomentumParams(context);
        } else if ("Moving Average of Oscillator".equals(indicatorName)) {
            return new MacdSettings(context);
        } else if ("Relative Strength Index".equals(indicatorName)) {
            return new RelativeStrengthIndexParams(context);
        } else if ("Relative Vigor Index".equals(indicatorName)) {
            return new RelativeVigorIndexParams(context);
        } else if ("Williams' Percent Range".equals(indicatorName)) {
            return new WilliamsPercentRangeParams(context);
        } else if ("Accumulation/Distribution".equals(indicatorName)) {
            return new AccumulationDistributionParams(context);
        } else if ("Money Flow Index".equals(indicatorName)) {
            return new MoneyFlowIndexParams(context);
        } else if ("On Balance Volume".equals(indicatorName)) {
            return new OnBalanceVolumeParams(context);
        } else if ("Volumes".equals(indicatorName)) {
            return new VolumesParams(context);
        } else if ("Accelerator Oscillator".equals(indicatorName)) {
            return new GraphWidthSettings(context);
        } else if ("Awesome Oscillator".equals(indicatorName)) {
            return new GraphSettings(context);
        } else if ("Gator Oscillator".equals(indicatorName)) {
            return new AlligatorSettings(context);
        } else if ("Alligator".equals(indicatorName)) {
            return new AlligatorParams(context);
        } else if ("Market Facilitation Index".equals(indicatorName)) {
            return new GraphIndicatorSettings(context);
        } else if ("Parabolic SAR".equals(indicatorName)) {
            return new ParabolicSarParams(context);
        } else if ("Fractals".equals(indicatorName)) {
            return new FractalsParams(context);
        } else if ("MACD".equals(indicatorName)) {
            return new MacdParams(context);
        } else if ("Stochastic Oscillator".equals(indicatorName)) {
            return new StochasticOscillatorParams(context);
        }
        return null;
    }

    private void setPeriods(int[] periods) {
        this.periods = periods;
    }

    private void onResetClicked(View v) {
        resetToDefaults();
    }

    /**
     * Because of the &&, indicatorInfo is reloaded only after defaults were applied, and the views
     * are refreshed only when both calls succeed; with no history nothing changes.
     */
    private void resetToDefaults() {
        TerminalHistory history = Terminal.peekInstance();
        if (history == null)
            return;
        boolean updated = groupIndex != -1 && itemIndex != -1 ?
                history.historyIndicatorSettingsDefault(indicatorWindow, groupIndex, itemIndex) &&
                        history.historyIndicatorInfo(indicatorWindow, groupIndex, itemIndex, indicatorInfo)
                :
                history.historyIndicatorSettingsDefault(indicatorWindow) &&
                        history.historyIndicatorInfo(indicatorWindow, indicatorInfo);
        if (updated)
            paramsAdapter.updateViews();
    }

    /**
     * Passes name, window index, chart id and the current info to the levels screen, plus the
     * indicator index as an extra bundle entry.
     */
    private void navigateToLevels(@NonNull IndicatorInfo info) {
        IndicatorArguments indicatorArguments = new IndicatorArguments(getArguments());
        IndicatorArgs args = new IndicatorArgs(indicatorArguments.getIndicatorName(), indicatorArguments.getWindowIndex(),
                indicatorArguments.getChartId(), info);
        args.getBundle().putInt("INDICATOR_INDEX", indicatorArguments.getIndicatorIndex());
        NavHostFragment.findNavController(this)
                .navigate(R.id.nav_indicator_levels, args.toBundle());
    }

    @Override
    public void onResume() {
        super.onResume();
        IndicatorArguments arguments = new IndicatorArguments(getArguments());
        setTitle2(getString(R.string.params) + ": " + arguments.getIndicatorName());
        resetMainActivity();
        // Subscribed here and removed in onPause, so events reach this screen only while it is
        // resumed.
        Publisher.subscribe(1022, updateListener);
        if (toolbar != null) {
            // Added here and removed in onPause, so repeated resumes never register the provider
            // twice.
            toolbar.addMenuProvider(menuProvider);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (paramsAdapter != null) {
            // Saving on pause keeps edits in indicatorInfo when leaving, for example to the levels
            // screen; the rebuilt view then skips reloading because the arguments are marked
            // modified.
            paramsAdapter.saveValues();
        }
        Publisher.unsubscribe(1022, updateListener);
        if (toolbar != null) {
            toolbar.removeMenuProvider(menuProvider);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turning off view state saving keeps the system from restoring old field values over
        // those taken from indicatorInfo.
        view.setSaveEnabled(false);
        toolbar = ToolbarHelper.getToolbar(this);
        IndicatorArguments arguments = new IndicatorArguments(getArguments());
        groupIndex = arguments.getWindowIndex();
        indicatorWindow = arguments.getChartId();
        itemIndex = arguments.getIndicatorIndex();
        IndicatorParamsAdapter.IndicatorParamsSource paramsItem = createParamsItem(arguments.getIndicatorName());
        Bundle bundle = getArguments();
        // The indicator settings are loaded from the terminal only once per arguments bundle
        boolean isModified = bundle != null && bundle.getBoolean("modified", false);
        // The flag is written into the arguments bundle itself, so returning to this fragment
        // keeps the edited indicatorInfo instead of reloading it from the terminal.
        if (!isModified) {
            if (bundle != null) {
                bundle.putBoolean("modified", true);
            }
            TerminalHistory history = Terminal.peekInstance();
            if (history == null) {
                // Without a terminal history the screen stays empty: paramsAdapter remains null,
                // so onPause and Done skip saving.
                return;
            }
            boolean updated = groupIndex != -1 && itemIndex != -1 ?
                    history.historyIndicatorInfo(indicatorWindow, groupIndex, itemIndex, indicatorInfo)
                    :
                    history.historyIndicatorInfo(indicatorWindow, indicatorInfo);
            // A failed load or an unknown indicator name closes the screen at once.
            if (!updated || paramsItem == null) {
                paramsCallback.popBackStack(this);
                return;
            }
        }
        paramsAdapter = new IndicatorParamsAdapter(requireContext(), indicatorInfo, paramsItem, getParentFragmentManager());
        paramsAdapter.setListener(this::navigateToLevels);
        paramsAdapter.setPeriodsListener(this::setPeriods);
        ListView list = view.findViewById(R.id.params_list);
        // Every adapter row is added as a header view, so all rows are built up front and not
        // recycled.
        for (int i = 0; i < paramsAdapter.getCount(); i++)
            list.addHeaderView(paramsAdapter.getView(i, null, null));
        // An empty adapter is set only so the ListView has something to wrap and shows the header
        // rows; it adds no data rows.
        list.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1));
        Button button = view.findViewById(R.id.reset);
        if (button != null) {
            button.setOnClickListener(this::onResetClicked);
        }
        // A zero delay still runs the invalidation on a later pass of this thread's message loop,
        // after the header rows have been attached.
        new Handler().postDelayed(list::invalidateViews, 0);
    }


    @Override
    protected boolean updateOptionsMenu() {
        if (toolbar != null) {
            // Invalidating the toolbar menu makes menuProvider build its items again.
            toolbar.invalidateMenu();
        }
        return super.updateOptionsMenu();
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        // Only one item is added, the Done action, always shown in the toolbar with its text.
        MenuItem item = menu.add(0, R.id.menu_done, 0, R.string.button_done);
        if (item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_indicator_params,
                container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            if (paramsAdapter != null) {
                // Saving is skipped when loading never built the adapter; the screen is left
                // either way.
                saveIndicator();
            }
            // Pops back to the indicators destination and keeps it on the stack, since inclusive
            // is false.
            NavHostFragment.findNavController(this)
                    .popBackStack(R.id.nav_indicators, false);
        }
        return super.onOptionsItemSelected(item);
    }
}
