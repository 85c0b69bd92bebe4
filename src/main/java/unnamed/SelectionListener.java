/*
 * Reports SelectableItem changes with a selected flag, and selections, each with its index.
 */
package unnamed;

public interface SelectionListener {
    public void onItemChanged(SelectableItem sym, int index, boolean bSelected);
    public void onItemSelected(SelectableItem sym, int index);
}
