package net.syronix.channels;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout manager for the message list. It also decides when older history should be requested.
 */
public class ChatMessagesLayoutManager extends LinearLayoutManager {

    private final List<Integer> requestedPositions = new ArrayList<>();

    public ChatMessagesLayoutManager(Context context) {
        super(context);
        setStackFromEnd(false);
        setReverseLayout(true);
    }

    // true only once per position, when that position is ten items before the end
    public boolean shouldLoadMore() {
        int position = findLastVisibleItemPosition();
        // The check uses equality, not >=. With Z() at 50 only position 40 triggers, and a scroll
        // that jumps past 40 does not.
        if (position == getItemCount() - 10 && !requestedPositions.contains(position)) {
            requestedPositions.add(position);
            return true;
        }
        return false;
    }

    public boolean isFirstVisibleAtLeast(int index) {
        int position = findLastVisibleItemPosition();
        return position >= index;
    }
}
