package unnamed;

/**
 * A screen that shows the terminal's trade data (the trade list).
 */
public interface TerminalScreen {
}
