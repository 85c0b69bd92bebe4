/*
 * Generic callback taking the picked item of type T.
 */
package unnamed;

/**
 * Told of the item picked in a list.
 */
public interface ItemClickListener<T> {
    void onItemSelected(T item);
}
