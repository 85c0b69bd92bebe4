/*
 * Native access to the symbols base: loading it, reading symbol info by name or by net hash,
 * statistics, groups and search. getConGroupForAccount builds an account's group file path in Java
 * and hands it to the native reader.
 */
package net.syronix.metatrader5.terminal;

import android.content.Context;

import java.util.List;

import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.types.ConGroupRecord;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.SymbolRecord;
import net.syronix.metatrader5.types.SymbolStats;

import unnamed.PathUtils;

public abstract class TerminalSymbols extends TerminalCertificates {

    public TerminalSymbols(Context context) {
        super(context);
    }

    protected native boolean symbolsLoad(String filename, String symbols);
    protected native void symbolsBaseShutdown();
    public final native SymbolInfo symbolsInfo(String sym);
    public final native SymbolInfo symbolsInfo(long net_hash);
    public final native boolean symbolsStats(String sym, SymbolStats stats);
    public final native boolean symbolsGet(String group, List<SymbolRecord> symbols, boolean selected);
    public final native boolean symbolsGetGroups(List<String> groups);
    public final native boolean symbolsFind(String sym, List<SymbolRecord> symbols);

    /**
     * Returns null for a null account or when no server path is available. Otherwise it appends
     * "groups-<login>.dat" directly to the server's symbols path, with no separator added. Login
     * 12345 gives "<path>groups-12345.dat".
     */
    public ConGroupRecord getConGroupForAccount(AccountRecord account) {
        if (account == null) {
            return null;
        }

        StringBuilder path = PathUtils.getServerPath(account.server, "symbols");
        if (path == null) {
            return null;
        }

        return getConGroup(path.append("groups-").append(account.login).
                append(".dat").toString());
    }

    private native ConGroupRecord getConGroup(String base_name);
}
