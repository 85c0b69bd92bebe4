/*
 * Contract for items that expose a title string.
 */
package unnamed;

public interface TitledItem {
   String getTitle();
}
