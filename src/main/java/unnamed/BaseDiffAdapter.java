/*
 * Subclasses supply the layout, the holder creation, the binding and the two equality checks. This
 * class inflates rows and binds them from its own list. On setItems it diffs a snapshot of the old
 * list against a copy of the new one, then dispatches only the changes.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its own copy of the items: a new list is compared with the old one (same
 * item, same content), so only the rows that changed are bound again.
 */
public abstract class BaseDiffAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * The adapter's own list; setItems copies into it, so a caller's list can change later without
     * getting out of step with the rows.
     */
    private final List<T> items = new ArrayList<>();

    protected abstract int getLayoutResource(int viewType);

    protected abstract VH onCreateViewHolder(View view, int viewType);

    protected abstract void onBindViewHolder(VH holder, T item);

    protected abstract boolean areItemsTheSame(T oldItem, T newItem);

    protected abstract boolean areContentsTheSame(T oldItem, T newItem);

    /** Binds only what a payload names; false binds the whole row. */
    protected boolean onBindViewHolder(VH holder, T item, List<Object> payloads) {
        return false;
    }

    /**
     * Returns the live list, not a copy; changing it directly bypasses the diff and sends no
     * notifications.
     */
    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> list) {
        final List<T> old = new ArrayList<>(items);
        // Null becomes an empty list, so clearItems() removes every row and sends removal
        // notifications.
        final List<T> fresh = list == null ? new ArrayList<>() : new ArrayList<>(list);
        final DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return old.size();
            }

            @Override
            public int getNewListSize() {
                return fresh.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return BaseDiffAdapter.this.areItemsTheSame(old.get(oldPosition), fresh.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return BaseDiffAdapter.this.areContentsTheSame(old.get(oldPosition), fresh.get(newPosition));
            }
        });
        // The list is replaced before dispatch, so when RecyclerView rebinds changed rows,
        // getItemCount and onBindViewHolder already see the new items.
        items.clear();
        items.addAll(fresh);
        diff.dispatchUpdatesTo(this);
    }

    public void clearItems() {
        setItems(null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResource(viewType), parent, false);
        return onCreateViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, items.get(position));
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        // Unless the subclass handles the payloads and returns true, the full bind runs.
        if (!onBindViewHolder(holder, items.get(position), payloads))
            onBindViewHolder(holder, items.get(position));
    }
}
