package net.syronix.metatrader5.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Date;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Settings;

import unnamed.HistoryPeriod;
import unnamed.PeriodFormatter;
import unnamed.TimeUtils;

/**
 * History period list adapter.
 */
public class PeriodAdapter extends BaseAdapter {
    /**
     * The index doubles as the period type for 0–3, and 4 is the custom range.
     */
    private int                       selectedIndex;
    private long startTime, endTime;
    /**
     * Held weakly so the adapter does not keep the context alive, and getItem throws once the
     * context is collected.
     */
    private final WeakReference<Context>  contextRef;
    /**
     * The order is significant: index 0 is today and index 4 is custom, and both toPeriodType and
     * getView rely on these positions.
     */
    private static final PeriodItem[] PERIODS = new PeriodItem[] {
            new PeriodItem(R.drawable.ic_period_day, R.string.today),
            new PeriodItem(R.drawable.ic_period_week, R.string.last_week),
            new PeriodItem(R.drawable.ic_period_month, R.string.last_month),
            new PeriodItem(R.drawable.ic_period_three_months, R.string.last_3_months),
            new PeriodItem(R.drawable.ic_period_custom, R.string.custom_period)
    };

    /**
     * Maps 0–3 to themselves and any other value, negatives included, to 4.
     */
    public static int toPeriodType(int index) {
        switch (index) {
        case 0:
            return 0;
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            return 3;

        default:
            return 4;
        }
    }

    /**
     * Period entry record
     */
    private static class PeriodItem {
        public final int iconResource;
        public final int titleResource;

        public PeriodItem(int icon, int title) {
            iconResource = icon;
            titleResource = title;
        }
    }

    /**
     * Period constructor.
     *
     * @param context context
     */
    public PeriodAdapter(Context context) {
        super();
        contextRef = new WeakReference<>(context);
        // Without a terminal instance the selection stays 0 and the range stays 0..0 from the
        // field defaults.
        if (Terminal.peekInstance() == null)
            return;
        restoreSelection();
    }

    /**
     * Restore selection and time range from settings.
     */
    private void restoreSelection() {
        // A stored entity replaces the default of period 0 ending now.
        final HistoryPeriod entity = (HistoryPeriod) Settings.getObject("History.Period.Entity");
        long start, end;

        int periodType = 0;
        end = TimeUtils.currentTime();
        start = TimeUtils.periodStart(periodType, end);

        if (entity != null) {
            periodType = entity.getPeriod();
            start = entity.getFrom();
            end = entity.getTo();
        }
        // selectPeriod writes settings again, so restoring saves the same entity back.
        selectPeriod(periodType, start, end);
        setRange(start, end);
    }

    /**
     * Get start time.
     *
     * @return start time
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Get icon resource for the selected period.
     *
     * @return icon resource id
     */
    public int getIconResource() {
        PeriodItem item = (PeriodItem) getItem(selectedIndex);
        if (item != null)
            return item.iconResource;

        return R.drawable.ic_period_day;
    }

    /**
     * Get selected index.
     *
     * @return index of the selected period
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Get end time.
     *
     * @return end time
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * Get items count.
     *
     * @return items count
     */
    @Override
    public int getCount() {
        return PERIODS.length;
    }

    /**
     * Get items.
     *
     * @param index index of a period
     * @return PeriodItem
     */
    @Override
    public Object getItem(int index) {
        Context context = contextRef.get();
        // An index out of range or a collected context throws IllegalArgumentException.
        if (index < 0 || index >= PERIODS.length || context == null)
            throw new IllegalArgumentException();
        return PERIODS[index];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and only new rows are inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) contextRef.get()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.record_period, parent, false);
        }

        if (convertView == null)
            return null;
        PeriodItem item = (PeriodItem) getItem(index);
        if (item == null)
            return null;
        TextView text = convertView.findViewById(R.id.period_name);
        if (text != null)
            text.setText(item.titleResource);

        ImageView image = convertView.findViewById(R.id.icon);
        if (image != null)
            image.setImageResource(item.iconResource);
        image = convertView.findViewById(R.id.check);
        // INVISIBLE keeps the check's space, so unselected rows stay aligned.
        if (index == selectedIndex)
            image.setVisibility(View.VISIBLE);
        else
            image.setVisibility(View.INVISIBLE);

        text = convertView.findViewById(R.id.period_description);
        if (text != null) {
            int periodType = toPeriodType(index);

            long endPeriod, startPeriod;
            // The custom period shows the stored range.
            if (periodType == 4) {
                endPeriod = endTime;
                startPeriod = startTime;
            } else {
                // Fixed periods are computed from the current time each time a row is drawn.
                endPeriod = TimeUtils.currentTime();
                startPeriod = TimeUtils.periodStart(periodType, endPeriod);
            }
            // The today row shows a single date, the end of the range.
            if (index == 0) {
                String description = PeriodFormatter.formatDate(new Date(endPeriod), convertView.getContext());
                text.setText(description);
                text.setVisibility(View.VISIBLE);
            } else {
                // A 0..0 range means no stored range, so the description is hidden.
                if (startPeriod == 0 && endPeriod == 0)
                    text.setVisibility(View.GONE);
                else {
                    String from = PeriodFormatter.formatDate(new Date(startPeriod), convertView.getContext());
                    String to = PeriodFormatter.formatDate(new Date(endPeriod), convertView.getContext());
                    // For example, start and end format as "from - to".
                    String description = String.format("%s - %s", from, to);
                    text.setText(description);
                }
            }
        }
        return convertView;
    }

    /**
     * Set end time and start time.
     *
     * @param start start time
     * @param end end time
     */
    void setRange(long start, long end) {
        // Only the fields change here; selectPeriod is the method that persists.
        startTime = start;
        endTime = end;
    }

    /**
     * Selects a period and stores it.
     *
     * @param index index of a period
     * @param start start time
     * @param end end time
     */
    public void selectPeriod(int index, long start, long end) {
        // An index out of range is ignored and leaves selection and settings unchanged.
        if (index < 0 || index >= PERIODS.length)
            return;
        selectedIndex = index;
        // Stored under the same key that restoreSelection reads.
        Settings.setObject("History.Period.Entity", new HistoryPeriod(index, start, end));
    }
}
