/*
 * Turns horizontal swipes on a ListView into showing or hiding one row's action container. onTouch
 * remembers the row under ACTION_DOWN. Once a move or release goes far and flat enough, it shows
 * that row's actions on a left swipe or hides the shown ones on a right swipe. Only one container
 * is visible at a time: showActions hides the previous one first, and shownActions holds the
 * visible one until it is hidden.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Swipe a list row to the left to show its action buttons (the children of the row's view with
 * the container id), to the right or a tap on a button to hide them again. The subclass decides
 * which buttons show (onPrepareActions, before they appear) and acts on a click (onActionClick,
 * whose base hides the buttons). Positions are the list's, headers counted.
 */
public class SwipeListTouchListener implements View.OnTouchListener {
    private final ListView listView;
    private final int actionContainer;
    /**
     * The system touch slop in pixels; a swipe must cover four times this distance.
     */
    private final int slop;
    private float downX;
    private float downY;
    /**
     * Reset after each handled swipe, so one gesture acts at most once even while more moves
     * arrive.
     */
    private int downPosition = ListView.INVALID_POSITION;
    private View shownActions;

    public SwipeListTouchListener(ListView listView, int actionContainer) {
        this.listView = listView;
        this.actionContainer = actionContainer;
        this.slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void onPrepareActions(View view, int position) {
    }

    public void onActionClick(View view, int position) {
        hideActions();
    }

    private void hideActions() {
        if (shownActions != null)
            shownActions.setVisibility(View.GONE);
        shownActions = null;
    }

    private void showActions(int position) {
        // getChildAt counts only visible rows, so the list position is shifted by the first
        // visible one; a row scrolled off screen yields null and nothing is shown.
        final View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        final View actions = row == null ? null : row.findViewById(actionContainer);
        if (actions == null)
            return;
        hideActions();
        onPrepareActions(actions, position);
        if (actions instanceof ViewGroup) {
            final ViewGroup buttons = (ViewGroup) actions;
            for (int i = 0; i < buttons.getChildCount(); i++)
                buttons.getChildAt(i).setOnClickListener(button -> onActionClick(button, position));
        }
        actions.setVisibility(View.VISIBLE);
        shownActions = actions;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downPosition = listView.pointToPosition((int) downX, (int) downY);
                // Returning false on down leaves taps and scrolls to the list.
                return false;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                final float dx = event.getX() - downX;
                // The gesture is ignored while it is shorter than four slops or not at least twice
                // as wide as tall. With slop 8, dx -40 and dy 15 acts (40 ≥ 32 and 40 ≥ 30); dx
                // -40 with dy 25 does not.
                if (downPosition == ListView.INVALID_POSITION || Math.abs(dx) < slop * 4
                        || Math.abs(dx) < Math.abs(event.getY() - downY) * 2)
                    return false;
                if (dx < 0)
                    showActions(downPosition);
                else
                    hideActions();
                downPosition = ListView.INVALID_POSITION;
                return true;
            }
        }
        return false;
    }
}
