/*
 * Intercepts a touch down that lands on a visible drag mark and then handles the whole gesture
 * itself. Each move onto a different row is reported at once, so the adapter reorders step by
 * step; the closing shift is reported only if the row ended elsewhere. The adapter doubles as the
 * listener, and if it does not implement DragListener the list behaves as a plain ListView.
 * dragStart and dragPosition hold a single drag's state and are cleared when the drag ends or
 * dragging is disabled.
 */
package net.syronix.metatrader5.ui.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list whose rows are reordered by dragging their drag mark (the row's view with the id given to
 * setDragMarkId). Its adapter hears each step of a drag as move(from, to), and the end of a drag
 * that moved a row as shift(start position, offset).
 */
public class OrderEditList extends ListView {
    public interface DragListener {
        void move(int from, int to);

        void shift(int from, int offset);
    }

    private int dragMarkId;
    private boolean dragEnabled = true;
    private int dragStart = INVALID_POSITION;
    private int dragPosition = INVALID_POSITION;

    public OrderEditList(Context context) {
        super(context);
    }

    public OrderEditList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderEditList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDragMarkId(int id) {
        dragMarkId = id;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        // Clearing the state in the middle of a gesture makes that gesture's later events fall
        // through to the normal list handling.
        if (!enabled)
            dragStart = dragPosition = INVALID_POSITION;
    }

    private DragListener listener() {
        final ListAdapter adapter = getAdapter();
        return adapter instanceof DragListener ? (DragListener) adapter : null;
    }

    /**
     * The position of the row whose visible drag mark lies under (x, y), or INVALID_POSITION.
     */
    private int findDragMark(int x, int y) {
        final int position = pointToPosition(x, y);
        if (position == INVALID_POSITION)
            return INVALID_POSITION;
        // Children are indexed from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition.
        final View row = getChildAt(position - getFirstVisiblePosition());
        final View mark = row == null ? null : row.findViewById(dragMarkId);
        if (mark == null || mark.getVisibility() != VISIBLE)
            return INVALID_POSITION;
        final Rect bounds = new Rect();
        mark.getDrawingRect(bounds);
        // The mark's rectangle is moved into this list's coordinates so it can be compared with
        // the touch point.
        offsetDescendantRectToMyCoords(mark, bounds);
        return bounds.contains(x, y) ? position : INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragEnabled && listener() != null) {
            // Intercepting on the down event claims the whole gesture, so the list neither scrolls
            // nor clicks while a row is dragged.
            dragStart = dragPosition = findDragMark((int) event.getX(), (int) event.getY());
            if (dragStart != INVALID_POSITION)
                return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final DragListener listener = listener();
        if (dragStart == INVALID_POSITION || listener == null)
            return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                final int position = pointToPosition((int) event.getX(), (int) event.getY());
                // Points between rows or outside them give INVALID_POSITION and are skipped, so
                // the last row reached is kept.
                if (position != INVALID_POSITION && position != dragPosition) {
                    listener.move(dragPosition, position);
                    dragPosition = position;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragPosition != dragStart)
                    listener.shift(dragStart, dragPosition - dragStart);
                dragStart = dragPosition = INVALID_POSITION;
                break;
        }
        return true;
    }
}
