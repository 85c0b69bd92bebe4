/*
 * Passes tag and message straight to the terminal's Journal.
 */
package unnamed;

import net.syronix.tools.Journal;

/**
 * The chat screens' log: the terminal's journal.
 */
public class JournalLogger {
    public void log(String tag, String message) {
        Journal.add(tag, message);
    }
}
