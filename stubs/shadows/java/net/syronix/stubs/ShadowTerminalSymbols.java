package net.syronix.stubs;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalSymbols;
import net.syronix.metatrader5.types.ConGroupRecord;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.SymbolRecord;
import net.syronix.metatrader5.types.SymbolStats;

/**
 * Stand-in for the natives of TerminalSymbols (see NativeCore; the market data is MarketCore's).
 */
@Implements(value = TerminalSymbols.class, isInAndroidSdk = false)
public class ShadowTerminalSymbols extends ShadowTerminalCertificates {
    /**
     * The symbols and groups come from the market data, not from these files.
     */
    @Implementation
    protected boolean symbolsLoad(String filename, String symbols) {
        return NativeCore.market() != null && NativeCore.loadBase("symbols", filename);
    }

    @Implementation
    protected void symbolsBaseShutdown() {
        NativeCore.shutdownBase("symbols");
    }

    private static boolean loaded() {
        return NativeCore.bases.containsKey("symbols");
    }

    @Implementation
    protected SymbolInfo symbolsInfo(String sym) {
        return loaded() ? MarketCore.info(sym) : null;
    }

    @Implementation
    protected SymbolInfo symbolsInfo(long id) {
        return loaded() ? MarketCore.info(MarketCore.name(id)) : null;
    }

    @Implementation
    protected boolean symbolsStats(String sym, SymbolStats stats) {
        return loaded() && MarketCore.stats(sym, stats);
    }

    /**
     * A group's symbols; with selected false, only those not in the quotes list yet.
     */
    @Implementation
    protected boolean symbolsGet(String group, List<SymbolRecord> symbols, boolean selected) {
        if (!loaded() || !MarketCore.groups().contains(group))
            return false;
        for (String name : MarketCore.group(group))
            if (selected || !NativeCore.selected.contains(name))
                symbols.add(MarketCore.record(name, symbols.size(), 0, 0, SymbolRecord.MatchReason.NONE));
        return true;
    }

    @Implementation
    protected boolean symbolsGetGroups(List<String> groups) {
        if (!loaded())
            return false;
        groups.addAll(MarketCore.groups());
        return true;
    }

    @Implementation
    protected boolean symbolsFind(String sym, List<SymbolRecord> symbols) {
        if (!loaded() || sym == null)
            return false;
        symbols.addAll(MarketCore.find(sym));
        return true;
    }

    @Implementation
    protected ConGroupRecord getConGroup(String baseName) {
        return loaded() ? MarketCore.conGroup() : null;
    }
}
