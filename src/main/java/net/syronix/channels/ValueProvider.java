/*
 * Implementations decide where the string lives; only the get and set pair is defined.
 */
package net.syronix.channels;

/**
 * A text value that can be read and replaced.
 */
public interface ValueProvider {
    String getValue();

    void setValue(String value);
}
