/*
 * Contract for an item that has a name and a byte array of extras.
 */
package unnamed;

public interface NamedWithExtras {
   byte[] getExtras();

   String getName();
}
