/*
 * Shows MenuItem rows through BaseListAdapter. Each row's root view is a TextView that shows the
 * title with a start-side icon and takes its text colour from the alert flag. Taps go to one
 * shared listener. Diffing treats rows with equal ids as the same item and compares title and icon
 * to decide whether to rebind.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The rows of the message menu: icon and title; alert rows in the error colour.
 */
public class MessageMenuAdapter extends BaseListAdapter<MenuItem, MessageMenuAdapter.Holder> {
    private ClickListener<MenuItem> listener;

    public void setOnItemClickListener(ClickListener<MenuItem> listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return LayoutRes.message_menu_item;
    }

    @Override
    protected Holder createViewHolder(View view, int viewType) {
        return new Holder(view);
    }

    @Override
    protected void bindViewHolder(Holder holder, MenuItem item) {
        // The layout's root view must be the TextView itself, or this cast fails.
        final TextView title = (TextView) holder.itemView;
        title.setText(item.getTitleRes());
        // Relative placement puts the icon at the start edge, which is the right side in
        // right-to-left layouts.
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
        title.setTextColor(ContextCompat.getColor(title.getContext(), item.hasFlag(ItemFlags.alert) ? ColorRes.error : ColorRes.text));
        title.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after binding still receives clicks.
            if (listener != null)
                listener.onClick(item);
        });
    }

    @Override
    protected boolean areItemsTheSame(MenuItem oldItem, MenuItem newItem) {
        return oldItem.getId() == newItem.getId();
    }

    @Override
    protected boolean areContentsTheSame(MenuItem oldItem, MenuItem newItem) {
        // Flags take no part here, so a change to the alert flag alone does not count as a content
        // change.
        return oldItem.getTitleRes() == newItem.getTitleRes() && oldItem.getIconRes() == newItem.getIconRes();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
