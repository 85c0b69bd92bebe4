/*
 * The three outcomes delivered through the saved-state LiveData of
 * TradeController.showOneClickDisclaimer.
 */
package unnamed;

/**
 * How a trade disclaimer or confirmation screen was left: accepted, declined, or closed without
 * an answer.
 */
public enum TradeDialogResult {
    ACCEPT,
    CANCEL,
    DISMISS
}
