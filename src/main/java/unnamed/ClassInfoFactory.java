/*
 * Builds a ClassInfo from an object's runtime simple class name, passing null as the second
 * argument.
 */
package unnamed;

public final class ClassInfoFactory {
    public static ClassInfo describe(Object object) {
        Class<?> type = object.getClass();

        return new ClassInfo(type.getSimpleName(), null);
    }
}
