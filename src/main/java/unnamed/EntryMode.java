/*
 * The declaration order ALL, IN, OUT gives codes 0, 1 and 2, so reordering the constants changes
 * their meaning.
 */
package unnamed;

/**
 * Which deals a commission is charged on; the ordinal is the server's code.
 */
public enum EntryMode {
    ALL,
    IN,
    OUT
}
