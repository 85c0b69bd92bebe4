/*
 * Tracks at most one extra pointer at a time. pointerId holds its id while a ruler is active and
 * -1 otherwise, and lastX and lastY hold its last position so each move can report a delta.
 * onTouchEvent must receive every event of a gesture in order, and its return value says whether
 * the detector consumed the event.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The chart's ruler: a second finger put down while the first stays. It reports that pointer's
 * press, its moves (with the move since the last one) and its release, by pointer id, and is
 * active from the press to the release.
 */
public class RulerDetector {
    public interface RulerListener {
        void onRulerPress(int id, float x, float y);

        boolean onRulerDrag(int id, float x, float y, float dx, float dy);

        void onRulerRelease(int id, float x, float y);
    }

    private final RulerListener listener;
    /**
     * -1 means idle. Pointer ids are non-negative, so isActive tests for >= 0.
     */
    private int pointerId = -1;
    private float lastX;
    private float lastY;

    public RulerDetector(Context context, RulerListener listener) {
        this.listener = listener;
    }

    public boolean isActive() {
        return pointerId >= 0;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Another finger going down while a ruler is active is ignored, so the first ruler
                // pointer keeps the role until it lifts.
                if (isActive())
                    return false;
                pointerId = event.getPointerId(index);
                lastX = event.getX(index);
                lastY = event.getY(index);
                listener.onRulerPress(pointerId, lastX, lastY);
                return true;
            case MotionEvent.ACTION_MOVE: {
                // The stable pointer id is mapped to this event's index, which shifts as other
                // fingers lift. A result of -1 means the pointer is not in this event.
                final int i = isActive() ? event.findPointerIndex(pointerId) : -1;
                if (i < 0)
                    return false;
                final float x = event.getX(i);
                final float y = event.getY(i);
                // Deltas are measured from the last reported point. For example, last (100, 50)
                // and now (112, 47) give dx 12 and dy -3.
                final boolean consumed = listener.onRulerDrag(pointerId, x, y, x - lastX, y - lastY);
                // The position is updated even when the listener declines the move, so the next
                // delta starts from here.
                lastX = x;
                lastY = y;
                return consumed;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Another finger lifting leaves the ruler active. ACTION_UP and ACTION_CANCEL end
                // it no matter which pointer they carry.
                if (!isActive() || (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                        && event.getPointerId(index) != pointerId))
                    return false;
                final int id = pointerId;
                // The id is cleared before the callback, so a listener that checks isActive during
                // release already sees the detector as idle.
                pointerId = -1;
                listener.onRulerRelease(id, event.getX(index), event.getY(index));
                return true;
            default:
                return false;
        }
    }
}
