/*
 * Single-method function that maps a K input to a V result.
 */
package unnamed;

public interface Transformer<K, V> {
    V apply(K input);
}
