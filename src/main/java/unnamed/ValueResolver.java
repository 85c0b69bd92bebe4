/*
 * Contract for resolving a value produced by a supplied factory.
 */
package unnamed;

public interface ValueResolver {
    <T> T resolve(ValueFactory<T> factory);

    public interface ValueFactory<T> {
        T create();
    }
}
