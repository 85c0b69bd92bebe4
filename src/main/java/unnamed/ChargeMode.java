/*
 * INSTANT, DAILY and MONTHLY map to 0, 1 and 2; reordering changes the codes.
 */
package unnamed;

/**
 * When a commission is charged; the ordinal is the server's code.
 */
public enum ChargeMode {
    INSTANT,
    DAILY,
    MONTHLY
}
