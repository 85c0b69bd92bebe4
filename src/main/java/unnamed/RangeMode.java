/*
 * Two range kinds; the declaration order fixes the codes, VOLUME 0 and VALUE 1.
 */
package unnamed;

/**
 * What a commission tier's range counts; the ordinal is the server's code.
 */
public enum RangeMode {
    VOLUME,
    VALUE
}
