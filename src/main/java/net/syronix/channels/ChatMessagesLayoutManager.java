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

    // true only once per threshold, when the last visible position reaches ten items before the end
    public boolean shouldLoadMore() {
        int position = findLastVisibleItemPosition();
        // The check uses >=, so a scroll that jumps past the threshold still triggers. With Z() at 50
        // any position from 40 on triggers, once.
        int threshold = Math.max(0, getItemCount() - 10);
        if (position >= threshold && !requestedPositions.contains(threshold)) {
            requestedPositions.add(threshold);
            return true;
        }
        return false;
    }

    public boolean isFirstVisibleAtLeast(int index) {
        int position = findLastVisibleItemPosition();
        return position >= index;
    }
}
