/*
 * Lists the terminal's tradable selected symbols for a dropdown. load replaces the list from the
 * running terminal and redraws, and setFullscreen switches every row between the name alone and
 * the name with its description. Nothing is listed until load is called, and load leaves the list
 * empty when no terminal instance exists.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5np.R;

/**
 * The symbols of the quotes list that can be traded, for picking an order's or a chart's symbol:
 * name and description, or the name alone in the fullscreen chart's list. An item's id is the
 * symbol's id.
 */
public class SymbolsAdapter extends BaseAdapter {
    private final Context context;
    private final List<SymbolInfo> symbols = new ArrayList<>();
    private boolean fullscreen;

    public SymbolsAdapter(Context context) {
        this.context = context;
    }

    public void load() {
        symbols.clear();
        Terminal terminal = Terminal.peekInstance();
        if (terminal != null)
            terminal.selectedGetTradable(symbols);
        notifyDataSetChanged();
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return symbols.size();
    }

    @Override
    public Object getItem(int position) {
        return symbols.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the symbol itself, so it stays with the symbol when rows shift between
        // loads.
        return symbols.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused as is, since every row uses the same layout.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.record_param_spinner_dropdown, parent, false);
        SymbolInfo symbol = symbols.get(position);
        ((TextView) view.findViewById(R.id.param_title)).setText(fullscreen ? symbol.symbol
                : symbol.symbol + "  " + symbol.description);
        return view;
    }
}
