package unnamed;

/**
 * The item a SelectionListener is told about; the listener reads none of its members.
 */
public interface SelectableItem {
}
