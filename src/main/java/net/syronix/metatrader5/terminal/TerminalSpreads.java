/*
 * Native lookup of symbol spread-difference records by the symbol's net hash, with protected load
 * and shutdown of the backing file.
 */
package net.syronix.metatrader5.terminal;

import android.content.Context;

import java.util.List;

import net.syronix.metatrader5.types.SpreadsInfo;

public class TerminalSpreads extends TerminalObject {

    public TerminalSpreads(Context context) {
        super(context);
    }

    // Symbol spread diff database
    protected native boolean spreadsLoad(String filename);
    protected native void spreadsBaseShutdown(boolean copy);
    public native boolean spreadsFind(long net_hash, List<SpreadsInfo> spreads);
}
