/*
 * Returns the current Terminal instance through Terminal.peekInstance.
 */
package unnamed;

import net.syronix.metatrader5.terminal.Terminal;

public class TerminalProvider {
    public Terminal getTerminal() {
        return Terminal.peekInstance();
    }
}
