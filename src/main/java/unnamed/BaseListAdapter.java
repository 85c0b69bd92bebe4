/*
 * Implements each of BaseDiffAdapter's abstract hooks by forwarding to an abstract method with
 * another name, so subclasses implement getItemLayoutId, createViewHolder and bindViewHolder
 * instead.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A BaseDiffAdapter under the names its chat lists implement.
 */
public abstract class BaseListAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseDiffAdapter<T, VH> {
    protected abstract int getItemLayoutId(int viewType);

    protected abstract VH createViewHolder(View view, int viewType);

    protected abstract void bindViewHolder(VH holder, T item);

    @Override
    protected int getLayoutResource(int viewType) {
        return getItemLayoutId(viewType);
    }

    @Override
    protected VH onCreateViewHolder(View view, int viewType) {
        return createViewHolder(view, viewType);
    }

    /**
     * Only the full bind is forwarded; the payload bind keeps BaseDiffAdapter's default of
     * returning false.
     */
    @Override
    protected void onBindViewHolder(VH holder, T item) {
        bindViewHolder(holder, item);
    }
}
