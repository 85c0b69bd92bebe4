/*
 * List adapter for a symbol filter in trade history. Position 0 is an all-symbols entry, and
 * positions 1..n map to symbols 0..n-1 that the terminal reports for the given filter index.
 * Symbol counts and names are fetched from the terminal singleton on demand, giving 0 or null when
 * no terminal instance exists. The row count is cached and refreshed only in the constructor and
 * the two notify methods, so a notify must follow any change in the terminal's symbols. The
 * context is held weakly.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5np.R;

public class TradeHistorySymbolAdapter extends BaseAdapter {

    private final WeakReference<Context> contextRef;

    private final int filterIndex;
    private String selectedSymbol;
    private int count;

    public TradeHistorySymbolAdapter(Context context, int index) {
        selectedSymbol = "";
        count = 0;

        contextRef = new WeakReference<>(context);
        filterIndex = index;
        // The count includes the leading all-symbols row, so with no terminal it is 1.
        count = getSymbolCount() + 1;

        TerminalTrade terminal = Terminal.peekInstance();
        if (terminal != null) {
            // The filter index is passed to the terminal here, after the count has already been
            // taken.
            terminal.tradeHistoryFilter(index);
        }
    }

    private int getSymbolCount() {
        int symbols = 0;
        TerminalTrade terminal = Terminal.peekInstance();
        if (terminal != null) {
            symbols = terminal.tradeHistoryFilterSymbolCount(filterIndex);
        }
        return symbols;
    }

    private String getSymbolAt(int i) {
        String symbol = null;
        TerminalTrade terminal = Terminal.peekInstance();
        if (terminal != null) {
            symbol = terminal.tradeHistoryFilterSymbolAt(filterIndex, i);
        }
        return symbol;
    }

    public String getSelectedSymbolName() {
        // An empty selection means all symbols: the localized label is returned while the context
        // is still alive, and otherwise the raw empty or null value.
        if (selectedSymbol == null || selectedSymbol.isEmpty()) {
            Context context = contextRef.get();
            if (context != null)
                return context.getString(R.string.all_symbols);
        }
        return selectedSymbol;
    }

    public void selectPosition(int position) {
        // Example: with 3 symbols the count is 4, so position 2 selects symbol index 1, while
        // position 4 or higher keeps the previous selection.
        if (position == 0) {
            selectedSymbol = "";
        } else if (position < getCount()) {
            selectedSymbol = getSymbolAt(position - 1);
        }
    }

// -- BaseAdapter --




    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        Terminal terminal = Terminal.peekInstance();
        Context context = contextRef.get();
        if (terminal == null || context == null)
            return null;
        // The empty string stands for the all-symbols row, matching the value selectPosition
        // stores for position 0.
        if (position == 0)
            return "";
        return getSymbolAt(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Every row shares id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View old, ViewGroup parent) {
        Terminal.peekInstance();
        Context context = contextRef.get();

        // A passed-in row view is reused; a new one is inflated from the layout only when none is
        // given.
        if (old == null) {
            new TextView(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            old = inflater.inflate(R.layout.record_text, parent, false);
        }
        TextView textView = (TextView) old.findViewById(R.id.content);
        if (textView != null) {
            if (position == 0)
                textView.setText(R.string.all_symbols);
            else
                textView.setText(getSymbolAt(position - 1));
        }
        return old;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recount before notifying, so observers see the new size, symbols plus one.
        count = getSymbolCount() + 1;
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        count = getSymbolCount() + 1;
        super.notifyDataSetInvalidated();
    }
}
