/*
 * Implementers supply setMenuListener. setScrollListener is a default alias that forwards to it.
 */
package unnamed;

/**
 * A chat screen whose title and menu go through a ScrollListener.
 */
public interface SelectableFragment {
    void setMenuListener(ScrollListener listener);

    default void setScrollListener(ScrollListener listener) { setMenuListener(listener); }
}
