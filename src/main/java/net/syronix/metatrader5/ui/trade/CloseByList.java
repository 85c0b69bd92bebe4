/*
 * Vertical list of trade positions for a close-by choice, built as plain child views from a
 * ListAdapter. refreshChildren keeps one CloseByLineView per adapter item, trimming extra rows
 * from the front and appending missing ones, and reruns whenever the adapter reports a change.
 * selectedPositionId is the shared selection state: clicks and setSelectedPositionId change it and
 * repaint checked records and dividers through updateSelection, and both report the id to the
 * OrderSelectedListener. A row is only drawn as checked when choiceMode is 1.
 */
package net.syronix.metatrader5.ui.trade;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5np.R;

public class CloseByList extends LinearLayout implements View.OnClickListener {

    private ListAdapter adapter;
    // 1 makes the records checkable (single selection)
    private int choiceMode = 0;
    /**
     * Id of the selected TradePosition; refreshChildren resets it to 0 when no adapter item
     * carries the stored id and a listener is set.
     */
    private long selectedPositionId;
    /**
     * Optional view drawn above the first row, supplied through setTopDivider; it is highlighted
     * when the first row is selected.
     */
    private View topDivider = null;
    private OrderSelectedListener orderSelectedListener = null;

    /**
     * One row: inflates the close-by line layout, forwards tag, checked and checkable state to its
     * inner CloseByRecordView, and colours its own divider.
     */
    private class CloseByLineView extends FrameLayout {
        public CloseByLineView(Context context) {
            super(context);

            inflate(context, R.layout.control_close_by_line, this);
        }

        protected void setDividerSelected(boolean selected) {
            View divider = findViewById(R.id.divider);

            if (divider != null) {
                divider.setBackgroundResource(selected ? R.color.color_list_divider_selected : R.color.color_list_divider);
            }
        }

        protected void setRecordChecked(boolean checked) {
            CloseByRecordView view = findViewById(R.id.close_by_record);

            if (view != null) {
                view.setChecked(checked);
            }
        }

        protected void applyChoiceMode(int choiceMode) {
            CloseByRecordView view = findViewById(R.id.close_by_record);

            if (view != null) {
                view.setCheckable(choiceMode == 1);
            }
        }

        /**
         * The tag is kept on the inner record view rather than on this frame, because that view
         * reads its TradePosition from its own tag when drawing its header; getTag reads it back
         * from there.
         */
        @Override
        public void setTag(Object tag) {
            View view = findViewById(R.id.close_by_record);

            if (view != null) {
                view.setTag(tag);
            }
        }

        @Override
        public Object getTag() {
            View view = findViewById(R.id.close_by_record);

            if (view == null) {
                return null;
            }

            return view.getTag();
        }
    }

    public interface OrderSelectedListener {
        void onOrderSelected(long orderId);
    }

    public CloseByList(Context context, AttributeSet attrs) {
        super(context, attrs);

        // No adapter exists yet at construction, so this only clears any children.
        refreshChildren();
    }

    public CloseByList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        refreshChildren();
    }

    /**
     * The selected row gets a checked record and a selected divider, and the divider of the row
     * above it (or topDivider for row 0) is highlighted too, so both lines framing the row are
     * coloured. For example selecting row 2 of 4 highlights the dividers of rows 1 and 2. Rows are
     * visited in order, so row i - 1 has already been reset before row i recolours its divider.
     * Nothing is checked when choiceMode is not 1.
     */
    private void updateSelection() {
        if (topDivider != null) {
            topDivider.setBackgroundResource(R.color.color_list_divider);
        }

        for (int i = 0; i < getChildCount(); i++) {
            CloseByLineView view = (CloseByLineView) getChildAt(i);
            // Relies on refreshChildren having tagged every child with a TradePosition.
            TradePosition position = (TradePosition) view.getTag();

            if (selectedPositionId == position.id && choiceMode == 1) {
                view.setRecordChecked(true);
                view.setDividerSelected(true);

                if (i > 0) {
                    ((CloseByLineView) getChildAt(i - 1)).setDividerSelected(true);
                }

                if (i == 0 && topDivider != null) {
                    topDivider.setBackgroundResource(R.color.color_list_divider_selected);
                }
            } else {
                view.setRecordChecked(false);
                view.setDividerSelected(false);
            }
        }
    }

    private void refreshChildren() {
        if (adapter == null) {
            removeAllViewsInLayout();
            return;
        }

        // Extra rows are dropped from the front; all remaining rows are retagged in the loop
        // below, so which view object ends up holding which item does not matter.
        while (getChildCount() > adapter.getCount()) {
            removeViewAt(0);
        }

        boolean selectedPositionExist = false;

        for (int i = 0; i < adapter.getCount(); i++) {
            TradePosition position = (TradePosition) adapter.getItem(i);
            CloseByLineView view;

            // Rows are visited in order after the extras are gone, so index i equals the child
            // count exactly when that row is missing. For example 2 rows and 3 items reuse rows 0
            // and 1 and append a new row 2.
            if (i == getChildCount()) {
                view = new CloseByLineView(getContext());
                view.setClickable(true);
                view.setOnClickListener(this);

                addView(view);
            } else {
                view = (CloseByLineView) getChildAt(i);
            }

            view.setTag(position);
            view.applyChoiceMode(choiceMode);

            // Only the checked state is set here; dividers keep whatever updateSelection last
            // painted.
            if (position.id == selectedPositionId) {
                view.setRecordChecked(true);
                selectedPositionExist = true;
            } else {
                view.setRecordChecked(false);
            }
        }

        // When the stored id matches no item, the selection is reset to 0 and the listener is
        // told; without a listener the old id is kept.
        if (!selectedPositionExist && orderSelectedListener != null) {
            selectedPositionId = 0;
            orderSelectedListener.onOrderSelected(selectedPositionId);
        }
    }

    /**
     * Walks the subtree depth first, invalidating each descendant after its own children, so
     * custom-drawn rows redraw whenever the list is invalidated.
     */
    public void invalidateTree(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int i = 0; i < group.getChildCount(); i++) {
                view = group.getChildAt(i);

                invalidateTree(view);

                if (view != null) {
                    view.invalidate();
                }
            }
        }
    }

    public long getSelectedPositionId() {
        return selectedPositionId;
    }

    @Override
    public void invalidate() {
        invalidateTree(this);

        super.invalidate();
    }

    @Override
    public void onClick(View v) {
        // v is the clicked CloseByLineView, whose getTag returns the inner record view's
        // TradePosition; rows without a tag are ignored.
        TradePosition order = (TradePosition) v.getTag();

        if (order == null) {
            return;
        }

        selectedPositionId = order.id;

        updateSelection();

        if (orderSelectedListener != null) {
            orderSelectedListener.onOrderSelected(selectedPositionId);
        }
    }

    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshChildren();
        }

        @Override
        public void onInvalidated() {
            refreshChildren();
        }
    };

    /**
     * Moves the change observer from the old adapter to the new one, then builds the rows at once.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(adapterObserver);
        }

        this.adapter = adapter;
        this.adapter.registerDataSetObserver(adapterObserver);

        refreshChildren();
    }

    /**
     * Updates each row's checkability and repaints the selection, since the checked look depends
     * on choiceMode being 1.
     */
    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;

        for (int i = 0; i < getChildCount(); i++) {
            ((CloseByLineView) getChildAt(i)).applyChoiceMode(choiceMode);
        }

        updateSelection();
    }

    public void setOnOrderSelectedListener(OrderSelectedListener listener) {
        this.orderSelectedListener = listener;
    }

    /**
     * The listener is notified even when the id is unchanged.
     */
    public void setSelectedPositionId(long positionId) {
        this.selectedPositionId = positionId;

        updateSelection();

        if (orderSelectedListener != null) {
            orderSelectedListener.onOrderSelected(selectedPositionId);
        }
    }

    public void setTopDivider(View view) {
        topDivider = view;
    }
}
