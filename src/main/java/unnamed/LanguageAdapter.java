/*
 * Keeps its own copy of the language list plus one selected item. Every change redraws all rows.
 * The check mark compares by reference, while getSelectedPosition uses equals, so the selection
 * should be one of the listed objects.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the language list, the selected one checked.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {
    private final List<LanguageItem> items = new ArrayList<>();
    private LanguageItem selected;
    private ClickListener<LanguageItem> clickListener;

    public void setItems(List<LanguageItem> languages) {
        items.clear();
        // Copied into the adapter's own list, so later changes to the caller's list do not reach
        // it. The current selection is kept.
        items.addAll(languages);
        notifyDataSetChanged();
    }

    public void setSelection(LanguageItem item) {
        selected = item;
        notifyDataSetChanged();
    }

    /** -1 when nothing is selected. */
    public int getSelectedPosition() {
        // Found with equals, unlike the check mark in onBindViewHolder, which compares by
        // reference.
        return items.indexOf(selected);
    }

    public void setClickListener(ClickListener<LanguageItem> listener) {
        clickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final LanguageItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // Reference comparison: an equal but different object will not show as checked.
        holder.title.setChecked(item == selected);
        // The listener is read at click time, so setting it after binding still takes effect.
        // While it is null, clicks are ignored.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null)
                clickListener.onClick(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView title;

        Holder(View view) {
            super(view);
            // The platform single-choice layout's text1 is a CheckedTextView, which the field's
            // type relies on.
            title = view.findViewById(android.R.id.text1);
        }
    }
}
