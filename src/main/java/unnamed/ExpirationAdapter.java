/*
 * A spinner adapter over the expiration types that a symbol's tradeTimeFlags allow. It stores type
 * indexes, so a list position and a type can differ, and findPosition maps between them. The
 * closed row can show a formatted time beside the name, while drop-down rows never do. setTime and
 * setTimeVisible each refresh the views through notifyDataSetChanged.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5np.R;

/**
 * The expiration types a symbol allows (0 good till cancelled, 1 today, 2 specified time, 3
 * specified day), each with its name; the chosen time shows beside a type that takes one.
 */
public class ExpirationAdapter extends BaseAdapter {
    /**
     * FLAGS and NAMES are parallel by type index; an entry in types indexes both arrays.
     */
    private static final int[] FLAGS = {SymbolInfo.TIME_FLAGS_GTC, SymbolInfo.TIME_FLAGS_DAY,
            SymbolInfo.TIME_FLAGS_SPECIFIED, SymbolInfo.TIME_FLAGS_SPECIFIED_DAY};
    private static final int[] NAMES = {R.string.expiration_gtc, R.string.expiration_day,
            R.string.expiration_specified, R.string.expiration_specified_day};
    private final Activity activity;
    /**
     * Holds type indexes in ascending order; a symbol that allows only DAY and SPECIFIED gives [1,
     * 2].
     */
    private final List<Integer> types = new ArrayList<>();
    private long time;
    private boolean timeVisible;

    public ExpirationAdapter(Activity activity, SymbolInfo symbol, DateTimePickerDialog.OnDateSelectedListener listener) {
        this.activity = activity;
        // A null symbol lists all four types.
        for (int type = 0; type < FLAGS.length; type++)
            if (symbol == null || (symbol.tradeTimeFlags & FLAGS[type]) != 0)
                types.add(type);
    }

    /**
     * Returns -1 when the symbol does not allow the type; with [1, 2], type 2 is at position 1.
     */
    public int findPosition(int type) {
        return types.indexOf(type);
    }

    public void setTime(long time) {
        this.time = time;
        notifyDataSetChanged();
    }

    public void setTimeVisible(boolean visible) {
        timeVisible = visible;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The closed spinner shows the time only while timeVisible is set.
        return bind(position, view, parent, R.layout.record_param_spinner, timeVisible);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // Drop-down rows always pass false, so the list never shows a time.
        return bind(position, view, parent, R.layout.record_param_spinner_dropdown, false);
    }

    private View bind(int position, View view, ViewGroup parent, int layout, boolean withTime) {
        if (view == null)
            view = LayoutInflater.from(activity).inflate(layout, parent, false);
        ((TextView) view.findViewById(R.id.param_title)).setText(NAMES[types.get(position)]);
        TextView hint = view.findViewById(R.id.param_hint);
        // A layout without a param_hint view is skipped, and a time of 0 or less shows an empty
        // hint instead of a date.
        if (hint != null)
            hint.setText(withTime && time > 0 ? PeriodFormatter.formatDateTime(time) : "");
        return view;
    }
}
