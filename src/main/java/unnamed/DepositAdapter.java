/*
 * List adapter of starting deposits: an ascending list rebuilt from the fixed amounts, with at
 * most one extra default amount inserted in order. Rows are built in code as two TextViews, amount
 * and currency, and reused when the list view passes one back. setCurrency only changes the label
 * shown on every row.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5np.R;

/**
 * The deposits a demo account can start with, in the group's currency; a group's own default
 * deposit joins the list in its place.
 */
public class DepositAdapter extends BaseAdapter {
    private static final int[] DEPOSITS = {1000, 3000, 5000, 10000, 25000, 50000, 100000, 500000, 1000000};

    private final Context context;
    private final List<Integer> deposits = new ArrayList<>();
    private String currency = "";

    public DepositAdapter(Context context) {
        this.context = context;
        // Fills the list with the fixed amounts before first use, so getCount is never zero.
        clearDefaultDeposit();
    }

    public void setCurrency(String currency) {
        this.currency = currency == null ? "" : currency;
        notifyDataSetChanged();
    }

    public void setDefaultDeposit(int deposit) {
        // Reset first, so each call replaces the previous default instead of adding another.
        clearDefaultDeposit();
        // An amount already listed, such as 5000, is not added a second time.
        if (!deposits.contains(deposit)) {
            int i = 0;
            // A linear scan to the first larger amount keeps the list ascending: 7500 goes in at
            // index 3, after 5000, and 2000000 goes at the end.
            while (i < deposits.size() && deposits.get(i) < deposit)
                i++;
            deposits.add(i, deposit);
        }
        notifyDataSetChanged();
    }

    public void clearDefaultDeposit() {
        deposits.clear();
        for (int deposit : DEPOSITS)
            deposits.add(deposit);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return deposits.size();
    }

    @Override
    public Object getItem(int position) {
        return deposits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any LinearLayout passed back is taken as one of this adapter's rows and its two views
        // are found by id.
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : newRow();
        ((TextView) row.findViewById(R.id.deposit_value)).setText(String.valueOf(deposits.get(position)));
        ((TextView) row.findViewById(R.id.deposit_currency)).setText(currency);
        return row;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) DeviceUtils.dpToPx(16);
        row.setPadding(padding, 0, padding, 0);
        row.setMinimumHeight((int) DeviceUtils.dpToPx(48));
        TextView value = new TextView(context);
        value.setId(R.id.deposit_value);
        value.setTextSize(16);
        TextView unit = new TextView(context);
        unit.setId(R.id.deposit_currency);
        // The currency label sits half the row padding, 8 dp, after the amount.
        unit.setPadding(padding / 2, 0, 0, 0);
        row.addView(value);
        row.addView(unit);
        return row;
    }
}
