/*
 * Turns a left swipe on a list row into a position callback, then has the adapter rebind that row
 * so it comes back.
 */
package net.syronix.channels;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swiping a message to the left replies to it; the row springs back into place.
 */
public class SwipeReplyCallback extends ItemTouchHelper.SimpleCallback {
    public interface Listener {
        void onSwiped(int position);
    }

    private final Listener listener;

    public SwipeReplyCallback(Context context, Listener listener) {
        // Zero drag directions and only LEFT for swiping, so rows can't be dragged and right
        // swipes are ignored.
        super(0, ItemTouchHelper.LEFT);
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        final int position = viewHolder.getBindingAdapterPosition();
        // The holder has no adapter position while its item is being removed or an update is
        // pending layout; then nothing is reported.
        if (position == RecyclerView.NO_POSITION)
            return;
        listener.onSwiped(position);
        // ItemTouchHelper leaves a swiped row off screen; notifying a change rebinds it in place,
        // which gives the spring-back.
        if (viewHolder.getBindingAdapter() != null)
            viewHolder.getBindingAdapter().notifyItemChanged(position);
    }
}
