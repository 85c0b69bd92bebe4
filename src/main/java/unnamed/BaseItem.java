package unnamed;

/**
 * The base of the items lists show (a server, a named entry).
 */
public abstract class BaseItem {
}
