/*
 * Chooses a fallback trading symbol, trying the saved setting first and then the terminal's
 * selected list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.tools.Settings;

/**
 * The symbol a new order starts on when none is given.
 */
public final class SymbolHelper {
    private SymbolHelper() {}

    /**
     * The symbol last traded ("Trade.Symbol") while it is still selected, else the first selected
     * symbol; null without a terminal or selected symbols.
     */
    public static String getBackupSymbol(Terminal terminal) {
        if (terminal == null)
            return null;
        final String last = Settings.getString("Trade.Symbol", null);
        // The saved symbol counts only while selectedGet still finds it, so a symbol removed from
        // the list falls through to the first selected one.
        if (last != null && terminal.selectedGet(last) != null)
            return last;
        final List<SelectedRecord> selected = new ArrayList<>();
        // selectedGet fills the list and reports success; a false result or an empty list gives
        // null.
        if (terminal.selectedGet(selected) && !selected.isEmpty())
            return selected.get(0).symbol;
        return null;
    }
}
