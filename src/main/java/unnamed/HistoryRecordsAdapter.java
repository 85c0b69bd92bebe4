/*
 * Backs a RecyclerView with a count the terminal reports, and leaves each row's record to the
 * subclass through getRecord and getRecordId. update must run after setHistoryType, because it
 * picks which count to read from that type. The first bind after a click reads selectedId and
 * marks one row, and the same click handler forwards to the listener. A null record decides the
 * view type, so the record rows and the placeholder rows never share views.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;

/**
 * The rows of one history tab (its type: 0 positions, 1 deals, 2 orders), read from the terminal
 * by index. A row is the record's view with the record as its tag; a record the terminal can't
 * give takes the placeholder. A click on a row goes to the record click listener and, unless
 * selection is disabled, marks the row selected.
 */
public abstract class HistoryRecordsAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_RECORD = 0;
    private static final int VIEW_PLACEHOLDER = 1;

    protected final Context context;
    /**
     * Re-read from the terminal on each update. It is null when no terminal exists, and then every
     * call that needs it does nothing.
     */
    protected TerminalTrade trade;
    private int historyType;
    /**
     * Starts at 0, so the list stays empty until update gets a live terminal.
     */
    private int count;
    private boolean selection = true;
    /**
     * -1 marks no row selected. A row whose id is -1 would therefore never show as selected.
     */
    private long selectedId = -1;
    private View.OnClickListener recordClickListener;

    public HistoryRecordsAdapter(Context context) {
        this.context = context;
        // Read once here so subclasses can use it before the first update. It may still be null.
        trade = Terminal.peekInstance();
    }

    public abstract long getRecordId(int i);

    protected abstract View createItemView();

    protected abstract View createPlaceholderView();

    protected abstract T getRecord(int i);

    protected void updateCount(int count) {
        this.count = count;
        notifyDataSetChanged();
    }

    /** Reads the tab's count again. */
    public void update() {
        // On a null terminal the old count and rows are kept, with no notify.
        trade = Terminal.peekInstance();
        if (trade == null)
            return;
        // A type other than 0, 1 or 2 changes nothing, and the count keeps its last value.
        switch (historyType) {
            case 0:
                updateCount(trade.tradeHistoryPositionsCount());
                break;
            case 1:
                updateCount(trade.tradeHistoryDealsCount());
                break;
            case 2:
                updateCount(trade.tradeHistoryOrdersCount());
                break;
        }
    }

    public void setHistoryType(int type) {
        historyType = type;
    }

    public void setOnRecordClickListener(View.OnClickListener listener) {
        recordClickListener = listener;
    }

    public void disableSelection() {
        selection = false;
        // No notify here, so rows bound before this call keep their selected state until they are
        // bound again.
        selectedId = -1;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // getRecord runs here and again in onBindViewHolder, so it must give the same answer for a
        // position both times, or a placeholder view could be bound as a record.
        return getRecord(position) == null ? VIEW_PLACEHOLDER : VIEW_RECORD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = viewType == VIEW_RECORD ? createItemView() : createPlaceholderView();
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract. The holder
        // itself carries no state.
        return new RecyclerView.ViewHolder(view) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final View view = holder.itemView;
        final T record = getRecord(position);
        // Placeholder rows get no tag, selection or click listener.
        if (record == null)
            return;
        final long id = getRecordId(position);
        view.setTag(record);
        // With selection disabled, no row is marked, whatever selectedId holds.
        view.setSelected(selection && id == selectedId);
        // The id is captured at bind time. A click reports the record that was bound, even if the
        // data has shifted since.
        view.setOnClickListener(v -> onRecordClick(v, id));
    }

    private void onRecordClick(View view, long id) {
        // Every row is redrawn so the old selection clears and the new one shows. Example:
        // selectedId 5, the row with id 9 is clicked, selectedId becomes 9, row 5 binds unselected
        // and row 9 binds selected.
        if (selection) {
            selectedId = id;
            notifyDataSetChanged();
        }
        if (recordClickListener != null)
            recordClickListener.onClick(view);
    }
}
