/*
 * Shows and edits one chart object's properties in an expandable list with groups for parameters
 * (name plus type-specific fields), view (symbol and time frames), style (color, width,
 * background) and, when the object has levels, a levels row. onStart fetches the ObjectInfo from
 * the terminal once per argument bundle, decodes its data into a ChartObject and maps its stored
 * periods onto periodChecked. The row views then write user edits straight into objectInfo and
 * periodChecked. The Done item checks the name with isObjectValid, and applyChanges packs the
 * periods and parameter bytes into objectInfo and sends it to the terminal before the screen
 * navigates back. Between onStart and onStop the fragment listens for event 1014, uses pan
 * soft-input mode and attaches its toolbar menu.
 */
package net.syronix.metatrader5.ui.objects;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.List;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalObject;
import net.syronix.metatrader5.terminal.TerminalSelected;
import net.syronix.metatrader5.types.ObjectInfo;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.ui.indicators.view.LineStyleView;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.ViewFactoryRegistry;
import unnamed.MenuIconProvider;
import unnamed.ColorPickerDialog;
import unnamed.PeriodFormatter;
import unnamed.ObjectArguments;
import unnamed.EventListener;
import unnamed.ToolbarHelper;
import unnamed.ChartPeriods;
import unnamed.ReferralApi;

public class ObjectInfoFragment extends ObjectInfoHiltBase
        implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener,
        TextWatcher {

    /**
     * pageMode takes one of these values and picks which item addMenuItems adds: the Done item for
     * the object page or the add-level item for the levels page.
     */
    private static final int MODE_OBJECT = 0;
    private static final int MODE_LEVELS = 1;

    private View levelsTab;
    private int pageMode = MODE_OBJECT;

    /**
     * Stays -1 until onStart reads it from the arguments, and is then passed to every terminal
     * call that validates, reads or updates the object.
     */
    private int chartIndex = -1;
    /**
     * The name the object had when the screen opened. It is the key for the terminal update and
     * for matching change notifications, while objectInfo.name holds the name as edited.
     */
    private String objectName;
    private ExpandableListView propertiesList;
    /**
     * Working copy that the row listeners edit in place. While it is null, getGroupCount reports
     * three groups and the Done item stays disabled.
     */
    private ObjectInfo objectInfo;

    /**
     * Builds the view for each type-specific parameter row of group 0 from objectParams and a
     * zero-based parameter index.
     */
    ViewFactoryRegistry paramFactory;
    /**
     * Decoded from objectInfo's data in onStart. getType() is used as the number of parameter rows
     * under the name row, and the field is cleared after Done succeeds.
     */
    private ChartObject objectParams;
    /**
     * One flag per entry of ChartPeriods.PERIODS, at the same index. The periods dialog, the time
     * frames hint and applyChanges all read or write it.
     */
    private boolean[] periodChecked = new boolean[ChartPeriods.PERIODS.length];
    private Toolbar toolbar;
    /**
     * Refilled each time the symbol row is built. Spinner position p maps to symbolRecords[p - 1],
     * because position 0 is the "all symbols" entry.
     */
    final List<SelectedRecord> symbolRecords = new ArrayList<>();

    /**
     * Listener for external object change notification.
     */
    private final EventListener objectChangeListener = new EventListener() {
        @Override
        public void onEvent(int i, int type, Object obj) {
            // Only notifications whose payload equals the original objectName are handled.
            // Clearing objectInfo drops the unsaved edits before the screen closes.
            if (obj == null) return;
            if (!obj.equals(objectName)) return;
            objectInfo = null;
            navigationController.close(this);
        }
    };

    /**
     * List adapter.
     */
    final BaseExpandableListAdapter propertiesAdapter = new BaseExpandableListAdapter() {
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Each child returns the same objectInfo, since every row edits that one object.
            return objectInfo;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
            // Each call inflates a new row, and convertView is reused only for an unknown group.
            // Example: with objectParams.getType() of 3, group 0 has children 0 to 3; child 0 is
            // the name field and children 1 to 3 ask the factory for parameter indices 0 to 2.
            View v = null;
            final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (group) {
                case 0: {
                    if (child == 0) {
                        v = inflater.inflate(R.layout.param_text, parent, false);
                        v.setId(R.id.editor_property_object_name);
                        final TextView caption = v.findViewById(R.id.param_title);
                        caption.setText(R.string.objects_name);
                        final EditText name = v.findViewById(R.id.param_value);
                        name.setText(objectInfo.name);
                        name.setInputType(InputType.TYPE_CLASS_TEXT);
                        // Names are capped at 63 characters. The fragment registers itself as the
                        // TextWatcher, so each edit reaches afterTextChanged.
                        name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(63)});
                        name.addTextChangedListener(ObjectInfoFragment.this);
                    } else if (objectParams != null && (child - 1) < objectParams.getType()) {
                        // Only children within the parameter count get a factory view; the shift
                        // by one skips the name row.
                        v = paramFactory.createView(objectParams, inflater, parent, child - 1);
                    }
                    break;
                }
                case 1: {
                    if (child == 0) {
                        v = createSymbolRow(inflater, parent);
                    } else {
                        v = inflateTimeFrames(inflater, parent);
                    }
                    break;
                }
                case 2: {
                    v = createStyleRow(inflater, parent);
                    break;
                }
                case 3: {
                    // The levels row lists each non-null level value from objectInfo.levels,
                    // formatted by PeriodFormatter with 6 digits. Clicking it opens the levels
                    // screen through onChildClick.
                    v = inflater.inflate(R.layout.record_levels_button, parent, false);
                    v.setId(R.id.editor_property_levels);
                    TextView hint = v.findViewById(R.id.hint);
                    if (hint != null && objectInfo.levels != null) {
                        StringBuilder levelList = new StringBuilder();
                        for (int i = 0; i < objectInfo.levels.size(); ++i) {
                            ObjectInfo.Level level = objectInfo.levels.get(i);
                            if (level == null) continue;
                            if (i > 0 && level.name != null && !level.name.isEmpty()) levelList.append(", ");
                            levelList.append(PeriodFormatter.formatDouble(level.level, 6, true));
                        }
                        hint.setText(levelList.toString());
                    }
                    break;
                }
                default:
                    v = convertView;
                    break;
            }
            return v;
        }

        // Reuses the levels-button layout under its own id. The hint reads "all" when every flag
        // is set and "none" when no flag is set; otherwise it joins the formatted periods with
        // commas. Example: with flags set only at indices 0 and 2, it shows
        // formatPeriod(PERIODS[0]) + ", " + formatPeriod(PERIODS[2]).
        private View inflateTimeFrames(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.record_levels_button, parent, false);
            view.setId(R.id.editor_property_time_frames);
            TextView caption = view.findViewById(R.id.param_title);
            if (caption != null) {
                caption.setText(R.string.time_frames);
            }
            TextView hint = view.findViewById(R.id.hint);
            if (hint != null && periodChecked != null) {
                int count = 0;
                for (boolean b : periodChecked) if (b) ++count;
                StringBuilder sb = new StringBuilder();
                // Counting first lets a full selection show the single "all" label instead of
                // every period.
                if (count == ChartPeriods.PERIODS.length) {
                    sb.append(getString(R.string.all));
                } else {
                    boolean comma = false;
                    for (int i = 0; i < periodChecked.length; ++i) {
                        if (!periodChecked[i]) continue;
                        if (comma) sb.append(", ");
                        else comma = true;
                        sb.append(PeriodFormatter.formatPeriod(ChartPeriods.PERIODS[i]));
                    }
                }
                if (sb.length() == 0) hint.setText(R.string.none);
                else hint.setText(sb.toString());
            }
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            switch (groupPosition) {
                // Group 0 always has the name row, plus one row per parameter once objectParams
                // exists; the view group has a symbol row and a time frames row.
                case 0: return objectParams == null ? 1 : 1 + objectParams.getType();
                case 1: return 2;
                case 2:
                case 3: return 1;
                default: return 0;
            }
        }

        @Override
        public Object getGroup(int group) {
            switch (group) {
                case 0: return getActivity().getString(R.string.params);
                case 1: return getActivity().getString(R.string.view);
                case 2: return getActivity().getString(R.string.style);
                case 3: return getActivity().getString(R.string.objects_level);
            }
            return null;
        }

        @Override
        public int getGroupCount() {
            // The fourth, levels group appears only when objectInfo reports levels, so group index
            // 3 is reachable in getChildView and onChildClick only then.
            return objectInfo == null || !objectInfo.hasLevels() ? 3 : 4;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v;
            // Group headers reuse convertView when one is given and show the group title in upper
            // case.
            if (convertView == null) {
                final LayoutInflater inflater =
                        (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.record_indicators_group, parent, false);
            } else {
                v = convertView;
            }
            TextView caption = v.findViewById(R.id.caption);
            if (caption != null) {
                Object data = getGroup(groupPosition);
                if (data != null) {
                    caption.setText(data.toString().toUpperCase());
                }
            }
            return v;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    };

    public ObjectInfoFragment() {
        super(2);
    }

    /**
     * Called after changing periods selection.
     */
    private void onPeriodsConfirmed(@SuppressWarnings("UnusedParameters") final DialogInterface dialog,
                                    @SuppressWarnings("UnusedParameters") final int which) {
        // onPeriodToggled has already stored each toggle while the dialog was open, so the OK
        // button only redraws the time frames hint.
        propertiesAdapter.notifyDataSetChanged();
    }

    /**
     * Fixes the properties list to the root view's measured height. It is called through post so
     * that the root has been laid out and getHeight returns its real size.
     */
    private static void resizeListHeight(@NonNull final View root) {
        final View list = root.findViewById(R.id.properties);
        if (list == null) return;
        final ViewGroup.LayoutParams layoutParams = list.getLayoutParams();
        layoutParams.height = root.getHeight();
        list.setLayoutParams(layoutParams);
    }

    /**
     * Show color picker dialog.
     */
    private void showColorPicker(@Nullable final LineStyleView lineStyleView,
                                 @Nullable final ObjectInfo objectParams) {
        // The picker needs both the swatch to repaint and the object whose color it changes.
        if (lineStyleView == null || objectParams == null) return;
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.setColor(objectParams.color);
        dialog.show(getParentFragmentManager(), "");
        // A picked color is written into the ObjectInfo and the swatch, then the dialog is
        // dismissed. The color takes effect on the terminal only when Done applies the changes.
        dialog.setOnColorSelectedListener(t -> ObjectInfoFragment.applyColor(objectParams, lineStyleView, dialog, t));
    }

    /**
     * Show dialog for time period selection.
     */
    private void showPeriodsDialog() {
        // Item labels are built in PERIODS order, so dialog index i matches periodChecked[i].
        final int count = ChartPeriods.PERIODS.length;
        final CharSequence[] items = new CharSequence[count];
        for (int i = 0; i < count; ++i) {
            items[i] = PeriodFormatter.formatPeriod(ChartPeriods.PERIODS[i]);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // periodChecked supplies the initial check states. A new dialog is built on each click, so
        // it always reflects the current flags.
        builder.setTitle(R.string.time_frames_title)
                .setMultiChoiceItems(items, periodChecked, this::onPeriodToggled)
                .setPositiveButton(R.string.ok, this::onPeriodsConfirmed);
        final Dialog dlg = builder.create();
        if (dlg != null) dlg.show();
    }

    private void resizeAfterLayout() {
        final View root = getView();
        if (root == null) return;
        // Posting defers the resize until after the pending layout pass.
        root.post(() -> resizeListHeight(root));
    }

    /**
     * Check object name.
     * @return true when object is valid.
     */
    private boolean isObjectValid() {
        // A name passes if the terminal accepts it for this chart, or if it still equals the
        // original name. So keeping the object's own name is allowed even when the validator would
        // reject it. Without a terminal or a loaded object the result is false, which disables
        // Done.
        TerminalObject obj = Terminal.peekInstance();
        if (obj == null) return false;
        if (objectInfo == null) return false;
        if (!obj.objectValidateName(chartIndex, objectInfo.name)) {
            if (objectName == null || !objectName.equals(objectInfo.name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Apply object info changes.
     * @param params new params.
     * @return true if changed.
     */
    private boolean applyChanges(ChartObject params) {
        if (params == null) return false;
        TerminalObject obj = Terminal.peekInstance();
        if (obj == null) return false;
        if (objectInfo == null) return false;
        // Rebuilds objectInfo.periods from the flags, in PERIODS order. Example: with flags set at
        // indices 1 and 4, periods becomes {PERIODS[1], PERIODS[4]}; with no flag set it becomes
        // an empty array.
        int timeframeCount = 0;
        for (int i = 0; i < periodChecked.length; ++i) {
            if (periodChecked[i]) ++timeframeCount;
        }
        objectInfo.periods = new int[timeframeCount];
        int j = 0;
        for (int i = 0; i < periodChecked.length; ++i) {
            if (periodChecked[i]) {
                objectInfo.periods[j] = ChartPeriods.PERIODS[i];
                ++j;
            }
        }
        // The parameters are serialized back into objectInfo before the update. The update is
        // keyed by the original objectName, so a rename travels inside objectInfo.name.
        objectInfo.setData(params.toBytes());
        if (!obj.updateObjectChecked(chartIndex, objectName, objectInfo)) {
            return false;
        }
        // Logged only after the terminal accepts the update, with the object's type string and the
        // action "change".
        ReferralApi.logSilentTripleThree(ObjectInfo.getType(objectInfo.type), "change", null);
        return true;
    }

    /**
     * Create adapter for line width options.
     * @param context current context.
     * @return configured adapter.
     */
    public static MetaTraderSpinner.ItemAdapter<String> createStyleSpinner(Context context) {
        // Four width entries. Position p stands for width p + 1, which is the mapping
        // createStyleRow uses in both directions.
        final MetaTraderSpinner.ItemAdapter<String> adapter = new MetaTraderSpinner.ItemAdapter<>(context,
                R.layout.record_param_spinner, R.id.param_title);
        adapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        adapter.add(context.getString(R.string.pixel_1));
        adapter.add(context.getString(R.string.pixel_2));
        adapter.add(context.getString(R.string.pixel_3));
        adapter.add(context.getString(R.string.pixel_4));
        return adapter;
    }

    private void onStyleClicked(@Nullable final LineStyleView lineStyleView,
                                @Nullable final View v) {
        // The clicked view itself is not used; the swatch and objectInfo are what the picker
        // needs.
        showColorPicker(lineStyleView, objectInfo);
    }

    private void onDrawBackgroundChanged(@SuppressWarnings("UnusedParameters") final CompoundButton buttonView,
                                         final boolean isChecked) {
        // Stored at once but sent to the terminal only by applyChanges.
        objectInfo.draw_background = isChecked;
    }

    private static void applyColor(@NonNull final ObjectInfo params,
                                   @NonNull final LineStyleView view,
                                   @NonNull final ColorPickerDialog dialog,
                                   int color) {
        params.color = color;
        view.setColor(color);
        dialog.dismiss();
    }

    private void onPeriodToggled(@SuppressWarnings("UnusedParameters") final DialogInterface dialog,
                                 final int which,
                                 final boolean isChecked) {
        // Ignores indices beyond the flag array.
        if (which < periodChecked.length) {
            periodChecked[which] = isChecked;
        }
    }

    /* Lifecycle */

    @Override
    public void onStart() {
        super.onStart();
        // Name and chart index are read from the arguments on every start, so they stay correct
        // after the screen is recreated.
        final ObjectArguments args = new ObjectArguments(getArguments());
        objectName = args.getObjectName();
        chartIndex = args.getChartIndex();
        if (objectName != null && !objectName.isEmpty()) {
            final TerminalObject objectManager = Terminal.peekInstance();
            final Bundle arguments = getArguments();
            if (objectManager != null && arguments != null) {
                // The flag is stored in the fragment's own argument bundle, so objectInfo is
                // fetched from the terminal only on the first onStart call. Later calls keep the
                // objectInfo already held, which preserves edits when the screen is resumed. If
                // objectInfo is still null at that point, the check below navigates back.
                if (!arguments.getBoolean("EXTRA_OBJECT_MODIFIED", false)) {
                    objectInfo = objectManager.objectInfoGet(chartIndex, objectName);
                    arguments.putBoolean("EXTRA_OBJECT_MODIFIED", true);
                }
                // The same id and listener are passed to unsubscribe in onStop, so notifications
                // arrive only between onStart and onStop. Nothing is subscribed when the name is empty or
                // no terminal exists.
                Publisher.subscribe(1014, objectChangeListener);
                propertiesAdapter.notifyDataSetChanged();
            }
        }
        // Covers an empty name, no terminal or bundle, a terminal that returned null, and an
        // object cleared by a change notification.
        if (objectInfo == null) {
            navigationController.navigateBack();
            return;
        }
        // Rebuilt on every start from the data currently held in objectInfo.
        objectParams = ChartObject.create(objectInfo.type, objectInfo.getData());
        // All flags are cleared, then each stored period found in PERIODS sets its flag. Stored
        // values not in PERIODS are ignored. Example: periods {PERIODS[2]} leaves only
        // periodChecked[2] set.
        for (int i = 0; i < periodChecked.length; ++i) periodChecked[i] = false;
        if (objectInfo.periods != null && objectInfo.periods.length > 0) {
            for (int i = 0; i < objectInfo.periods.length; ++i) {
                for (int j = 0; j < ChartPeriods.PERIODS.length; ++j) {
                    if (ChartPeriods.PERIODS[j] != objectInfo.periods[i]) continue;
                    if (i < periodChecked.length) periodChecked[j] = true;
                }
            }
        }
        if (propertiesList != null) {
            // The adapter and click listeners are attached, and every group is expanded. The loop
            // bound follows getGroupCount, so the levels group is included only when it exists.
            propertiesList.setAdapter(propertiesAdapter);
            propertiesList.setOnGroupClickListener(this);
            propertiesList.setOnChildClickListener(this);
            for (int i = 0; i < propertiesAdapter.getGroupCount(); ++i) {
                propertiesList.expandGroup(i);
            }
            propertiesAdapter.notifyDataSetInvalidated();
        }
        setTitle2(objectName);
        resetMainActivity();
        // If there is no window, the exception is swallowed. Pan mode holds while the screen is
        // active, and onStop restores resize mode.
        try {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } catch (NullPointerException ignored) {
        }
        if (toolbar != null) {
            // The menu provider is added here and removed in onStop, so the Done item exists only
            // while the screen is started.
            toolbar.addMenuProvider(menuProvider);
        }
        // Invalidating the toolbar menu reruns addMenuItems, so the enabled state of Done reflects
        // the loaded object.
        updateOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the same id and listener as the subscription in onStart.
        Publisher.unsubscribe(1014, objectChangeListener);
        try {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (NullPointerException ignored) {
        }
        if (toolbar != null) {
            // Matches the addMenuProvider call in onStart, so the provider is not added twice
            // across restarts.
            toolbar.removeMenuProvider(menuProvider);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        propertiesList = view.findViewById(R.id.properties);
        levelsTab = view.findViewById(R.id.tab_levels);
        // The toolbar is found here and used in onStart and onStop to attach and detach the menu.
        toolbar = ToolbarHelper.findToolbar(this);
        // The list's height is fixed once the first layout has finished.
        resizeAfterLayout();
    }

    @Override
    protected boolean updateOptionsMenu() {
        if (toolbar != null) {
            // Forces the toolbar to rebuild its items, which re-checks isObjectValid for the Done
            // item.
            toolbar.invalidateMenu();
        }
        return super.updateOptionsMenu();
    }

    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public void onCreateMenu(Menu menu, MenuInflater inflater) {
            addMenuItems(menu, inflater);
        }

        @Override
        public boolean onMenuItemSelected(MenuItem item) {
            // Routes toolbar item clicks into the fragment's own options handling.
            return onOptionsItemSelected(item);
        }

        @Override
        public void onMenuClosed(Menu menu) {
            MenuProvider.super.onMenuClosed(menu);
        }

        @Override
        public void onPrepareMenu(Menu menu) {
            MenuProvider.super.onPrepareMenu(menu);
        }
    };

    /**
     * Inflate fragment menu.
     * @param menu menu to add items to
     * @param inflater menu inflater
     */
    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        // In object mode Done is enabled only while the name is valid. It is re-checked each time
        // the menu is rebuilt, for example after every name edit.
        if (pageMode == MODE_OBJECT) {
            MenuItem item = menu.add(0, R.id.menu_done, 0, R.string.button_done);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
                item.setEnabled(isObjectValid());
            }
        } else if (pageMode == MODE_LEVELS) {
            MenuItem item = menu.add(0, R.id.menu_add_level, 0, R.string.button_done);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(new MenuIconProvider(getContext()).getIcon(R.drawable.ic_add));
                item.setEnabled(isObjectValid());
                // Only the levels page also gets the base class's menu items.
                super.addMenuItems(menu, inflater);
            }
        }
    }

    @Override
    protected void onActionModeClosed() {
    }

    /**
     * Whether all items are selected.
     * @return false.
     */
    @Override
    protected boolean isAllSelected() {
        // Always false, since this screen has no multi-selection.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_objects, container, false);
    }

    /**
     * Open levels editor or time frames dialog on click.
     * @return true when event was consumed.
     */
    @Override
    public boolean onChildClick(final ExpandableListView parent,
                                @SuppressWarnings("UnusedParameters") final View v,
                                final int groupPosition,
                                final int childPosition,
                                @SuppressWarnings("UnusedParameters") final long id) {
        // The levels row (group 3) opens the levels screen, and the second row of the view group
        // (group 1, child 1) opens the time frames dialog. Every other child click is consumed
        // with no action.
        if (groupPosition == 3) {
            Bundle data = getArguments();
            if (data == null) data = new Bundle();
            // The current, possibly edited objectInfo is passed to the levels screen. When getArguments()
            // exists, its bundle is reused, which also carries EXTRA_OBJECT_MODIFIED.
            data.putSerializable("OBJECT_INFO", objectInfo);
            NavHostFragment.findNavController(this)
                    .navigate(R.id.nav_object_levels, data);
        } else if (groupPosition == 1 && childPosition == 1) {
           showPeriodsDialog();
        }
        return true;
    }

    @Override
    public boolean onGroupClick(final ExpandableListView parent,
                                @SuppressWarnings("UnusedParameters") final View v,
                                final int groupPosition,
                                @SuppressWarnings("UnusedParameters") final long id) {
        if (parent != null) {
            // Re-expanding on every header click and returning true keeps all groups open, because
            // the list never gets to collapse one.
            parent.expandGroup(groupPosition);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            // With an invalid name the click is consumed and the screen stays open.
            if (!isObjectValid()) return true;
            // A rejected update keeps the screen open. When objectParams is null, applyChanges
            // returns false without sending anything, and the condition still lets the screen
            // close.
            if (!applyChanges(objectParams) && objectParams != null) return true;
            // If the navigation back stack has nothing to pop, the navigation controller closes
            // the fragment instead.
            if (!NavHostFragment.findNavController(this).popBackStack()) {
                navigationController.close(this);
            }
            objectParams = null;
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Configure line style.
     * @param inflater inflater to create line view.
     * @return view with line style.
     */
    protected View createStyleRow(final LayoutInflater inflater,
                                  final ViewGroup parent) {
        // Returns null when there is no inflater or object.
        if (inflater == null || objectInfo == null) return null;
        final View v = inflater.inflate(R.layout.param_line, parent, false);
        v.setId(R.id.editor_property_style);
        final LineStyleView lineView = v.findViewById(R.id.param_line);
        lineView.setColor(objectInfo.color);
        lineView.setOnClickListener(w -> onStyleClicked(lineView, w));
        final MetaTraderSpinner styleSpinner = v.findViewById(R.id.param_value);
        final MetaTraderSpinner.ItemAdapter<String> styleAdapter = createStyleSpinner(getActivity());
        styleAdapter.setTitle(R.string.objects_style);
        styleSpinner.setAdapter(styleAdapter);
        // An out-of-range width is reset to 1, so the spinner index is valid. Example: a width of
        // 0 or 5 becomes 1 and selects position 0.
        if (objectInfo.width < 1 || objectInfo.width > styleAdapter.getCount()) {
            objectInfo.width = 1;
        }
        styleSpinner.setSelection(objectInfo.width - 1);
        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner position p stores width p + 1, the reverse of the selection set above.
                objectInfo.width = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                objectInfo.width = 1;
            }
        });
        // The draw-as-background checkbox is shown only for parameters that report isSelectable;
        // otherwise its row is hidden.
        final boolean visible = objectParams != null && objectParams.isSelectable();
        v.findViewById(R.id.editor_property_draw_as_background).setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            final TextView textView = v.findViewById(R.id.param_title);
            final CheckBox cb = v.findViewById(R.id.check);
            textView.setText(R.string.draw_as_background);
            cb.setChecked(objectInfo.draw_background);
            cb.setOnCheckedChangeListener((b, r) -> onDrawBackgroundChanged(b, r));
        }
        return v;
    }

    /**
     * Configure symbol row.
     * @param inflater inflater to create field.
     * @param parent parent viewgroup.
     * @return view with symbol field.
     */
    protected View createSymbolRow(final LayoutInflater inflater,
                                   final ViewGroup parent) {
        TerminalSelected selectedSymbols = Terminal.peekInstance();
        final Context context = getActivity();
        if (inflater == null || objectInfo == null || selectedSymbols == null
                || context == null) return null;
        // Refreshed from the terminal each time the row is built, so the spinner positions match
        // the current selected symbols.
        symbolRecords.clear();
        selectedSymbols.selectedGet(symbolRecords);
        final View v = inflater.inflate(R.layout.param_spinner, parent, false);
        v.setId(R.id.editor_property_symbol);
        final MetaTraderSpinner valueView = v.findViewById(R.id.param_value);
        final MetaTraderSpinner.ItemAdapter<String> adapter = new MetaTraderSpinner.ItemAdapter<>(context,
                R.layout.record_param_spinner, R.id.param_title);
        adapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        adapter.clear();
        adapter.add(context.getString(R.string.all_symbols));
        for (int i = 0; i < symbolRecords.size(); ++i) {
            final SelectedRecord record = symbolRecords.get(i);
            if (record == null || record.symbol == null) continue;
            adapter.add(record.symbol);
        }
        adapter.setTitle(R.string.objects_symbol);
        valueView.setAdapter(adapter);
        valueView.setSelection(0);
        // The spinner starts on "all symbols", and the last record whose symbol matches
        // objectInfo.symbol moves it to index + 1. If nothing matches, the selection stays at 0.
        for (int i = 0; i < symbolRecords.size(); ++i) {
            final SelectedRecord record = symbolRecords.get(i);
            if (record == null || record.symbol == null) continue;
            if (!TextUtils.equals(record.symbol, objectInfo.symbol)) continue;
            valueView.setSelection(i + 1);
        }
        valueView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The symbol is cleared first, so position 0 or any position without a valid
                // record means all symbols (null).
                objectInfo.symbol = null;
                if (position <= 0) return;
                final int idx = position - 1;
                if (idx >= symbolRecords.size()) return;
                final SelectedRecord record = symbolRecords.get(idx);
                if (record == null || record.symbol == null) return;
                objectInfo.symbol = record.symbol;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                objectInfo.symbol = null;
            }
        });
        return v;
    }

    /**
     * Unused text watcher callbacks.
     */
    @Override
    public void beforeTextChanged(final CharSequence s,
                                  @SuppressWarnings("UnusedParameters") final int start,
                                  @SuppressWarnings("UnusedParameters") final int count,
                                  @SuppressWarnings("UnusedParameters") final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s,
                              @SuppressWarnings("UnusedParameters") final int start,
                              @SuppressWarnings("UnusedParameters") final int before,
                              @SuppressWarnings("UnusedParameters") final int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        if (s != null) {
            // Only the edited name changes. objectName keeps the original, so the update still
            // targets the existing object.
            objectInfo.name = s.toString();
        }
        // Rebuilds the menu so that Done is enabled or disabled for the new name.
        updateOptionsMenu();
    }
}
