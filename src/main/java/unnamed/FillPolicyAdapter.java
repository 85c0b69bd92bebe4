/*
 * Spinner adapter that shows a list of integer fill-policy codes as localized labels. The closed
 * view shows the label plus a fixed hint, and drop-down rows show the label only. Both inflate a
 * layout only when no convertView is offered, and both read the code through getItem and turn it
 * into text through getFillPolicyText.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5np.R;

public class FillPolicyAdapter extends BaseAdapter {
    private List<Integer> items = new ArrayList<>();
    /**
     * Held weakly, so the context must still be alive whenever views are inflated or labels are
     * looked up.
     */
    private final WeakReference<Context> contextRef;

    public FillPolicyAdapter(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    /**
     * Code 2 maps to fill_return and 0 to fill_or_kill; any other value falls to fill_or_cancel,
     * so 1 or 7 both show fill_or_cancel.
     */
    private String getFillPolicyText(int policy) {
        Context context = contextRef.get();
        switch (policy) {
            case 2:
                return context.getString(R.string.fill_return);
            case 0:
                return context.getString(R.string.fill_or_kill);
            default:
                return context.getString(R.string.fill_or_cancel);
        }
    }

    public void setItems(List<Integer> items) {
        // The caller's list is stored as given, not copied, and the spinner is told to redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Existing row views are reused, and a layout is inflated only for new rows.
        if (convertView == null) {
            Context context = contextRef.get();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view =  inflater.inflate(R.layout.record_param_spinner_dropdown, parent, false);
        }

        // getItem returns null for an out-of-range position, and unboxing that would fail, so
        // position must be within the list.
        int fillPolicy = (int) getItem(position);
        TextView titleView = (TextView) view.findViewById(R.id.param_title);
        if (titleView != null) {
            titleView.setText(getFillPolicyText(fillPolicy));
        }
        return view;
    }

    @Override
    public Object getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The policy code itself serves as the row id, and -1 marks a position outside the list.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            Context context = contextRef.get();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.record_param_spinner, parent, false);
        }

        int fillPolicy = (int) getItem(position);
        TextView titleView = (TextView) view.findViewById(R.id.param_title);
        if (titleView != null) {
            titleView.setText(getFillPolicyText(fillPolicy));
        }

        // Only the closed spinner view carries the hint label.
        TextView hintView = (TextView) view.findViewById(R.id.param_hint);
        if (hintView != null) {
            hintView.setText(R.string.fill_policy);
        }
        return view;
    }
}
