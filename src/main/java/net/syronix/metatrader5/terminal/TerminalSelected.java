/*
 * Native bindings for the list of selected symbols. The list is loaded from a file and shut down
 * with a copy flag. Its records can be read, added, deleted by id, reordered and saved. Other
 * calls ask whether a symbol is tradable or its market open.
 */
package net.syronix.metatrader5.terminal;

import android.content.Context;

import java.util.List;

import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.types.SymbolInfo;

public abstract class TerminalSelected extends TerminalSymbols {

    public TerminalSelected(Context context) {
        super(context);
    }

    // Selected groups database
    protected native boolean selectedLoad(String filename);
    protected native void selectedBaseShutdown(boolean copy);
    public final native boolean selectedGet(List<SelectedRecord> selected);
    public final native SelectedRecord selectedGet(String symbol);
    public final native boolean selectedAdd(String symbol);
    /**
     * Deletes by record id, several at once.
     */
    public final native boolean selectedDelete(long[] ids);
    public final native void selectedSave();
    /**
     * Moves the entry at index by delta places.
     */
    public final native boolean selectedShift(int index, int delta);
    public final native boolean selectedGetTradable(List<SymbolInfo> selected);
    public final native boolean selectedIsTradable(String symbol);
    public final native boolean selectedIsMarketOpen(String symbol);
    public final native boolean selectedUpdate(SelectedRecord selected);
    public final native boolean selectedCanDelete(long ticket);
}
