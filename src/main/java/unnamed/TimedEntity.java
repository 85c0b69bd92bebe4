/*
 * Contract for records that expose a numeric id and a time value, both as longs.
 */
package unnamed;

public interface TimedEntity {

    long getId();

    long getTime();
}
