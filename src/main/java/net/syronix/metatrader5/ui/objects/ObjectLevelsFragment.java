/*
 * Edits the list of levels of one chart object: each level's numeric value and description, plus
 * one line color, width and style shared by all levels. onViewCreated reads the chart id and
 * ObjectInfo from the arguments, and onStart then requires that ObjectInfo or closes the screen.
 * refreshLevels rebuilds every row from levelsAdapter into levelsContainer, and each edit in a row
 * writes straight into the matching ObjectInfo.Level object. The toolbar's add item appends
 * levels, and selection mode deletes the checked levels when its action mode closes. The reset
 * button replaces the list with the terminal's defaults for this chart and symbol.
 */
package net.syronix.metatrader5.ui.objects;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;

import java.util.ArrayList;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalObject;
import net.syronix.metatrader5.types.ObjectInfo;
import net.syronix.metatrader5.ui.common.BaseSelectionFragment;
import net.syronix.metatrader5.ui.indicators.view.LineStyleView;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.ColorPickerDialog;
import unnamed.EventListener;
import unnamed.MenuIconProvider;
import unnamed.ObjectArguments;
import unnamed.PeriodFormatter;
import unnamed.ToolbarHelper;

/**
 * Rows are checked by their list position, and onActionModeClosed, isAllSelected and onSelectAll
 * all read those positions from selectedIds.
 */
public class ObjectLevelsFragment extends BaseSelectionFragment implements View.OnClickListener {
    private int chartId;
    private ObjectInfo objectInfo;

    private ViewGroup levelsContainer;
    private Toolbar toolbar;
    private String symbol;
    /**
     * lineColor, lineWidth and lineStyle are the current shared line settings. New levels copy
     * them, and createPropertiesRow overwrites them from the first existing level or from the
     * terminal defaults.
     */
    private int lineColor;
    private int lineWidth;
    private int lineStyle;
    private final EventListener objectEventListener = new EventListener() {
        @Override
        public void onEvent(int type, int flags, Object value) {
            // The event value is compared with this fragment's symbol, so events about other
            // objects leave the screen open.
            if (value != null && value.equals(symbol)) {
                backHandler.close(this);
            }
        }
    };

    public ObjectLevelsFragment() {
        super(2);

        lineColor = 0xFF0C8DFF;
        lineWidth = 1;
        lineStyle = 1;
        chartId = -1;
    }

    /**
     * Builds the trailing row that edits the line settings shared by every level. It returns null
     * when the ObjectInfo is missing, and returns the bare row when the layout lacks either view.
     */
    private View createPropertiesRow(ViewGroup root) {
        TerminalObject terminal = Terminal.peekInstance();
        LayoutInflater inflater = LayoutInflater.from(requireContext());

        if (inflater == null || objectInfo == null) {
            return null;
        }

        View row = inflater.inflate(R.layout.param_line, root, false);
        LineStyleView line = row.findViewById(R.id.param_line);
        MetaTraderSpinner style = row.findViewById(R.id.param_value);
        if (line == null || style == null) {
            return row;
        }

        // The first non-null level provides the shared settings, and any later levels are ignored
        // here.
        if (objectInfo.levels != null) {
            for (int i = 0; i < objectInfo.levels.size(); i++) {
                ObjectInfo.Level level = objectInfo.levels.get(i);
                if (level == null) {
                    continue;
                }
                lineColor = level.color;
                lineWidth = level.width;
                lineStyle = level.style;
                break;
            }
        }

        // Terminal defaults are used only when there are no levels at all. A list that holds only
        // null entries keeps the constructor values.
        if ((objectInfo.levels == null || objectInfo.levels.size() == 0) && terminal != null) {
            ObjectInfo defaults = terminal.objectDefaultGet(chartId, symbol);
            if (defaults != null) {
                if (defaults.levels != null && defaults.levels.size() > 0) {
                    ObjectInfo.Level level = defaults.levels.get(0);
                    if (level != null) {
                        lineColor = level.color;
                        lineWidth = level.width;
                        lineStyle = level.style;
                    }
                }
            }
        }

        // Line color selection
        line.setColor(lineColor);
        line.setOnClickListener(v -> showColorPicker(line, v));

        // Line width selection
        MetaTraderSpinner.ItemAdapter<String> adapter = ObjectInfoFragment.createStyleSpinner(getActivity());
        adapter.setTitle(R.string.objects_style);
        style.setAdapter(adapter);

        // Widths are clamped to the spinner's range. With a 5-entry style adapter, a stored width
        // of 0 or 7 becomes 1.
        if (objectInfo.levels != null) {
            for (int i = 0; i < objectInfo.levels.size(); i++) {
                ObjectInfo.Level level = objectInfo.levels.get(i);
                if (level == null) {
                    continue;
                }
                if (level.width < 1 || level.width > adapter.getCount()) {
                    level.width = 1;
                }
            }
        }
        // The spinner is zero-based and widths start at 1, so a width of 3 selects position 2.
        style.setSelection(lineWidth - 1);
        style.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The width choice applies to every level at once, so picking position 2 sets each
                // level's width to 3.
                if (objectInfo.levels != null) {
                    for (int i = 0; i < objectInfo.levels.size(); i++) {
                        ObjectInfo.Level level = objectInfo.levels.get(i);
                        if (level == null) {
                            continue;
                        }
                        level.width = position + 1;
                    }
                }
                lineWidth = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (objectInfo.levels != null) {
                    for (int i = 0; i < objectInfo.levels.size(); i++) {
                        ObjectInfo.Level level = objectInfo.levels.get(i);
                        if (level == null) {
                            continue;
                        }
                        level.width = 1;
                    }
                }
                lineWidth = 1;
            }
        });

        return row;
    }
    /**
     * Color changes are applied to every non-null level, and the dialog is dismissed only when
     * there is an ObjectInfo with a levels list to update.
     */
    private void applyLineColor(LineStyleView line, ColorPickerDialog picker, int color) {
        if (objectInfo != null && objectInfo.levels != null) {
            for (int i = 0; i < objectInfo.levels.size(); i++) {
                ObjectInfo.Level level = objectInfo.levels.get(i);
                if (level == null) {
                    continue;
                }
                level.color = color;
            }
            lineColor = color;
            line.setColor(lineColor);
            picker.dismiss();
        }
    }

    private void showColorPicker(LineStyleView line, View v) {
        ColorPickerDialog picker = new ColorPickerDialog();
        picker.setColor(lineColor);
        picker.show(getParentFragmentManager(), "");
        // The listener captures the picker so that applyLineColor can dismiss the same dialog once
        // a color is chosen.
        picker.setOnColorSelectedListener(color -> applyLineColor(line, picker, color));
    }

    /**
     * Rows are rebuilt from scratch with no view recycling. Any change to the levels, the
     * selection or the selection mode has to call this method to become visible.
     */
    private void refreshLevels() {
        if (levelsContainer == null) {
            return;
        }

        levelsContainer.removeAllViews();
        // The count includes the trailing properties row, so 3 levels add 4 views and the last one
        // comes from createPropertiesRow.
        final int count = levelsAdapter.getCount();
        for (int i = 0; i < count; i++) {
            levelsContainer.addView(levelsAdapter.getView(i, null, levelsContainer));
        }
    }

    /**
     * Rejects the whole inserted chunk when any one of its characters is missing from the
     * whitelist below. Pasting "a_b" inserts nothing, while "a-b" is accepted unchanged.
     */
    private static class AllowedCharsFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (" $#%()+,-./0123456789:ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz\u00b0"
                        .indexOf(source.charAt(i)) == -1) {
                    return "";
                }
            }
            return source;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        ObjectArguments objectArgs = new ObjectArguments(getArguments());
        symbol = objectArgs.getSymbol();
        // The subscription happens only when a symbol is present, but onStop unsubscribes in every
        // case.
        if (symbol != null && !symbol.isEmpty()) {
            Publisher.subscribe(1014, objectEventListener);
        }

        // onViewCreated runs before onStart and has already set objectInfo from the arguments, so
        // a null value here means no object was supplied.
        if (objectInfo == null) {
            backHandler.close(this);
            return;
        }

        refreshLevels();
        setTitle2(symbol);
        resetMainActivity();
        if (toolbar != null) {
            toolbar.addMenuProvider(menuCallbacks);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Publisher.unsubscribe(1014, objectEventListener);
        // Uses the same menuCallbacks instance that onStart passes to the toolbar.
        if (toolbar != null) {
            toolbar.removeMenuProvider(menuCallbacks);
        }
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when "CHART" is absent, which replaces the constructor's -1.
            int id = args.getInt("CHART");
            chartId = id;
            setObjectInfo((ObjectInfo) args.getSerializable("OBJECT_INFO"));
        }

        levelsContainer = root.findViewById(R.id.levels);

        toolbar = ToolbarHelper.findToolbar(this);

        // Show the levels tab and hide the properties section
        View levels = root.findViewById(R.id.tab_levels);
        if (levels != null) {
            levels.setVisibility(View.VISIBLE);
        }
        View props = root.findViewById(R.id.properties);
        if (props != null) {
            props.setVisibility(View.GONE);
        }

        // Reset button action
        View button = root.findViewById(R.id.reset);
        if (button != null) {
            button.setOnClickListener(this);
        }
    }

    /**
     * Invalidating the toolbar menu makes it call onCreateMenu on menuCallbacks again, so the add
     * item's enabled state is recomputed.
     */
    @Override
    protected boolean updateOptionsMenu() {
        if (toolbar != null) {
            toolbar.invalidateMenu();
        }
        return super.updateOptionsMenu();
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        MenuItem addItem = menu.add(0, R.id.menu_add_level, 0, R.string.menu_add);
        if (addItem != null) {
            MenuIconProvider iconProvider = new MenuIconProvider(getContext());
            addItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            addItem.setIcon(iconProvider.getIcon(R.drawable.ic_add));

            // Adding is allowed while fewer than 32 levels exist, and a missing list counts as
            // empty.
            addItem.setEnabled(objectInfo != null && (objectInfo.levels == null ||
                    objectInfo.levels.size() < 32));

            // The base class adds its items only when the add item was created.
            super.addMenuItems(menu, inflater);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_level) {
            if (objectInfo != null) {
                if (objectInfo.levels == null) {
                    objectInfo.levels = new ArrayList<>();
                }

                // A new level starts with value 0.0, an empty name and the current shared line
                // settings.
                objectInfo.levels.add(new ObjectInfo.Level("", 0.0, lineColor, lineWidth, lineStyle));
            }

            // The row list is rebuilt even when there is no ObjectInfo.
            refreshLevels();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActionModeClosed() {
        if (objectInfo != null && objectInfo.levels != null) {
            // Removal runs from the highest index down so earlier removals do not shift positions
            // still to be checked. With {1, 3} selected from 5 levels, index 3 is removed first,
            // then index 1.
            for (int i = objectInfo.levels.size() - 1; i >= 0; i--) {
                if (selectedIds.contains((long) i)) {
                    objectInfo.levels.remove(i);
                }
            }

            selectedIds.clear();
            refreshLevels();
        }
    }

    @Override
    protected boolean isAllSelected() {
        // True while some level is not selected, as in the other lists. The count includes the
        // trailing properties row, which can never be selected: with 4 levels the count is 5.
        return levelsAdapter.getCount() != selectedIds.size() + 1;
    }

    @Override
    protected void onSelectAll() {
        // When every level is already selected (isAllSelected is false), the selection is cleared.
        // Otherwise every level position is added.
        if (selectedIds == null) {
            return;
        }

        if (!isAllSelected()) {
            selectedIds.clear();
        } else {
            for (long i = objectInfo.levels.size() - 1; i >= 0; i--) {
                selectedIds.add(i);
            }
        }
        refreshLevels();
    }

    @Override
    protected boolean setSelectionMode(boolean isActivated) {
        if (!super.setSelectionMode(isActivated)) {
            return false;
        }
        // Entering or leaving selection mode starts from an empty selection and redraws rows to
        // show or hide the checkboxes. A refused mode change leaves both untouched.
        selectedIds.clear();
        refreshLevels();
        return true;
    }

    /**
     * Positions double as ids, and the last position is always the properties row rather than a
     * level.
     */
    final BaseAdapter levelsAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return objectInfo != null && objectInfo.levels != null ? objectInfo.levels.size() + 1 : 1;
        }

        @Override
        public Object getItem(int position) {
            // The properties row position, and any position when there is no list, yields null.
            if (objectInfo == null || objectInfo.levels == null || objectInfo.levels.size() <= position) {
                return null;
            }
            return objectInfo.levels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (position + 1 == getCount()) {
                return createPropertiesRow(parent);
            }

            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.record_object_level_edit, parent, false);

            // A null level produces an empty, unwired row, but it still counts as a position.
            final ObjectInfo.Level level = (ObjectInfo.Level) getItem(position);
            if (level == null) {
                return row;
            }

            EditText description;
            TextView t = row.findViewById(R.id.level);
            if (t != null) {
                // PeriodFormatter.format receives the level value, the number 6 and true to
                // produce the initial text.
                t.setText(PeriodFormatter.format(level.level, 6, true));
                t.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s == null) {
                            return;
                        }

                        // Clearing the field stores 0.0. Text that Double.valueOf cannot parse,
                        // such as "-", leaves the previous value in place.
                        if (s.length() == 0) {
                            level.level = 0.0D;
                            return;
                        }

                        try {
                            level.level = Double.valueOf(s.toString());
                        } catch (NumberFormatException ignored) {}
                    }
                });
            }

            description = row.findViewById(R.id.description);
            if (description != null) {
                // Filters run in array order: the length cap of 31 is applied before the character
                // whitelist.
                description.setFilters(new InputFilter[] {
                        new InputFilter.LengthFilter(31),
                        new AllowedCharsFilter()
                });
                // setText here passes through the filters, and the watcher is attached afterwards,
                // so loading the stored name does not write back into the level.
                description.setText(level.name);
                description.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        level.name = s == null ? "" : s.toString();
                    }
                });
            }

            CheckBox checkBox = row.findViewById(R.id.check);
            if (checkBox != null) {
                if (isSelectionMode()) {
                    checkBox.setVisibility(View.VISIBLE);
                    // The old listener is removed first so that the programmatic setChecked cannot
                    // call toggleSelection.
                    checkBox.setOnCheckedChangeListener(null);
                    checkBox.setChecked(selectedIds.contains(getItemId(position)));
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> toggleSelection(position));

                } else {
                    checkBox.setVisibility(View.GONE);
                }
            }

            return row;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_objects, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reset replaces the levels only when the terminal returns defaults, and it stops
            // early when there is no terminal or no ObjectInfo.
            case R.id.reset:
                TerminalObject terminal = Terminal.peekInstance();
                if (terminal == null) {
                    return;
                }

                ObjectInfo defaults = terminal.objectDefaultGet(chartId, symbol);
                if (defaults != null) {
                    if (objectInfo == null) {
                        return;
                    }
                    // The list from the defaults object is assigned directly, so later edits
                    // change that list.
                    objectInfo.levels = defaults.levels;
                    refreshLevels();
                }
        }
    }

    public void setObjectInfo(ObjectInfo info) {
        objectInfo = info;
    }

    /**
     * Bridges the toolbar's menu callbacks to this fragment's addMenuItems and
     * onOptionsItemSelected. onStart adds it to the toolbar and onStop removes it.
     */
    private final MenuProvider menuCallbacks = new MenuProvider() {
        @Override
        public boolean onMenuItemSelected(MenuItem item) {
            return onOptionsItemSelected(item);
        }

        @Override
        public void onMenuClosed(Menu menu) {
            MenuProvider.super.onMenuClosed(menu);
        }

        @Override
        public void onCreateMenu(Menu menu, MenuInflater inflater) {
            addMenuItems(menu, inflater);
        }

        @Override
        public void onPrepareMenu(Menu menu) {
            MenuProvider.super.onPrepareMenu(menu);
        }
    };
}
