/*
 * Lists the drawing objects of one chart, grouped by symbol, in an expandable list whose first
 * group is a single row of favorite object-type icons. onViewCreated reads the chart id from the
 * arguments and wires up the adapter. onStart reloads the adapter from the terminal and moves to
 * the add-object screen when there are no symbol groups; otherwise it subscribes to object updates
 * and adds the toolbar menu, and onStop removes both. A child click opens that object's info
 * screen, or in selection mode toggles its flattened id in selectedIds, and closing the action
 * mode deletes the selected objects from the terminal. Tapping a favorite icon selects that object
 * type on the terminal and returns to the chart.
 */
package net.syronix.metatrader5.ui.objects;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalObject;
import net.syronix.metatrader5.types.ObjectInfo;
import net.syronix.metatrader5.types.ObjectInfoLight;
import net.syronix.metatrader5.ui.common.BaseSelectionFragment;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.BundleArgs;
import unnamed.DeviceUtils;
import unnamed.EventListener;
import unnamed.MenuIconProvider;
import androidx.navigation.NavOptions;
import unnamed.ObjectArguments;
import unnamed.ObjectsPage;
import unnamed.ReferralApi;
import unnamed.ToolbarHelper;

/**
 * Handles both the child and group click callbacks itself; onViewCreated registers them on
 * listView.
 */
public class ObjectsFragment extends BaseSelectionFragment
        implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {
    /**
     * Created in onViewCreated; onStart and onActionModeClosed use it without a null check, so
     * they depend on the view having been created first.
     */
    private ObjectListAdapter adapter;
    private ExpandableListView listView;
    private Toolbar toolbar;
    /**
     * The chart whose objects are listed. It stays -1 until onViewCreated reads it from the page
     * arguments, and it is then passed to every terminal call and to the info screen.
     */
    private int chartId = -1;

    public ObjectsFragment() {
        super(2);
    }

    @Override
    public String getScreenName() {
        // Also passed as the screen tag when each deletion is logged in onActionModeClosed.
        return "object_list";
    }

    /**
     * Runs on event 1014 while the fragment is started. It rebuilds the groups from the terminal,
     * re-expands them and redraws the rows, and does nothing before the adapter exists.
     */
    private final EventListener objectsListener = new EventListener() {
        @Override
        public void onEvent(int id, int param, @Nullable Object data) {
            if (adapter != null) {
                expandAllGroups();
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Reloads the adapter first, so the group count used below already reflects the terminal's
     * current objects. It then expands every group, including favorites group 0, so that all rows
     * stay visible.
     */
    private void expandAllGroups() {
        adapter.reload();
        if (listView != null) {
            for(int idx = 0; idx < adapter.getGroupCount(); idx++) {
                listView.expandGroup(idx);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitleRes(R.string.objects_title);
        resetMainActivity();

        expandAllGroups();
        // A group count of 1 means only the favorites group exists, i.e. the chart has no objects.
        // In that case this screen is popped (inclusively) and replaced by the add-object screen,
        // and the return skips registering the listener and the menu.
        if (adapter.getGroupCount() <= 1) {
            NavOptions.Builder navBuilder = new NavOptions.Builder();
            navBuilder.setPopUpTo(R.id.nav_objects, true);

            backHandler.navigate(
                    R.id.content,
                    R.id.nav_object_add,
                    null,
                    navBuilder.build());
            return;
        }
        // Subscribed only after the emptiness check has passed; onStop unsubscribes.
        Publisher.subscribe(1014, objectsListener);

        if (toolbar != null) {
            toolbar.addMenuProvider(menuProvider);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Publisher.unsubscribe(1014, objectsListener);
        if (toolbar != null) {
            toolbar.removeMenuProvider(menuProvider);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // chartId must be set before any reload, because reload passes it to the terminal.
        ObjectsPage page = new ObjectsPage(getArguments());
        chartId = page.getChartId();
        adapter = new ObjectListAdapter(requireActivity());
        // May be null, so every toolbar use below checks for that.
        toolbar = ToolbarHelper.findToolbar(this);

        listView = view.findViewById(R.id.params_list);
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setOnChildClickListener(this);
            listView.setOnGroupClickListener(this);
        }
    }

    /**
     * Invalidating makes the toolbar rebuild its menu through menuProvider, so addMenuItems runs
     * again.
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
        super.addMenuItems(menu, inflater);
        // Added after the base class items, using the add_object id that onOptionsItemSelected
        // intercepts before delegating.
        MenuItem item = menu.add(
                Menu.NONE, R.id.add_object, Menu.NONE,
                R.string.object_add_title);

        item.setIcon(new MenuIconProvider(getContext()).getIcon(R.drawable.ic_add));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    protected void onActionModeClosed() {
        // Deletions happen only if a terminal instance exists; either way the selection is cleared
        // and the list is reloaded afterwards.
        TerminalObject terminalObject = Terminal.peekInstance();

        if (terminalObject != null) {
            for (Long id: selectedIds) {
                // Each selected id is a flattened position across all symbol groups (see
                // getChildId), and getObjectAt walks the groups to map it back. For example, with
                // groups of 2 and 3 objects, id 3 skips the first group's 2 and becomes the second
                // object of the second group.
                ObjectInfoLight objInfo = adapter.getObjectAt(id.intValue());
                if (objInfo == null)
                    continue;

                ReferralApi.logSilentTripleThree(ObjectInfo.getType(objInfo.type), "delete", getScreenName());
                terminalObject.deleteObject(chartId, objInfo.name);
            }
            // Published once after the whole batch, not once per object.
            Publisher.publish(1003);
        }

        selectedIds.clear();
        expandAllGroups();
    }

    @Override
    protected boolean isAllSelected() {
        return adapter.getObjectCount() != selectedIds.size();
    }

    @Override
    protected void onSelectAll() {
        // There is nothing to select in an empty or missing list.
        if (adapter == null || adapter.getObjectCount() == 0)
            return;

        if (!isAllSelected()){
            selectedIds.clear();
        } else {
            // Ids are stored through getObjectIdAt so they match the ids that getChildId gives
            // clicked rows and checkboxes.
            for (int idx = 0; idx < adapter.getObjectCount(); idx++) {
                selectedIds.add(adapter.getObjectIdAt(idx));
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean setSelectionMode(boolean enable) {
        // If the base class refuses the mode change, the selection and rows are left untouched.
        if (!super.setSelectionMode(enable))
            return false;

        // Entering or leaving selection mode always starts from an empty selection, and the rows
        // redraw to show or hide their checkboxes.
        selectedIds.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_object, container, false);
        return view;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Group 0 is never toggled. Clicks there, and all clicks outside selection mode, take the
        // open path, where getChild returns null for group 0, so nothing happens.
        if (isSelectionMode() && groupPosition > 0) {
            super.toggleSelection(id);
            adapter.notifyDataSetChanged();
        } else {
            ObjectInfoLight objInfo = (ObjectInfoLight) adapter.getChild(groupPosition, childPosition);
            if (objInfo != null)
            {
                BundleArgs bundle = new ObjectArguments(objInfo.name, chartId);
                NavHostFragment.findNavController(this).navigate(R.id.nav_object_info, bundle.toBundle());
            }
        }
        // Every child click is reported as handled.
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Expands the group and consumes the click, so tapping a header never collapses it.
        parent.expandGroup(groupPosition);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_object) {
            NavHostFragment.findNavController(this).navigate(R.id.nav_object_add);
            return true;
        }

        // Other items go to the base class, and the rows are redrawn when it reports the item as
        // handled.
        boolean res = super.onOptionsItemSelected(item);
        if (res)
            adapter.notifyDataSetChanged();
        return res;
    }

    /**
     * Holds the same objects in two forms: allObjects is the flat list from the terminal, and
     * groups splits those objects by symbol. Adapter group positions are shifted by one, because
     * position 0 is the favorites row and position n maps to groups.get(n - 1).
     */
    private class ObjectListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
        ArrayList<ObjectInfoLight> allObjects;
        ArrayList<SymbolGroup> groups;
        final LayoutInflater inflater;

        public ObjectListAdapter(Context context) {
            this.groups = new ArrayList<>();
            this.allObjects = new ArrayList<>();
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Counts the flat list that reload fills, not the groups.
         */
        public int getObjectCount() {
            return allObjects.size();
        }

        @Nullable
        public ObjectInfoLight getObjectAt(int index) {
            // Returns null when the index is not below the total number of grouped objects.
            for (int i = 0; i < groups.size(); i++) {
                SymbolGroup group = groups.get(i);
                if (group != null){
                    if (index < group.objects.size()) {
                        return group.objects.get(index);
                    } else
                        index -= group.objects.size();
                }
            }
            return null;
        }

        /**
         * Performs the same walk as getObjectAt, but returns the row id; i + 1 turns the list
         * index back into an adapter group position, so the result equals the flattened index
         * passed in.
         */
        public long getObjectIdAt(int index) {
            for (int i = 0; i < groups.size(); i++) {
                SymbolGroup group = groups.get(i);
                if (group != null) {
                    if (index < group.objects.size()) {
                        return getChildId(i + 1, index);
                    } else
                        index -= group.objects.size();
                }
            }
            return 0;
        }

        @Nullable
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Position 0 (favorites) and positions past the last symbol group have no object
            // child.
            if (groupPosition < 1 || groupPosition > groups.size())
                return null;

            SymbolGroup group = groups.get(groupPosition - 1);
            if (group == null)
                return null;

            if (childPosition < 0 || childPosition >= group.objects.size())
                return null;

            return group.objects.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The id is the number of objects in all symbol groups before this one plus
            // childPosition. For example, groupPosition 3, with earlier groups of 2 and 4 objects
            // and childPosition 1, gives 2 + 4 + 1 = 7. Ids depend on position, so they change
            // when reload changes the size of earlier groups.
            long parentsItemsBefore = 0;
            for (int i = 0; i < groupPosition - 1; i++) {
                SymbolGroup group = groups.get(i);
                if (group != null) {
                    parentsItemsBefore += group.objects.size();
                }
            }
            return parentsItemsBefore + childPosition;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // group 0 holds the row of favorite object types
            if (groupPosition == 0)
                return 0;
            return 1;
        }

        @Override
        public int getChildTypeCount() {
            // There are two row layouts, the favorites row (type 0) and object rows (type 1),
            // matching getChildType.
            return 2;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Recycled rows are reused only for object rows; the favorites branch below always
            // inflates a new layout.
            View row = convertView;
            if (row == null) {
                row = inflater.inflate(R.layout.record_object, parent, false);
            }

            int type = getChildType(groupPosition, childPosition);
            if (type == 1) {
                if (row == null) {
                    row = inflater.inflate(R.layout.record_object, parent, false);
                }

                ObjectInfoLight objInfo = (ObjectInfoLight) this.getChild(groupPosition, childPosition);

                ImageView imageView = row.findViewById(R.id.obj_icon);
                imageView.setImageResource(ObjectInfo.getIcon(objInfo.type));

                TextView textView = row.findViewById(R.id.name);
                textView.setText(objInfo.name);

                textView = row.findViewById(R.id.description);
                textView.setText(ObjectInfo.getType(getActivity(), objInfo.type));

                // The hidden marker shows when the terminal has info for the object and its
                // periods array is null or empty. With no terminal, or no info, the object counts
                // as visible.
                boolean hidden = false;
                TerminalObject terminalObject = Terminal.peekInstance();
                if (terminalObject != null) {
                    ObjectInfo info = terminalObject.objectInfoGet(chartId, objInfo.name);
                    hidden = info != null && (info.periods == null || info.periods.length == 0);
                }

                imageView = row.findViewById(R.id.visibility_off);
                imageView.setVisibility(hidden ? View.VISIBLE : View.GONE);

                // The checkbox state is looked up by the same flattened id that onChildClick
                // toggles.
                CheckBox checkBox = row.findViewById(R.id.check);
                if (checkBox != null) {
                    if (isSelectionMode()) {
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(selectedIds.contains(this.getChildId(groupPosition, childPosition)));
                    } else
                        checkBox.setVisibility(View.GONE);
                }
            }

            if (type == 0) {
                row = inflater.inflate(R.layout.record_favorite_object, parent, false);

                // Favorite types fill the six icon slots in order, and slots beyond the list size
                // are hidden; for example, three favorites show the first three icons and hide the
                // other three.
                List<Integer> favIcons = Settings.getFavoriteObjects();

                final int[] viewIds = new int[] {R.id.first_fav, R.id.second_fav, R.id.third_fav, R.id.fourth_fav, R.id.fifth_fav, R.id.six_fav};
                ImageView imageView;
                for (int i = 0; i < viewIds.length; i++) {
                    imageView = row.findViewById(viewIds[i]);
                    if (imageView != null) {
                        if (favIcons == null || favIcons.size() <= i) {
                            imageView.setVisibility(View.GONE);
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                            // The tag carries the object type that onClick reads back to open the
                            // chart.
                            imageView.setTag(favIcons.get(i));
                            imageView.setImageResource(ObjectInfo.getIcon(favIcons.get(i)));
                        }

                        imageView.setOnClickListener(this);
                    }
                }
            }
            return row;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The favorites group always has exactly one row, even when no favorites are set.
            if (groupPosition == 0)
                return 1;

            if (groupPosition < 1 || groupPosition > groups.size())
                return 0;

            SymbolGroup group = groups.get(groupPosition - 1);
            return group.objects.size();
        }

        @Nullable
        @Override
        public Object getGroup(int groupPosition) {
            if (groupPosition < 1 || groupPosition > groups.size())
                return null;
            return groups.get(groupPosition - 1);
        }

        @Override
        public int getGroupCount() {
            // The extra group for the favorites row keeps the count at 1 or more; onStart treats 1
            // as meaning there are no objects.
            return groups.size() + 1;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group ids equal positions, including 0 for the favorites group.
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Null for the favorites group, which is titled objects_last_used; a group with an
            // empty symbol is titled objects_independent_charts.
            SymbolGroup group = (SymbolGroup) getGroup(groupPosition);

            View row = inflater.inflate(R.layout.record_chart_window, parent, false);
            TextView txtName = row.findViewById(R.id.window_name);
            View addIcon = row.findViewById(R.id.add_indicator);

            if (txtName != null) {
                if (group == null)
                    txtName.setText(R.string.objects_last_used);
                else {
                    if (TextUtils.isEmpty(group.symbol)) {
                        txtName.setText(R.string.objects_independent_charts);
                    } else {
                        txtName.setText(group.symbol);
                    }
                }
            }

            // INVISIBLE keeps the icon's space in the header layout, unlike GONE.
            if (addIcon != null)
                addIcon.setVisibility(View.INVISIBLE);

            return row;
        }

        /**
         * Rebuilds both lists from scratch. If the terminal is missing or objectsInfoGet returns
         * false, no groups are built and only the favorites group remains.
         */
        public void reload() {
            this.allObjects.clear();
            this.groups.clear();

            TerminalObject terminalObject = Terminal.peekInstance();
            if (terminalObject != null) {
                if (terminalObject.objectsInfoGet(chartId, allObjects)) {
                    for (ObjectInfoLight light : allObjects) {
                         addToGroup(light);
                    }
                }
            }

            // Puts empty-symbol groups first and the rest in compareTo order; for example "XYZ",
            // "", "ABC" becomes "", "ABC", "XYZ".
            Collections.sort(groups, (a, b) -> compareGroups(a, b));
            notifyDataSetChanged();
        }

        private void addToGroup(@Nullable ObjectInfoLight objInfo) {
            Terminal terminal = Terminal.peekInstance();
            if (objInfo == null || terminal == null)
                return;

            String symbol = objInfo.symbol;
            SymbolGroup selectedGroup = null;
            // Linear search by symbol. TextUtils.equals treats two nulls as equal, so objects with
            // a null symbol share one group, and because a group is only created when none
            // matches, each symbol has at most one group.
            for (SymbolGroup group : groups) {
                if (TextUtils.equals(symbol, group.symbol)) {
                    selectedGroup = group;
                }
            }

            if (selectedGroup == null) {
                // The new group takes the object's symbol, which replaces the constructor's empty
                // default.
                selectedGroup = new SymbolGroup();
                selectedGroup.symbol = symbol;
                groups.add(selectedGroup);
            }
            selectedGroup.objects.add(objInfo);
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Tells the terminal to draw the given object type, then leaves this screen, by going back
         * on tablets and by navigating to the chart elsewhere. A type that the terminal rejects
         * throws instead of navigating.
         */
        private void openChart(int objectType) {
            Terminal terminal = Terminal.peekInstance();
            if (terminal == null)
                return;

            if (!terminal.objectSelect(objectType)) {
                throw new IllegalStateException("Illegal type of object: " + objectType);
            }

            terminal.historyChartCursorMode(-1, 1000);
            if (DeviceUtils.isTablet()) {
                backHandler.goBack(this);
            } else {
                backHandler.navigateTo(R.id.nav_chart, false);
            }
        }

        @Override
        public void onClick(View v) {
            // Only icons whose tag is set reach openChart, and the tag holds a Number taken from
            // the favorites list.
            final Object data = v.getTag();
            if (data == null)
                return;

            openChart(((Number) data).intValue());
        }

        /**
         * Null or empty symbols tie with each other and sort before all others; non-empty symbols
         * use String.compareTo, which is case-sensitive.
         */
        private static int compareGroups(SymbolGroup a, SymbolGroup b) {
            if (TextUtils.isEmpty(a.symbol) && TextUtils.isEmpty(b.symbol))
                return 0;
            else if (TextUtils.isEmpty(a.symbol) && !TextUtils.isEmpty(b.symbol))
                return -1;
            else if (!TextUtils.isEmpty(a.symbol) && TextUtils.isEmpty(b.symbol))
                return 1;
            else
                return a.symbol.compareTo(b.symbol);
        }
    }

    /**
     * One header group: the symbol its objects share (empty by default) and those objects in the
     * order reload added them.
     */
    private static class SymbolGroup {
        String symbol;
        final ArrayList<ObjectInfoLight> objects;

        public SymbolGroup() {
            this.symbol = "";
            this.objects = new ArrayList<>();
        }
    }

    /**
     * Registered in onStart and removed in onStop. onCreateMenu adds this fragment's menu items
     * and onMenuItemSelected forwards the selection to onOptionsItemSelected.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            addMenuItems(menu, menuInflater);
        }

        @Override
        public void onMenuClosed(@NonNull Menu menu) {

        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {

        }

        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
            return onOptionsItemSelected(menuItem);
        }

    };
}
