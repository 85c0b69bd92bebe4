/*
 * Supplies a long time value on demand; the units are left to implementers.
 */
package unnamed;

public interface TimestampSource {
   long getTime();
}
