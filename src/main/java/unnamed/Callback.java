/*
 * A single-method interface, so a lambda or a method reference can stand for it.
 */
package unnamed;

/**
 * An action run later, with nothing in and nothing out.
 */
public interface Callback {
    void call();
}
