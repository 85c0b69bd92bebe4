/*
 * Edits the levels list of an IndicatorInfo taken from the arguments, in place. Its changes are
 * not written to the terminal here. refreshLevels rebuilds one row per level each time anything
 * changes, and each row's text watchers write straight into that level object. Selection ids are
 * row positions: onActionModeClosed removes the selected positions, while setSelectionMode and
 * onSelectAll change the set and redraw. The reset button replaces the list with the terminal's
 * default levels. If the arguments carry no info, onResume closes the screen.
 */
package net.syronix.metatrader5.ui.indicators;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalHistory;
import net.syronix.metatrader5.types.IndicatorInfo;
import net.syronix.metatrader5.ui.common.BaseSelectionFragment;
import net.syronix.metatrader5np.R;

import unnamed.IndicatorArgs;
import unnamed.MenuIconProvider;
import unnamed.PeriodFormatter;

/**
 * The levels of the indicator the parameters screen edits: value and description of each, add,
 * delete (selection mode) and the terminal's default levels. The edits go into the parameters
 * screen's IndicatorInfo (the one in the arguments), which its Done writes to the terminal.
 */
public class IndicatorLevelsFragment extends BaseSelectionFragment implements View.OnClickListener {
    private IndicatorArgs args;
    private IndicatorInfo info;
    private ViewGroup levelsContainer;

    public IndicatorLevelsFragment() {
        super(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the objects layout. onViewCreated shows its levels tab and hides the properties
        // part.
        return inflater.inflate(R.layout.fragment_objects, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        args = new IndicatorArgs(getArguments());
        // May be null. onResume then closes the screen, and every handler below returns early on
        // null.
        info = args.getIndicatorInfo();
        levelsContainer = view.findViewById(R.id.levels);
        view.findViewById(R.id.tab_levels).setVisibility(View.VISIBLE);
        view.findViewById(R.id.properties).setVisibility(View.GONE);
        view.findViewById(R.id.reset).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (info == null) {
            navigationController.close(this);
            return;
        }
        setTitleRes(R.string.indicator_levels_title);
        resetMainActivity();
        refreshLevels();
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        // The add item goes in before the base class adds its own items.
        final MenuItem add = menu.add(0, R.id.menu_add_level, 0, R.string.menu_add);
        add.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        add.setIcon(new MenuIconProvider(getContext()).getIcon(R.drawable.ic_add));
        super.addMenuItems(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_add_level || info == null)
            return super.onOptionsItemSelected(item);
        // a new level looks like the first one
        final IndicatorInfo.LevelInfo first = info.levels.isEmpty() ? null : info.levels.get(0);
        // With no levels yet, the new level uses fixed default values. Otherwise it copies the
        // first level's colour, width and style. Its name is empty and its value is 0 in both
        // cases.
        info.levels.add(first == null ? new IndicatorInfo.LevelInfo("", 0, 0xFFC0C0C0, 1, 0)
                : new IndicatorInfo.LevelInfo("", 0, first.color, first.width, first.style));
        refreshLevels();
        return true;
    }

    /** The terminal's default levels replace the edited ones. */
    @Override
    public void onClick(View v) {
        final TerminalHistory history = Terminal.peekInstance();
        if (history == null || info == null)
            return;
        final int chart = args.getChartId();
        final int window = args.getWindowIndex();
        final int index = args.getIndicatorIndex();
        final IndicatorInfo defaults = new IndicatorInfo();
        // With both a window and an indicator index, the per-indicator calls are used; otherwise
        // the chart-level ones. The && means the info is read only after the defaults call
        // succeeds, and both must succeed.
        final boolean loaded = window != -1 && index != -1
                ? history.historyIndicatorLevelsDefault(chart, window, index)
                        && history.historyIndicatorInfo(chart, window, index, defaults)
                : history.historyIndicatorLevelsDefault(chart) && history.historyIndicatorInfo(chart, defaults);
        if (!loaded)
            return;
        // Replaced only after a successful load, so a failure leaves the edited levels untouched.
        info.levels.clear();
        info.levels.addAll(defaults.levels);
        refreshLevels();
    }

    @Override
    protected void onActionModeClosed() {
        // Removing from the end keeps the lower positions valid. For levels [a, b, c] with {0, 2}
        // selected, i = 2 removes c, b is kept, and i = 0 removes a, leaving [b].
        for (int i = info.levels.size() - 1; i >= 0; i--)
            if (selectedIds.contains((long) i))
                info.levels.remove(i);
        // Cleared because the ids are positions, which no longer match the rows after a removal.
        selectedIds.clear();
        refreshLevels();
    }

    /** True while some level is not selected, as in the other lists. */
    @Override
    protected boolean isAllSelected() {
        return info != null && selectedIds.size() != info.levels.size();
    }

    @Override
    protected void onSelectAll() {
        // While some level is unselected, positions 0..n-1 are all added; once all are selected,
        // the set is cleared. With 3 levels and {1} selected the set becomes {0, 1, 2}, and a
        // second call empties it.
        if (!isAllSelected())
            selectedIds.clear();
        else
            for (long i = 0; i < info.levels.size(); i++)
                selectedIds.add(i);
        refreshLevels();
    }

    @Override
    protected boolean setSelectionMode(boolean set) {
        // Acts only when the base class actually changed the mode. It then starts from an empty
        // selection and redraws so the checkboxes show or hide.
        if (!super.setSelectionMode(set))
            return false;
        selectedIds.clear();
        refreshLevels();
        return true;
    }

    private void refreshLevels() {
        if (levelsContainer == null || info == null)
            return;
        // Rows are rebuilt from scratch, so views and listeners never outlive the level list they
        // were built from.
        levelsContainer.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(levelsContainer.getContext());
        for (int i = 0; i < info.levels.size(); i++) {
            final IndicatorInfo.LevelInfo level = info.levels.get(i);
            final View row = inflater.inflate(R.layout.record_object_level_edit, levelsContainer, false);
            final EditText value = row.findViewById(R.id.level);
            // The text is set before the watcher is attached, so filling the field does not write
            // back into the level.
            value.setText(PeriodFormatter.format(level.level, 6, true));
            value.addTextChangedListener(new Watcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Empty text counts as 0. Unparsable text such as "-" keeps the last valid
                        // value, while "1." parses to 1.0.
                        level.level = s.length() == 0 ? 0 : Double.parseDouble(s.toString());
                    } catch (NumberFormatException ignored) {
                    }
                }
            });
            final EditText description = row.findViewById(R.id.description);
            description.setText(level.name);
            description.addTextChangedListener(new Watcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    level.name = s.toString();
                }
            });
            final CheckBox check = row.findViewById(R.id.check);
            // The row's position is its selection id, which is why ids go stale after any add or
            // remove.
            final long id = i;
            check.setVisibility(isSelectionMode() ? View.VISIBLE : View.GONE);
            // Checked before the listener is attached, so restoring the state does not toggle the
            // selection.
            check.setChecked(selectedIds.contains(id));
            check.setOnCheckedChangeListener((button, checked) -> toggleSelection(id));
            levelsContainer.addView(row);
        }
    }

    /**
     * Lets the watchers above override only afterTextChanged; the other two callbacks do nothing.
     */
    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
