/*
 * Shows SettingItem rows in a RecyclerView, every row inflated from the same checkbox layout.
 * setItems replaces the whole list and redraws it, and a tap on a row reports its item to the
 * listener set by setOnItemClickListener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5np.R;

/**
 * A settings list of SettingItem rows; a tap on a row tells its item.
 */
public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.Holder> {
    private final List<SettingItem> items = new ArrayList<>();
    private ItemClickListener<SettingItem> listener;

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }

    /**
     * The items are copied, so later changes to the caller's list don't reach the adapter; a null
     * list throws from addAll after the old rows are already cleared.
     */
    public void setItems(List<SettingItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener<SettingItem> listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.record_settings_checkbox, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final SettingItem item = items.get(position);
        final View view = holder.itemView;
        ((TextView) view.findViewById(R.id.title)).setText(item.title);
        final TextView hint = view.findViewById(R.id.hint);
        hint.setText(item.summary);
        // A null summary hides the hint line, while an empty summary still shows it.
        hint.setVisibility(item.summary == null ? View.GONE : View.VISIBLE);
        final CheckBox check = view.findViewById(R.id.check);
        check.setVisibility(item.checked == null ? View.GONE : View.VISIBLE);
        // The null check guards the unboxing, so a row without a check box reads as unchecked
        // instead of throwing.
        check.setChecked(item.checked != null && item.checked);
        view.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after binding still hears taps; with
            // none set, a tap does nothing.
            if (listener != null)
                listener.onItemSelected(item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
