/*
 * Shows every graphical object type as an always-expanded two-level list and, when a child row is
 * tapped, asks the terminal to select that type for placing on the chart. The static
 * objectTypeGroups table drives the adapter: each inner array is one group, and each value in it
 * is a type id that serves as the child item, its stable id, and the key for its label and icon,
 * while a group's caption comes from its first id. onViewCreated attaches the adapter, expands
 * each group, registers both click handlers and posts a resize so the list takes the root view's
 * height after layout. A child click goes through selectObjectType, which records the type,
 * changes the chart cursor mode and leaves this screen.
 */
package net.syronix.metatrader5.ui.objects;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.ObjectInfo;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;

import unnamed.DeviceUtils;

/**
 * Fragment representing graphical object addition
 */
public class ObjectAddFragment extends BaseToolbarFragment implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    //  Objects groups with item Ids
    public static final Integer[][] objectTypeGroups = {
        {0, 1, 2, 3, 4,
         5},
        {6, 7, 8, 9},
        {10, 11, 12},
        {13, 14, 15, 16, 17, 18},
        {19, 20},
        {21, 22, 23}
    };

    /**
     * Constructor
     */
    public ObjectAddFragment() {
        super(2);
    }

    //  Expandable list adapter
    final BaseExpandableListAdapter objectAdapter = new BaseExpandableListAdapter() {

        @Override
        public Object getChild(final int groupPosition, final int childPosition) {
            // Positions outside the table yield null instead of an exception, so getChildView,
            // getGroup and onChildClick check for null before using the result.
            try {
                return objectTypeGroups[groupPosition][childPosition];
            } catch (NullPointerException | ArrayIndexOutOfBoundsException ignored) {
            }
            return null;
        }

        @Override
        public long getChildId(final int groupPosition, final int childPosition) {
            // The type id itself is the child id, which is why hasStableIds can return true;
            // unlike getChild, an out-of-range position throws here.
            return objectTypeGroups[groupPosition][childPosition];
        }

        @Override
        public View getChildView(final int groupPosition,
                                 final int childPosition,
                                 final boolean isLastChild,
                                 View view,
                                 final ViewGroup parent) {

            // A recycled row is reused as is; a new row is inflated only when the list has none to
            // hand over.
            if (view == null) {
                final LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.record_add_object, parent, false);
            }
            final Integer typeId = (Integer) getChild(groupPosition, childPosition);
            // Null means the position lies outside the table, and the row is returned without
            // being filled.
            if (typeId == null) {
                return view;
            }

            // Name
            final TextView nameView = (TextView) view.findViewById(R.id.name);
            if (nameView != null) {
                nameView.setText(ObjectInfo.getType(getActivity(), typeId));
            }

            // Object icon
            final ImageView iconView = (ImageView) view.findViewById(R.id.obj_icon);
            if (iconView != null) {
                final int iconId = ObjectInfo.getIcon(typeId);
                // getIcon returns -1 when a type has no icon, and the image view is then left as
                // it is.
                if (iconId != -1) {
                    iconView.setImageResource(iconId);
                }
            }

            // Description
            final View descriptionView = view.findViewById(R.id.description);
            if (descriptionView != null) {
                // Every row in this list has its description hidden, so only the name and icon
                // show.
                descriptionView.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public int getChildrenCount(final int groupPosition) {
            try {
                // The child count is the inner array's length; for example, group 3 holds types 13
                // to 18, giving 6 children.
                return objectTypeGroups[groupPosition].length;
            } catch (ArrayIndexOutOfBoundsException ignored) {
            }
            return 0;
        }

        @Override
        public Object getGroup(final int groupPosition) {
            // A group's caption is the group name of its first type; for example, group 2 starts
            // with type 10, so its caption comes from ObjectInfo.getGroup for type 10.
            final Integer typeId = (Integer) getChild(groupPosition, 0);
            return typeId != null ? ObjectInfo.getGroup(getActivity(), typeId) : null;
        }

        @Override
        public int getGroupCount() {
            return objectTypeGroups.length;
        }

        @Override
        public long getGroupId(final int groupPosition) {
            // Group ids are the positions, which stay stable because the table never changes at
            // run time.
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition,
                                 final boolean isExpanded,
                                 View convertView,
                                 final ViewGroup parent) {

            if (convertView == null) {
                final LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.record_indicators_group,
                        parent, false);
            }
            final TextView text = convertView.findViewById(R.id.caption);
            if (text != null) {
                // Each group in the table is non-empty, so getGroup finds a first type for every
                // position from 0 to getGroupCount() - 1 before the caption is uppercased.
                text.setText(getGroup(groupPosition).toString().toUpperCase());
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Both child and group ids come from the fixed table, so they keep their meaning
            // across data refreshes.
            return true;
        }

        @Override
        public boolean isChildSelectable(final int groupPosition, final int childPosition) {
            return true;
        }
    };

    /**
     * Set type of object for adding and close the fragment
     *
     * @param typeId Id type of object
     */
    private void selectObjectType(final int typeId) {
        // With no terminal instance, nothing is selected and the fragment stays open.
        final Terminal term = Terminal.peekInstance();
        if (term == null) {
            return;
        }
        // The type is saved as the last used one, and the chart cursor mode is changed, only when
        // the terminal accepts it; a rejected type just adds a journal entry.
        if (term.objectSelect(typeId)) {
            Settings.setLastObjectType(typeId);
            term.historyChartCursorMode(-1, 1000);
        } else {
            Journal.add("Terminal", "Illegal type of object");
        }

        // The screen is left in both outcomes: a tablet closes this fragment, while a phone
        // navigates to the chart destination with Boolean.FALSE as its argument.
        if (DeviceUtils.isTablet()) {
            navigationController.close(this);
        } else {
            navigationController.navigateTo(R.id.nav_chart, Boolean.FALSE);
        }
    }

    /**
     * Change properties list to height of the main view
     *
     * @param view Root view
     */
    private static void resizePropertiesList(final View view) {
        final ExpandableListView propertiesList
                = view.findViewById(R.id.properties);
        if (propertiesList != null) {
            final ViewGroup.LayoutParams params
                    = propertiesList.getLayoutParams();
            // The root view's height is 0 until layout has run, so this is called only through the
            // posted runnable below.
            params.height = view.getHeight();
            propertiesList.setLayoutParams(params);
        }
    }

    /**
     * Post request for the resize properties list
     */
    private void postResizePropertiesList() {
        final View view = getView();
        if (view == null) {
            return;
        }
        // Posting to the view's queue delays the resize until after the pending layout pass, when
        // getHeight returns the measured value.
        view.post(() -> ObjectAddFragment.resizePropertiesList(view));
    }

    /**
     * Set the title and reset the main activity
     */
    @Override
    public void onStart() {
        super.onStart();
        //  Set title
        setTitleRes(R.string.object_add_title);
        //  Reset main activity
        resetMainActivity();
    }

    /**
     * Notification that fragment view is created
     *
     * @param view               View
     * @param savedInstanceState Saved instance state
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a terminal, the adapter, the listeners and the resize are all skipped, so the
        // list stays empty.
        if (Terminal.peekInstance() == null) {
            return;
        }

        //  Create adapter of properties list
        final ExpandableListView properties = view.findViewById(R.id.properties);
        if (properties != null) {
            properties.setAdapter(objectAdapter);
            //  Expand all groups
            for (int i = 0; i < objectTypeGroups.length; i++) {
                properties.expandGroup(i);
            }
            //  Set listeners
            properties.setOnChildClickListener(this);
            properties.setOnGroupClickListener(this);
        }
        postResizePropertiesList();
    }

    /**
     * Create view
     *
     * @param inflater           LayoutInflater
     * @param container          Container
     * @param savedInstanceState Saved instance state
     * @return View
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public View onCreateView(final LayoutInflater inflater,
                   final ViewGroup container,
                   final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_objects, container, false);
    }

    /**
     * Clicked on an item in the list
     *
     * @param parent        Parent view
     * @param v             Clicked view
     * @param groupPosition Group position
     * @param childPosition Child position
     * @param id            Id
     * @return True if event is consumed
     */
    @Override
    public boolean onChildClick(final ExpandableListView parent,
                                final View v,
                                final int groupPosition,
                                final int childPosition,
                                final long id) {

        //  Get data of current child
        final Integer typeId = (Integer) objectAdapter.getChild(groupPosition, childPosition);
        if (typeId != null) {
            selectObjectType(typeId);
        }
        // The click is always consumed, even when the position maps to no type.
        return true;
    }

    /**
     * Clicked on a group in the list
     *
     * @param parent        Parent view
     * @param v             Clicked view
     * @param groupPosition Group position
     * @param id            Id
     * @return True if event is consumed
     */
    @Override
    public boolean onGroupClick(final ExpandableListView parent,
                                final View v,
                                final int groupPosition,
                                final long id) {
        // Tapping a header expands the group again and consumes the event, so the groups cannot be
        // collapsed from the list.
        if (parent != null) {
            parent.expandGroup(groupPosition);
        }
        return true;
    }
}
