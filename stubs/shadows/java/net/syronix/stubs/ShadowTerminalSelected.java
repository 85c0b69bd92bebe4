package net.syronix.stubs;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalSelected;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.ui.Publisher;

/**
 * Stand-in for the natives of TerminalSelected (see NativeCore): the quotes list, its order and
 * the quotes of its symbols (MarketCore), which tick while it is loaded.
 */
@Implements(value = TerminalSelected.class, isInAndroidSdk = false)
public class ShadowTerminalSelected extends ShadowTerminalSymbols {
    @Implementation
    protected boolean selectedLoad(String filename) {
        final boolean loaded = NativeCore.loadSelected(filename);
        if (loaded)
            MarketCore.startTicks();
        return loaded;
    }

    @Implementation
    protected void selectedBaseShutdown(boolean copy) {
        MarketCore.stopTicks();
        if (copy)
            NativeCore.saveSelected();
        NativeCore.shutdownBase("selected");
        NativeCore.selected.clear();
    }

    @Implementation
    protected void selectedSave() {
        NativeCore.saveSelected();
    }

    private static boolean loaded() {
        return NativeCore.bases.containsKey("selected");
    }

    @Implementation
    protected boolean selectedGet(List<SelectedRecord> selected) {
        if (!loaded())
            return false;
        for (String name : NativeCore.selected)
            selected.add(MarketCore.selectedRecord(name));
        return true;
    }

    @Implementation
    protected SelectedRecord selectedGet(String symbol) {
        return loaded() && NativeCore.selected.contains(symbol) ? MarketCore.selectedRecord(symbol) : null;
    }

    /**
     * Adds a known symbol at the end (one already there stays where it is); a full list refuses
     * it and publishes 1006.
     */
    @Implementation
    protected boolean selectedAdd(String symbol) {
        if (!loaded() || MarketCore.symbol(symbol) == null)
            return false;
        if (NativeCore.selected.contains(symbol))
            return true;
        if (NativeCore.selected.size() >= NativeCore.market().optInt("selectedMax")) {
            Publisher.pumpMessage(1006, 0, 0, null);
            return false;
        }
        return NativeCore.selected.add(symbol);
    }

    @Implementation
    protected boolean selectedDelete(long[] ids) {
        if (!loaded())
            return false;
        boolean deleted = false;
        for (long id : ids)
            deleted |= NativeCore.selected.remove(MarketCore.name(id));
        return deleted;
    }

    /**
     * Moves the symbol at index by delta places, kept inside the list.
     */
    @Implementation
    protected boolean selectedShift(int index, int delta) {
        if (!loaded() || index < 0 || index >= NativeCore.selected.size())
            return false;
        final String symbol = NativeCore.selected.remove(index);
        NativeCore.selected.add(Math.max(0, Math.min(NativeCore.selected.size(), index + delta)), symbol);
        return true;
    }

    @Implementation
    protected boolean selectedGetTradable(List<SymbolInfo> selected) {
        if (!loaded())
            return false;
        for (String name : NativeCore.selected)
            if (MarketCore.info(name).isClientTradeEnabled())
                selected.add(MarketCore.info(name));
        return true;
    }

    @Implementation
    protected boolean selectedIsTradable(String symbol) {
        return loaded() && NativeCore.selected.contains(symbol) && MarketCore.info(symbol).isClientTradeEnabled();
    }

    @Implementation
    protected boolean selectedIsMarketOpen(String symbol) {
        return MarketCore.symbol(symbol) != null;
    }

    @Implementation
    protected boolean selectedUpdate(SelectedRecord selected) {
        return loaded() && NativeCore.selected.contains(selected.symbol) && MarketCore.update(selected);
    }

    @Implementation
    protected boolean selectedCanDelete(long ticket) {
        return loaded() && NativeCore.selected.contains(MarketCore.name(ticket));
    }
}
