/*
 * Turns a navigation id into a readable name for the debug journal, falling back to the number
 * itself.
 */
package unnamed;

import android.content.res.Resources;

import net.syronix.metatrader5.MetaTrader5;
import net.syronix.tools.Journal;

/**
 * Writes each destination the user picks in the drawer or the bottom bar to the debug log.
 */
public class RoutingLog {
    public static void log(int navigationId) {
        String name;
        try {
            // Logs the id's short entry name. An unknown id, or a null app context, logs the plain
            // number instead, so id 42 logs "navigate to 42".
            name = MetaTrader5.getAppContext().getResources().getResourceEntryName(navigationId);
        } catch (Resources.NotFoundException | NullPointerException e) {
            name = String.valueOf(navigationId);
        }
        Journal.debug("navigate to %1$s", name);
    }
}
