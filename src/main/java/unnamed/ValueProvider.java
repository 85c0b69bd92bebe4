/*
 * A single-method source that returns an Object from provide.
 */
package unnamed;

public interface ValueProvider {
    Object provide();
}
