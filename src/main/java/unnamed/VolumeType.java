/*
 * The two kinds of volume a commission tier applies to: lots or amount.
 */
package unnamed;

/**
 * The volume a commission tier applies to; the ordinal is the server's code.
 */
public enum VolumeType {
    LOTS,
    AMOUNT
}
