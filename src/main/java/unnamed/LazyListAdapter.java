/*
 * Serves a RecyclerView from a count alone, fetching items by index only when a row is bound.
 * Callers set the count with setItemCount, which redraws the list. Subclasses create the row
 * views. onBindViewHolder then asks getItem for the bound position and passes the item, its
 * position and the holder on to onBindView.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose rows are fetched from their source only when they are shown: it knows the count,
 * and asks for each item as its row is bound.
 */
public abstract class LazyListAdapter<T> extends RecyclerView.Adapter<LazyListAdapter.ViewHolder> {
    protected final Context context;
    /**
     * Starts at zero, so the list stays empty until setItemCount is called.
     */
    private int itemCount;

    public LazyListAdapter(Context context) {
        this.context = context;
    }

    protected abstract View onCreateView(ViewGroup container);

    protected abstract void onBindView(T item, int position, ViewHolder holder);

    protected abstract T getItem(int index);

    public void setItemCount(int count) {
        itemCount = count;
        // Every row is rebound, because the adapter keeps no record of which items changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(onCreateView(parent));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getItem runs on every bind, so a row scrolled back into view fetches its item again.
        onBindView(getItem(position), position, holder);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    /** A row whose item is still on its way. */
    public static class PlaceholderHolder extends ViewHolder {
        public PlaceholderHolder(View view) {
            super(view);
        }
    }
}
